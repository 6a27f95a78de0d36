/*
 * Drives QiyukfModule and checks its effects through Unicorn's static getters and the intents the
 * page activity starts. setUp gives the module a UniSDKInstance over a Robolectric activity,
 * configures the SDK with app key key1 and logs out, so each test begins configured and with no
 * user. The openPage helper sends a full page request and returns the source array of the
 * ServiceActivity intent that opens.
 */
package com.bradevo.qiyukf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.ServiceActivity;
import com.qiyukf.unicorn.api.Unicorn;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class QiyukfModuleTest {
    private Activity activity;
    private QiyukfModule module;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        module = new QiyukfModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.configSdk(JSONObject.parseObject("{\"appKey\":\"key1\"}"));
        Unicorn.logout();
    }

    private String[] openPage(String bid, String data) {
        JSONObject page = new JSONObject();
        page.put("title", "Help");
        page.put("fromPageUrl", "https://shop.example/p/1");
        page.put("fromPageTitle", "Product");
        page.put("customMsg", "order 7");
        page.put("bid", bid);
        page.put("uid", "u2");
        page.put("authToken", "t2");
        page.put("data", data);
        module.openPage(page);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Help", opened.getStringExtra("title"));
        // source holds fromPageUrl, fromPageTitle, customMsg and bid in that order, so index 3 is
        // the bid.
        return opened.getStringArrayExtra("source");
    }

    @Test
    public void hookLogsALine() {
        // System.out is swapped for a buffer and restored in finally, so a throwing onCreate
        // cannot leave later output captured. trim drops println's line ending.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream system = System.out;
        System.setOut(new PrintStream(out));
        try {
            new AppHooks().onCreate((Application) RuntimeEnvironment.getApplication());
        } finally {
            System.setOut(system);
        }
        assertEquals("----Application onCreate-------", out.toString().trim());
    }

    @Test
    public void configSdkInitialisesWithTheKeyOptionsAndFrescoLoader() {
        assertEquals("key1", Unicorn.getAppKey());
        assertTrue(Unicorn.getOptions().isPullMessageFromServer);
        assertNotNull(Unicorn.getOptions().statusBarNotificationConfig);
        assertTrue(Unicorn.getImageLoader() instanceof FrescoImageLoader);
    }

    @Test
    public void setUidSetsTheUserOrLogsOut() {
        // A non-empty id signs that user in; an empty or a null id logs out, so getUserInfo
        // returns null.
        module.setUid("u1");
        assertEquals("u1", Unicorn.getUserInfo().userId);
        module.setUid("");
        assertNull(Unicorn.getUserInfo());
        module.setUid("u1");
        module.setUid(null);
        assertNull(Unicorn.getUserInfo());
    }

    @Test
    public void openPageSwitchesTheUserAndOpensTheServicePage() {
        // With a JSON-array data string and a non-empty bid, the user switches to the page's uid
        // and authToken.
        String[] source = openPage("shop9", "[{\"key\":\"real_name\",\"value\":\"Li\"}]");
        assertArrayEquals(new String[]{"https://shop.example/p/1", "Product", "order 7", "shop9"}, source);
        assertEquals("u2", Unicorn.getUserInfo().userId);
        assertEquals("t2", Unicorn.getUserInfo().authToken);
    }

    @Test
    public void servicePageOpensWhenTheUserSwitchFailsOrThrows() {
        // An empty bid with data that is not JSON still opens the page, with a null bid in source
        // and no user set. The same holds after configSdk with no appKey and with a null bid and
        // data.
        assertNull(openPage("", "not json")[3]);
        assertNull(Unicorn.getUserInfo());
        module.configSdk(new JSONObject());
        assertNull(openPage(null, null)[3]);
        assertNull(Unicorn.getUserInfo());
    }
}
