// Stand-in for the Tencent player SDK (native renderer, not served). It decodes nothing: it keeps
// what it was told, and reportResolution plays the stream's part by calling the observer that was set.
package com.tencent.live2.impl;

import android.content.Context;
import android.view.View;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    public View renderView;
    public V2TXLiveDef.V2TXLiveFillMode fillMode;
    public V2TXLiveDef.V2TXLiveRotation rotation;
    public V2TXLivePlayerObserver observer;
    public String url;
    public boolean playing, videoPaused, audioPaused;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public int setRenderView(View view) {
        renderView = view;
        return 0;
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        fillMode = mode;
        return 0;
    }

    @Override
    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        this.rotation = rotation;
        return 0;
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int startLivePlay(String url) {
        this.url = url;
        playing = true;
        return 0;
    }

    @Override
    public int switchStream(String url) {
        this.url = url;
        return 0;
    }

    @Override
    public int pauseVideo() {
        videoPaused = true;
        return 0;
    }

    @Override
    public int pauseAudio() {
        audioPaused = true;
        return 0;
    }

    @Override
    public int resumeVideo() {
        videoPaused = false;
        return 0;
    }

    @Override
    public int resumeAudio() {
        audioPaused = false;
        return 0;
    }

    @Override
    public int stopPlay() {
        playing = false;
        return 0;
    }

    /** The stream's side: a new video size, to the observer. */
    public void reportResolution(int width, int height) {
        if (observer != null) {
            observer.onVideoResolutionChanged(this, width, height);
        }
    }
}
