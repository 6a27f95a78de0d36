/*
 * Robolectric tests for WXExtModule's merchant transfer. transfer builds the params from key/value
 * pairs and returns the callback's answer. Whether WeChatApp.install ran decides between a failure
 * carrying an upgrade message and a call that reaches WeChat, where WeChatApp records the request
 * and its arguments.
 */
package com.talvovo.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.talvovo.app.WeChatApp;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXExtModuleTest {
    private Activity activity;
    private WXExtModule module;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        module = new WXExtModule();
        // UniModule expects the runtime to set this before any method runs, so the test sets it
        // itself.
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /**
     * Takes alternating keys and values, so an odd count throws ArrayIndexOutOfBoundsException. It
     * calls the module first with a null callback, which must not throw, then with one that
     * records the answer, and returns the latest answer.
     */
    private JSONObject transfer(String... pairs) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        module.requestMerchantTransfer(params, null);
        module.requestMerchantTransfer(params, answers::add);
        return (JSONObject) answers.get(answers.size() - 1);
    }

    @Test
    public void appIdComesFromTheManifest() {
        // The transfer test expects this same value as the first argument sent to WeChat.
        assertEquals("YOUR_WX_APPID", module.getAppId());
    }

    @Test
    public void withoutWeChatTheUserIsAskedToUpgrade() throws Exception {
        // No WeChatApp.install ran here, so the answer must report failure with the upgrade
        // message.
        JSONObject answer = transfer("mchId", "1230", "package", "p");
        assertEquals(false, answer.get("result"));
        assertEquals("请升级微信", answer.get("msg"));
    }

    @Test
    public void transferReachesWeChatWithTheEncodedQuery() throws Exception {
        WeChatApp.install(activity);
        JSONObject answer = transfer("mchId", "1230", "package", "a b&c 中文", "appId", "wx1", "subMchId", "99");
        assertEquals(true, answer.get("result"));
        assertEquals("openBusinessView", WeChatApp.lastRequest);
        assertEquals("YOUR_WX_APPID", WeChatApp.lastArgs[0]);
        assertEquals("requestMerchantTransfer", WeChatApp.lastArgs[1]);
        // This is form encoding in UTF-8: a space becomes +, & becomes %26 so it cannot split the
        // query, and each Chinese character becomes three percent-encoded bytes; keys keep the
        // order mchId, package, then the optional ones.
        assertEquals("mchId=1230&package=a+b%26c+%E4%B8%AD%E6%96%87&appId=wx1&subMchId=99", WeChatApp.lastArgs[2]);
        // Robolectric records started intents; if the module starts none, launched is null and the
        // next line throws.
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeChatApp.PACKAGE, launched.getComponent().getPackageName());

        // In this second call, keys not passed, such as appId and subMchId, are left out of the
        // query entirely.
        assertEquals(true, transfer("mchId", "1", "package", "p", "openId", "o", "subAppId", "s").get("result"));
        assertEquals("mchId=1&package=p&openId=o&subAppId=s", WeChatApp.lastArgs[2]);
    }

    @Test
    public void callbackScreenIsDeclaredExportedAndOpens() throws Exception {
        ComponentName screen = new ComponentName(activity, WXEntryActivity.class);
        // getActivityInfo throws NameNotFoundException when the manifest does not declare the
        // screen, so the test fails before the exported check.
        assertTrue(activity.getPackageManager().getActivityInfo(screen, PackageManager.GET_META_DATA).exported);
        assertNotNull(Robolectric.setupActivity(WXEntryActivity.class));
    }
}
