/*
 * Provides a uni-app native component whose host view is a TXCloudVideoView rendered by its own
 * V2TXLivePlayer. JavaScript-callable methods control playback on that player. Picture-in-picture
 * publishes the player through the static mLivePlayer to FloatingWindowService and passes it the
 * last video size reported by the resolution callback. stopPip points rendering back at the
 * component's view. A tap on the floating window arrives over EventBus, brings the app's entry
 * activity forward and fires clickPip. A screen wake lock is held from view creation until
 * destroy.
 */
package com.talvovo.app.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.tencent.live2.V2TXLiveDef.V2TXLiveFillMode;
import com.tencent.live2.V2TXLiveDef.V2TXLiveRotation;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LivePlayerComponent extends UniComponent<TXCloudVideoView> {
    /**
     * The player of the component that built its view or started picture-in-picture last.
     */
    public static V2TXLivePlayer mLivePlayer;
    public static String TAG = "LivePlayerComponent";
    /**
     * LivePlayerModule.requestPipPermission passes this value as the request code to
     * startActivityForResult.
     */
    public static int OVERLAY_PERMISSION_CODE = 10808;
    Context context;
    TXCloudVideoView videoView;
    V2TXLivePlayer livePlayer;
    /**
     * Both sizes stay 0 until the first resolution callback, and startPip only forwards them once
     * both are positive.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    PowerManager.WakeLock wakeLock;
    String playUrl;

    public LivePlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        context = instance.getContext();
        // Registration here is paired with unregistering in destroy. Every registered instance
        // receives each String posted on the default bus.
        EventBus.getDefault().register(this);
        // 获取 WakeLock 实例
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // This lock keeps the screen on and bright. It is acquired in initComponentHostView with
        // no timeout and released only in destroy.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock:livePlayer");
    }

    @Subscribe
    public void eventBusMessage(String message) {
        Log.e(TAG, "eventBusMessage " + message);
        // Any other posted String is logged and ignored.
        if (message.equals("clickFloatingWindow")) {
            // 启动 Activity
            Intent intent = new Intent(context, PandoraEntryActivity.class);
            // The flag is required because the context is not guaranteed to be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加 FLAG_ACTIVITY_NEW_TASK 标志
            context.startActivity(intent);
            // Notifies the JavaScript side that the floating window was tapped.
            fireEvent("clickPip");
        }
    }


    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        Log.e(TAG, "initComponentHostView");
        videoView = new TXCloudVideoView(context);
        // The instance field and the static field point at the same new player, so the most
        // recently built component's player replaces any earlier one in the static field.
        mLivePlayer = livePlayer = new V2TXLivePlayerImpl(context);
        livePlayer.setRenderView(videoView);
        livePlayer.setRenderFillMode(V2TXLiveFillMode.V2TXLiveFillModeFill);
        livePlayer.setRenderRotation(V2TXLiveRotation.V2TXLiveRotation0);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        livePlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
                super.onVideoResolutionChanged(player, width, height);
                Log.e(TAG, "onVideoResolutionChanged: " + width + " " + height);
                videoWidth = width;
                videoHeight = height;
                // A 1920x1080 stream switches to Fit and shows the whole frame, while a 720x1280
                // stream uses Fill. Equal sizes count as landscape.
                if (videoWidth >= videoHeight) {
                    livePlayer.setRenderFillMode(V2TXLiveFillMode.V2TXLiveFillModeFit);
                } else {
                    livePlayer.setRenderFillMode(V2TXLiveFillMode.V2TXLiveFillModeFill);
                }
            }

            @Override
            public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                super.onVideoLoading(player, extraInfo);
            }
        });

        return videoView;
    }

    @UniJSMethod
    public void start(String url) {
        Log.e(TAG, "start " + url);
        livePlayer.startLivePlay(url);
        playUrl = url;
    }

    @UniJSMethod
    public void switchStream(String url) {
        Log.e(TAG, "switchStream " + url);
        playUrl = url;
        // The result is only logged, and startLivePlay runs with the same URL whatever the result
        // is.
        int result = livePlayer.switchStream(url);
        Log.e(TAG, "switchStream result " + result);
        livePlayer.startLivePlay(url);
    }

    @UniJSMethod
    public void pause() {
        Log.e(TAG, "pause ");
        // Video and audio are paused separately, so resume has to restore both.
        livePlayer.pauseVideo();
        livePlayer.pauseAudio();
    }

    @UniJSMethod
    public void resume() {
        Log.e(TAG, "resume ");
        livePlayer.resumeVideo();
        livePlayer.resumeAudio();
    }

    @UniJSMethod
    public void stop() {
        Log.e(TAG, "stop ");
        livePlayer.stopPlay();
    }

    @UniJSMethod
    public void startPip() {
        Log.e(TAG, "startPip ");
        // Without the overlay permission nothing happens and no event reaches JavaScript.
        // LivePlayerModule provides the check and the request.
        if (Settings.canDrawOverlays(context)) {
            Intent serviceIntent = new Intent(context, FloatingWindowService.class);
            // Before the first resolution callback both sizes are 0, and the service's defaults
            // apply.
            if (videoWidth > 0 && videoHeight > 0) {
                serviceIntent.putExtra("videoWidth", videoWidth);
                serviceIntent.putExtra("videoHeight", videoHeight);
            }
            // The service renders the static player, so it is this component's.
            mLivePlayer = livePlayer;
            // A repeated start while the service is running runs onStartCommand again, which
            // rebuilds the window at the current size.
            context.startService(serviceIntent);
        }
    }

    @UniJSMethod
    public void stopPip() {
        // Rendering returns to the component's view before the service stops, and the service's
        // onDestroy removes the overlay.
        livePlayer.setRenderView(videoView);
        Intent serviceIntent = new Intent(context, FloatingWindowService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void destroy() {
        super.destroy();
        // This component's own player is stopped; the static field may hold a newer one.
        livePlayer.stopPlay();
        EventBus.getDefault().unregister(this);
        // Checking isHeld avoids the exception WakeLock.release throws when the lock is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
