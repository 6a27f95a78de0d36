/*
 * Application hook for the plugin: it only prints a log line when the application is created, and
 * does nothing for sub-processes.
 */
package com.bradevo.qiyukf;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AppHooks implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        System.out.println("----Application onCreate-------");
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
