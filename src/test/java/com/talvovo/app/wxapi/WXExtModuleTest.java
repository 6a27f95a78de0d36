package com.talvovo.app.wxapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXExtModuleTest {
    @Test
    public void appIdComesFromTheManifest() {
        WXExtModule module = new WXExtModule();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.setupActivity(Activity.class));
        assertEquals("YOUR_WX_APPID", module.getAppId());
    }
}
