/*
 * Tests LivePlayerComponent, LivePlayerModule, FloatingWindowService and the float layout binding
 * against a PandoraEntryActivity. The player is checked through fields of V2TXLivePlayerImpl and
 * the service through Robolectric's window manager shadow. setUp builds a component whose instance
 * records every fired event in answers, calls getHostView, and only then reads the static
 * mLivePlayer, so player belongs to this component; tearDown destroys it. Picture-in-picture tests
 * grant the overlay permission, start the service that startPip records, and treat the last added
 * window as the overlay.
 */
package com.talvovo.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.talvovo.app.R;
import com.talvovo.app.databinding.FloatVideoLayoutBinding;
import com.tencent.live2.V2TXLiveDef.V2TXLiveFillMode;
import com.tencent.live2.V2TXLiveDef.V2TXLiveRotation;
import com.tencent.live2.impl.V2TXLivePlayerImpl;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    private Activity activity;
    /**
     * Collects the events the component fires and, in the module tests, the JSON the module
     * answers with. An empty list means nothing was fired.
     */
    private final List<Object> answers = new ArrayList<>();
    private LivePlayerComponent component;
    private V2TXLivePlayerImpl player;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(PandoraEntryActivity.class);
        UniSDKInstance instance = new UniSDKInstance(activity);
        instance.setEventListener(answers::add);
        component = new LivePlayerComponent(instance, null, null);
        component.getHostView();
        player = (V2TXLivePlayerImpl) LivePlayerComponent.mLivePlayer;
    }

    @After
    public void tearDown() {
        component.destroy();
    }

    private LivePlayerModule module() {
        LivePlayerModule module = new LivePlayerModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    /** Starts the service that startPip asked for, as Android would. */
    private ServiceController<FloatingWindowService> startPip() {
        component.startPip();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        return Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1);
    }

    /** The overlay window: the last one added. */
    private static View overlay(ServiceController<FloatingWindowService> service) {
        List<View> views = windows(service.get());
        return views.get(views.size() - 1);
    }

    private static List<View> windows(FloatingWindowService service) {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void hostViewBindsThePlayerAndControlsReachIt() {
        // Right after getHostView, the player renders into the host view with Fill mode and no
        // rotation, and a wake lock is held.
        assertSame(component.getHostView(), player.renderView);
        assertEquals(V2TXLiveFillMode.V2TXLiveFillModeFill, player.fillMode);
        assertEquals(V2TXLiveRotation.V2TXLiveRotation0, player.rotation);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        component.start("rtmp://live/a");
        assertEquals("rtmp://live/a", player.url);
        // Stopping the player directly first shows that switchStream sets the new URL and leaves
        // the player playing even from a stopped state.
        player.stopPlay();
        component.switchStream("rtmp://live/b");
        assertEquals("rtmp://live/b", player.url);
        assertTrue(player.playing);
        component.pause();
        assertTrue(player.videoPaused && player.audioPaused);
        component.resume();
        assertFalse(player.videoPaused || player.audioPaused);
        component.stop();
        assertFalse(player.playing);
    }

    @Test
    public void resolutionPicksFitForLandscapeAndSquareAndFillForPortrait() {
        // A width greater than or equal to the height gives Fit; only a stream taller than it is
        // wide gives Fill.
        player.reportResolution(1280, 720);
        assertEquals(V2TXLiveFillMode.V2TXLiveFillModeFit, player.fillMode);
        player.reportResolution(720, 1280);
        assertEquals(V2TXLiveFillMode.V2TXLiveFillModeFill, player.fillMode);
        player.reportResolution(720, 720);
        assertEquals(V2TXLiveFillMode.V2TXLiveFillModeFit, player.fillMode);
    }

    @Test
    public void destroyStopsUnregistersAndReleasesTheWakeLock() {
        // Taken before destroy, because getLatestWakeLock returns whichever lock was created last.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        component.start("rtmp://live/a");
        component.destroy();
        assertFalse(player.playing);
        assertFalse(EventBus.getDefault().isRegistered(component));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void pipNeedsTheOverlayPermission() {
        component.startPip();
        // Without the overlay permission, startPip starts no service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void pipWindowIsSizedPlacedAndDraggedToASavedPosition() {
        ShadowSettings.setCanDrawOverlays(true);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        // A portrait stream gets a third of the screen width, and width/3 is integer division
        // before the ratio applies. With widthPixels 960, the width is 320 and the height is
        // (int)(320/720.0*1280) = 568.
        player.reportResolution(720, 1280);
        ServiceController<FloatingWindowService> service = startPip();
        View window = overlay(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(width / 3, params.width);
        assertEquals((int) (width / 3 / 720.0 * 1280), params.height);
        service.destroy();

        // A landscape stream gets half the width and starts near the bottom right. With a 960x1600
        // display, the width is 480, the height 270, x = (int)(864 - 480) = 384 and y = (int)(1440
        // - 270) = 1170.
        player.reportResolution(1280, 720);
        service = startPip();
        window = overlay(service);
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(width / 2, params.width);
        assertEquals((int) (width / 2 / 1280.0 * 720), params.height);
        assertEquals((int) (width * 0.9 - params.width), params.x);
        assertEquals((int) (height * 0.9 - width / 2 / 1280.0 * 720), params.y);
        assertSame(window, player.renderView);
        assertEquals(R.id.video_view, window.getId());

        int x = params.x, y = params.y;
        // A move of (5,8) from the down point leaves the window in place. The move to (80,130)
        // shifts it by the finger's offset, -20 and +30, and no event fires for a drag.
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, 105, 108);
        assertEquals(x, params.x);
        touch(window, MotionEvent.ACTION_MOVE, 80, 130);
        touch(window, MotionEvent.ACTION_UP, 80, 130);
        assertEquals(x - 20, params.x);
        assertEquals(y + 30, params.y);
        assertTrue(answers.isEmpty());
        service.destroy();
        assertFalse(windows(service.get()).contains(window));

        // A new run of the service places the window at the dragged position, so the position
        // outlives the service.
        service = startPip();
        window = overlay(service);
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(x - 20, params.x);
        assertEquals(y + 30, params.y);
        // A second start command on the running service returns START_NOT_STICKY, and the earlier
        // overlay is no longer attached.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(service.getIntent(), 0, 2));
        assertFalse(windows(service.get()).contains(window));
    }

    @Test
    public void destroyingAnOlderComponentStopsOnlyItsOwnPlayer() {
        // Building the newer component's host view replaces the static mLivePlayer, yet destroying
        // the older component stops only the player it created.
        LivePlayerComponent newer = new LivePlayerComponent(new UniSDKInstance(activity), null, null);
        newer.getHostView();
        V2TXLivePlayerImpl newerPlayer = (V2TXLivePlayerImpl) LivePlayerComponent.mLivePlayer;
        component.start("rtmp://live/a");
        newer.start("rtmp://live/b");
        component.destroy();
        assertFalse(player.playing);
        assertTrue(newerPlayer.playing);
        newer.destroy();
    }

    @Test
    public void tapBringsThePageBackAndStopPipRendersIntoTheComponent() {
        ShadowSettings.setCanDrawOverlays(true);
        View window = overlay(startPip());
        // Before any resolution report, the overlay uses a 1080x1920 portrait ratio.
        assertEquals((int) (window.getLayoutParams().width / 1080.0 * 1920), window.getLayoutParams().height);
        // A 4-pixel move between down and up still counts as a tap. The tap starts
        // PandoraEntryActivity with FLAG_ACTIVITY_NEW_TASK, which Android needs to start an
        // activity from a service, and fires clickPip.
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_UP, 104, 100);
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PandoraEntryActivity.class.getName(), page.getComponent().getClassName());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("clickPip"), answers);

        // stopPip hands rendering back to the host view and stops FloatingWindowService.
        component.stopPip();
        assertSame(component.getHostView(), player.renderView);
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(FloatingWindowService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void moduleChecksAndRequestsTheOverlayPermission() {
        LivePlayerModule module = module();
        // The check answers with result 0 without the overlay permission and with result 1 once
        // the permission is granted.
        module.checkPipPermission(answers::add);
        ShadowSettings.setCanDrawOverlays(true);
        module.checkPipPermission(answers::add);
        assertEquals(0, ((JSONObject) answers.get(0)).get("result"));
        assertEquals(1, ((JSONObject) answers.get(1)).get("result"));

        // The request opens the overlay permission settings for this app's package, for a result
        // with request code 10808.
        module.requestPipPermission();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.talvovo.app", request.intent.getDataString());
        assertEquals(10808, request.requestCode);
    }

    @Test
    public void moduleInitLogsTheRefusedLicence() {
        JSONObject params = new JSONObject();
        params.put("licenseUrl", "https://licence.example/l.licence");
        params.put("licenseKey", "k");
        // A refused licence logs result -1 under the LivePlayerModule tag once the main looper
        // runs the licence callback.
        module().init(params);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LivePlayerModule").stream()
                .anyMatch(log -> log.msg.startsWith("onLicenceLoaded: result:-1")));
    }

    @Test
    public void floatLayoutBindsItsSurfaceView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FloatVideoLayoutBinding binding = FloatVideoLayoutBinding.inflate(inflater);
        // The layout's root is the SurfaceView with id video_view itself, so the root and
        // videoView are the same view.
        assertTrue(binding.getRoot() instanceof SurfaceView);
        assertSame(binding.getRoot(), binding.videoView);
        assertEquals(R.id.video_view, binding.videoView.getId());

        FrameLayout parent = new FrameLayout(activity);
        // Inflating with attachToParent set to true adds the view to parent, and calling bind on
        // that view gives a binding with the same root.
        binding = FloatVideoLayoutBinding.inflate(inflater, parent, true);
        assertSame(parent, binding.getRoot().getParent());
        assertSame(binding.videoView, FloatVideoLayoutBinding.bind(binding.videoView).getRoot());
    }
}
