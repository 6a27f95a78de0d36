/*
 * Embeds a video-on-demand player in a uni-app component: creating the host view also creates a
 * player bound to that view and configures it. The JS-callable methods pass playback control
 * straight to that player. A listener sets the render mode once the video size is known and turns
 * buffering events into "loading" and "loading_finish" component events. The player exists only
 * after the framework has built the host view, so every JS method depends on that having happened
 * first.
 */
package com.talvovo.app.video;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Map;

public class TXVideoPlayerComponent extends UniComponent<TXCloudVideoView> {
    public static String TAG = "TXVideoPlayerComponent";
    /**
     * Set only in initComponentHostView; the JS methods and destroy dereference it without a null
     * check.
     */
    TXVodPlayer videoPlayer = null;

    public TXVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        TXCloudVideoView videoView = new TXCloudVideoView(context);
        // Creating the player here, beside its view, keeps one player per component instance,
        // bound to exactly this view.
        videoPlayer = new TXVodPlayer(context);
        videoPlayer.setPlayerView(videoView);
        // Mode 0 is only the starting value; the prepared-event handler may switch it once the
        // real width and height are known.
        videoPlayer.setRenderMode(0);
        TXVodPlayConfig config = new TXVodPlayConfig();
        Map<String, String> header = new HashMap<>();
        // Set through the config before any play call, so every request the player makes carries
        // this fixed Referer header.
        header.put("Referer", "https://media.example");
        config.setHeaders(header);
        videoPlayer.setConfig(config);
        videoPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                switch (event) {
                    // video prepared: landscape videos use render mode 1, portrait ones mode 0
                    case 2013: {
                        int videoWidth = txVodPlayer.getWidth();
                        int videoHeight = txVodPlayer.getHeight();
                        // Ties go to mode 1: a 1280x720 or a 720x720 video picks 1, while 720x1280
                        // picks 0.
                        if (videoWidth >= videoHeight) {
                            videoPlayer.setRenderMode(1);
                        } else {
                            videoPlayer.setRenderMode(0);
                        }
                        Log.e(TAG, "onPlayEvent " + event + " videoWidth: " + videoWidth + " videoHeight: " + videoHeight);
                    }
                    break;
                    // buffering started
                    case 2007: {
                        // Emitted with no payload, so listeners learn only that buffering began,
                        // not how much is loaded.
                        fireEvent("loading");
                    }
                    break;
                    // buffering finished
                    case 2014: {
                        fireEvent("loading_finish");
                    }
                    break;
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });
        return videoView;
    }

    @UniJSMethod
    public void start(String url) {
        Log.e(TAG, "start " + url);
        // The URL goes to the player unchecked, so a null or malformed address is handled by the
        // player itself.
        videoPlayer.startVodPlay(url);
    }

    @UniJSMethod
    public void pause() {
        Log.e(TAG, "pause");
        videoPlayer.pause();
    }

    @UniJSMethod
    public void resume() {
        Log.e(TAG, "resume");
        videoPlayer.resume();
    }

    @UniJSMethod
    public void stop() {
        Log.e(TAG, "stop");
        videoPlayer.stopPlay(true);
    }

    @UniJSMethod
    public void seek(float time) {
        Log.e(TAG, "seek " + time);
        videoPlayer.seek(time, true);
    }

    @UniJSMethod
    public void setRate(float rate) {
        Log.e(TAG, "setRate " + rate);
        videoPlayer.setRate(rate);
    }

    @UniJSMethod
    public void setMute(boolean mute) {
        Log.e(TAG, "setMute " + mute);
        videoPlayer.setMute(mute);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after the base teardown, so playback is stopped whenever the component is
        // destroyed, even if JS never called stop.
        stop();
    }
}
