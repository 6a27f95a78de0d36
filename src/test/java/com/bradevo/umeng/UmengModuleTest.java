/*
 * Checks UmengModule against the analytics SDK's static state, seen through UMConfigure fields and
 * through the SDK's own log lines captured by ShadowLog. The first setUp runs the app hook,
 * records the logging and init flags the hook left, turns the SDK log on and calls init. Later
 * setUps only give a fresh module its instance. Sign-in, sign-off and page events are checked by
 * polling the log for the fields they write.
 */
package com.bradevo.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengModuleTest {
    /**
     * Static so the values survive across test instances. started makes the hook and init run
     * once, and the two flags keep what the hook left before setLogEnabled and init change it.
     */
    private static boolean started, logOnAfterHook, initAfterHook;
    private UmengModule module;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        module = new UmengModule();
        module.mUniSDKInstance = new UniSDKInstance(app);
        // The SDK's static state outlives one test: the app starts and inits it once.
        if (!started) {
            started = true;
            new AppHooks().onCreate(app);
            logOnAfterHook = UMConfigure.isDebugLog();
            initAfterHook = UMConfigure.getInitStatus();
            UMConfigure.setLogEnabled(true);
            module.init();
        }
    }

    /** Waits for the SDK's own log line under tag that contains part. */
    private static boolean logged(String tag, String part) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds and runs the main looper each time so that posted
        // work can log. A false result means the line never appeared.
        for (long deadline = System.nanoTime() + 10_000_000_000L; System.nanoTime() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(part))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hookTurnsLoggingOffAndPreInitialises() {
        assertFalse(logOnAfterHook);
        assertFalse(initAfterHook);
        // The hook sets the pre-init app key and channel, but it neither turns the log on nor
        // completes init.
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey);
        assertEquals("download", UMConfigure.sChannel);
    }

    @Test
    public void initCompletesInManualPageMode() throws Exception {
        // init finishes asynchronously, so this waits up to 10 seconds for the status before
        // checking that page collection is MANUAL.
        for (long deadline = System.nanoTime() + 10_000_000_000L; !UMConfigure.getInitStatus() && System.nanoTime() < deadline; ) {
            Thread.sleep(20);
        }
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(MobclickAgent.PageMode.MANUAL, UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION);
    }

    @Test
    public void setUidSignsInAndEmptyOrNullSignsOff() throws Exception {
        module.setUid("u1");
        assertTrue(logged("MobclickAgent", "\"puid\":\"u1\""));
        // The log is cleared before each sign-off so that end_time can only match a line written
        // after it.
        ShadowLog.clear();
        module.setUid("");
        assertTrue(logged("MobclickAgent", "end_time"));
        module.setUid("u2");
        assertTrue(logged("MobclickAgent", "\"puid\":\"u2\""));
        ShadowLog.clear();
        module.setUid(null);
        assertTrue(logged("MobclickAgent", "end_time"));
    }

    @Test
    public void namedPagesAreCountedAndEmptyNamesMakeNoCall() throws Exception {
        module.setUid("u3");
        assertTrue(logged("MobclickAgent", "\"puid\":\"u3\""));
        // Each round sends one named start/end pair and one empty and one null name. After
        // sign-off the SDK's log must name page4.
        for (int i = 0; i < 5; i++) {
            module.onPageStart("page" + i);
            module.onPageEnd("page" + i);
            module.onPageStart("");
            module.onPageEnd(null);
        }
        module.setUid("");
        assertTrue(logged("MobclickAgent", "\"page_name\":\"page4\""));
        // Finding no UMLog line that mentions onPage is how the test tells that the empty and null
        // names never reached the SDK.
        assertFalse(ShadowLog.getLogsForTag("UMLog").stream().anyMatch(log -> log.msg.contains("onPage")));
    }
}
