/*
 * JavaScript-callable analytics bridge: init finishes SDK setup and sets page tracking to manual,
 * so pages are counted only through onPageStart and onPageEnd. setUid signs a profile in or out.
 */
package com.bradevo.umeng;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class UmengModule extends UniModule {

    @UniJSMethod(uiThread = true)
    public void init() {
        UMConfigure.init(mUniSDKInstance.getContext(), "YOUR_UMENG_APP_KEY",
                "download", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    @UniJSMethod(uiThread = true)
    public void setUid(String uid) {
        // A null or empty uid signs off the current profile rather than signing in with an empty
        // id.
        if (uid == null || uid.equals("")) {
            MobclickAgent.onProfileSignOff();
            return;
        }
        MobclickAgent.onProfileSignIn(uid);
    }

    @UniJSMethod(uiThread = true)
    public void onPageStart(String name) {
        // A null or empty name records nothing, so a start and its end must both carry the same
        // non-empty name.
        if (name != null && !name.equals("")) {
            //手动统计页面
            MobclickAgent.onPageStart(name);
        }
    }

    @UniJSMethod(uiThread = true)
    public void onPageEnd(String name) {
        if (name != null && !name.equals("")) {
            //手动统计页面
            MobclickAgent.onPageEnd(name);
        }
    }
}
