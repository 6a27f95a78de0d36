// Stand-in for the Tencent player SDK (native renderer, not served). It decodes nothing: it keeps
// what it was told, and streamReport plays the stream's part by calling the listener that was set.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    public TXCloudVideoView playerView;
    public TXVodPlayConfig config;
    public ITXVodPlayListener listener;
    public String url;
    public boolean playing, paused, mute, accurateSeek;
    public int renderMode;
    public float rate = 1f, seekTime;
    private int width, height;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startVodPlay(String url) {
        this.url = url;
        playing = true;
        paused = false;
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        return 0;
    }

    public void seek(float time, boolean accurateSeek) {
        seekTime = time;
        this.accurateSeek = accurateSeek;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The stream's side: the video's size as decoded so far, then one event to the listener. */
    public void streamReport(int event, int width, int height) {
        this.width = width;
        this.height = height;
        if (listener != null) {
            listener.onPlayEvent(this, event, new Bundle());
        }
    }
}
