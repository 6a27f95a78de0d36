/*
 * Pre-initialises the analytics SDK with logging off when the application is created, using the
 * same key and channel that UmengModule.init later passes to complete setup.
 */
package com.bradevo.umeng;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AppHooks implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        System.out.println("----Application onCreate umeng-------");
        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(application.getApplicationContext(), "YOUR_UMENG_APP_KEY", "download");
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
