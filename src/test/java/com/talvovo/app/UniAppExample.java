/*
 * Runs every plugin piece once in a single Robolectric test: the application hooks and Fresco, a
 * PandoraEntryActivity page with its UniSDKInstance, the modules and components, then each
 * JS-callable method in turn. It asserts nothing. Each result prints as a ">> " line, and
 * ShadowLog echoes the Android log to the same output. Events and callbacks print through the
 * instance's listener and one shared UniJSCallback. The helpers run the main looper for a span of
 * real time and drain the activities started and services stopped in between, so each step's
 * effects print next to it.
 */
package com.talvovo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.bradevo.qiyukf.QiyukfModule;
import com.bradevo.umeng.UmengModule;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.Unicorn;
import com.talvovo.app.databinding.FloatVideoLayoutBinding;
import com.talvovo.app.live.FloatingWindowService;
import com.talvovo.app.live.LivePlayerAppProxy;
import com.talvovo.app.live.LivePlayerComponent;
import com.talvovo.app.live.LivePlayerModule;
import com.talvovo.app.video.TXVideoPlayerComponent;
import com.talvovo.app.wxapi.WXEntryActivity;
import com.talvovo.app.wxapi.WXExtModule;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.TXVodPlayer;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: does the uni-app runtime's part once over every job, and prints what comes back.
 * Run it with: mvn -B test -Dtest=UniAppExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniAppExample {
    private Application app;

    private static void print(String what, Object value) {
        System.out.println(">> " + what + ": " + value);
    }

    /**
     * Runs the main looper's queued work every 20 ms until millis of wall-clock time have passed,
     * so posted and delayed work from the SDKs gets a chance to run.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the activities and services started or stopped since the last call. */
    private void started() {
        // Each get removes the intent it returns, so a later call prints only what happened after
        // this one.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            print("activity started", i + " " + i.getExtras());
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            print("service stopped", i);
        }
    }

    /**
     * Sets the instance the module calls back through and returns the same module, so each module
     * is built and wired in one expression.
     */
    private static <T extends UniModule> T module(T module, UniSDKInstance instance) {
        module.mUniSDKInstance = instance;
        return module;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the x, y position
        // vary between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void run() throws Exception {
        // Sends Android log output to stdout so SDK log lines appear between the printed results.
        ShadowLog.stream = System.out;
        // 1. The Application starts: the hooks, then Fresco as the runtime initialises it.
        app = RuntimeEnvironment.getApplication();
        new com.bradevo.umeng.AppHooks().onCreate(app);
        new com.bradevo.qiyukf.AppHooks().onCreate(app);
        new LivePlayerAppProxy().onCreate(app);
        // Unlike FrescoImageLoaderTest, this configuration keeps Fresco's default bitmap pool.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());

        // 2. The page's screen and its instance; 3. the modules and components it asks for.
        Activity page = Robolectric.setupActivity(PandoraEntryActivity.class);
        // Events fired by the components and every module callback print here, so their order
        // against the steps shows in the output.
        UniSDKInstance instance = new UniSDKInstance(page);
        instance.setEventListener(type -> print("event fired", type));
        UniJSCallback callback = data -> print("callback", data);
        UmengModule umeng = module(new UmengModule(), instance);
        QiyukfModule qiyu = module(new QiyukfModule(), instance);
        LivePlayerModule liveModule = module(new LivePlayerModule(), instance);
        WXExtModule wx = module(new WXExtModule(), instance);
        LivePlayerComponent live = new LivePlayerComponent(instance, null, null);
        // getHostView returns the view the live player renders into, which LivePlayerTest also
        // checks.
        print("live host view", live.getHostView());
        TXVideoPlayerComponent vod = new TXVideoPlayerComponent(instance, null, null);
        print("vod host view", vod.getHostView());

        // 4. Every @UniJSMethod, as a page calls it. Analytics, with the SDK's own log turned on:
        print("analytics after the hook", "key=" + UMConfigure.sAppkey + " channel=" + UMConfigure.sChannel
                + " log=" + UMConfigure.isDebugLog() + " init=" + UMConfigure.getInitStatus());
        // The print above shows the hook's state before this turns the SDK log on and starts init.
        // idle(1000) gives init time to complete.
        UMConfigure.setLogEnabled(true);
        umeng.init();
        idle(1000);
        print("analytics after init", "init=" + UMConfigure.getInitStatus() + " pages=" + UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION);
        umeng.setUid("u1");
        idle(500);
        // Five named page pairs under user u1. Signing off with an empty id afterwards lets the
        // SDK log the session with those pages.
        for (int i = 0; i < 5; i++) {
            umeng.onPageStart("page" + i);
            umeng.onPageEnd("page" + i);
        }
        umeng.setUid("");
        idle(1000);

        // Customer service, and one image through the loader that configSdk handed to the SDK.
        qiyu.configSdk(JSONObject.parseObject("{'appKey':'demo-app-key'}"));
        qiyu.setUid("u1");
        print("service user", Unicorn.getUserInfo().userId);
        // An empty uid logs the user out, so the next print shows null.
        qiyu.setUid("");
        print("service user after setUid('')", Unicorn.getUserInfo());
        qiyu.openPage(JSONObject.parseObject("{'title':'Help','fromPageUrl':'https://shop.example/p/1',"
                + "'fromPageTitle':'Product','customMsg':'order 7','bid':'shop9','uid':'u2','authToken':'t2','data':'[]'}"));
        started();
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        File png = new File(app.getCacheDir(), "blue.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = Uri.fromFile(png).toString();
        // The loader that configSdk installed is a FrescoImageLoader. At 20x10 both sides are set,
        // so the image comes back resized to 20x10 in RGB_565.
        Unicorn.getImageLoader().loadImage(uri, 20, 10, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                print("image loaded", bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig());
            }

            @Override
            public void onLoadFailed(Throwable cause) {
                print("image failed", cause);
            }
        });
        // Two seconds let the load finish, which also leaves the 20x10 result in the memory cache
        // for loadImageSync to read at the same size.
        idle(2000);
        Bitmap cached = Unicorn.getImageLoader().loadImageSync(uri, 20, 10);
        print("image from the memory cache", cached.getWidth() + "x" + cached.getHeight() + " " + cached.getConfig());

        // Live player module: licence, then the overlay permission, granted between two checks.
        liveModule.init(JSONObject.parseObject("{'licenseUrl':'https://licence.example/live.licence','licenseKey':'k'}"));
        idle(100);
        // Checked once before and once after canDrawOverlays turns true, so the callback prints
        // result 0 and then result 1.
        liveModule.checkPipPermission(callback);
        liveModule.requestPipPermission();
        // requestPipPermission starts the overlay settings screen from the page for a result, with
        // request code 10808.
        print("request code", shadowOf(page).getNextStartedActivityForResult().requestCode);
        started();
        ShadowSettings.setCanDrawOverlays(true);
        liveModule.checkPipPermission(callback);

        // Live player component; the stream reports a resolution; picture-in-picture.
        V2TXLivePlayerImpl livePlayer = (V2TXLivePlayerImpl) LivePlayerComponent.mLivePlayer;
        live.start("rtmp://live.example/a");
        live.switchStream("rtmp://live.example/b");
        // A 1280x720 report is landscape, which sets the fill mode to Fit.
        livePlayer.reportResolution(1280, 720);
        print("live fill mode", livePlayer.fillMode);
        live.pause();
        live.resume();
        // Robolectric only records the service start that startPip makes, so the service is built
        // from the recorded intent and given a start command here.
        live.startPip();
        Intent pip = shadowOf(app).getNextStartedService();
        print("service started", pip + " " + pip.getExtras());
        ServiceController<FloatingWindowService> service =
                Robolectric.buildService(FloatingWindowService.class, pip).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        // The last view added to the window manager is the overlay the service created.
        View window = windows.getViews().get(windows.getViews().size() - 1);
        print("overlay", window.getLayoutParams() + ", player renders into it: " + (livePlayer.renderView == window));
        // Dragging from (100,100) to (60,60) moves the overlay by -40 on both axes. The down and
        // up that follow at one point make a tap, which brings the page back and fires clickPip.
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, 60, 60);
        touch(window, MotionEvent.ACTION_UP, 60, 60);
        print("overlay dragged to", window.getLayoutParams());
        touch(window, MotionEvent.ACTION_DOWN, 60, 60);
        touch(window, MotionEvent.ACTION_UP, 60, 60);
        started();
        // stopPip returns the player to the component's host view and stops the service;
        // destroying the service removes the overlay window.
        live.stopPip();
        service.destroy();
        print("player renders into the component again", livePlayer.renderView == live.getHostView());
        print("overlay removed", !windows.getViews().contains(window));
        started();
        live.stop();

        // On-demand player component; the stream reports its size and buffering.
        Field field = TXVideoPlayerComponent.class.getDeclaredField("videoPlayer");
        field.setAccessible(true);
        TXVodPlayer vodPlayer = (TXVodPlayer) field.get(vod);
        vod.start("https://media.example/v.mp4");
        vodPlayer.streamReport(2013, 1920, 1080);
        // The render mode is printed after the first report and before the other two arrive.
        print("vod render mode", vodPlayer.renderMode);
        vodPlayer.streamReport(2007, 1920, 1080);
        vodPlayer.streamReport(2014, 1920, 1080);
        vod.pause();
        vod.resume();
        vod.seek(30f);
        vod.setRate(1.25f);
        vod.setMute(true);
        print("vod player", "url=" + vodPlayer.url + " seek=" + vodPlayer.seekTime + " rate=" + vodPlayer.rate
                + " mute=" + vodPlayer.mute + " headers=" + vodPlayer.config.getHeaders());
        vod.stop();

        // WeChat merchant transfer, without and then with the WeChat app; its callback screen.
        JSONObject transfer = JSONObject.parseObject("{'mchId':'1230','package':'a b&c 中文','appId':'wx1'}");
        // The first request goes out before any WeChat package exists. After install, the second
        // request reaches WeChatApp's provider, which records the path and the arguments printed
        // below.
        wx.requestMerchantTransfer(transfer, callback);
        WeChatApp.install(page);
        wx.requestMerchantTransfer(transfer, callback);
        print("WeChat took", WeChatApp.lastRequest + " " + String.join(" | ", WeChatApp.lastArgs[1], WeChatApp.lastArgs[2]));
        started();
        // Builds the WeChat callback activity and the float layout binding to show that both can
        // be created.
        print("WeChat callback screen", Robolectric.setupActivity(WXEntryActivity.class));
        print("float layout root", FloatVideoLayoutBinding.inflate(LayoutInflater.from(page)).getRoot());

        // 6. Each component ends.
        live.destroy();
        vod.destroy();
        Fresco.shutDown();
    }
}
