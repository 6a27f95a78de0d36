/*
 * Implements the uni-app hook proxy with empty callbacks for creation of both the main process and
 * sub-processes, so it does no startup work.
 */
package com.talvovo.app.live;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class LivePlayerAppProxy implements UniAppHookProxy {

    public static String TAG = "LivePlayerComponent";

    public LivePlayerAppProxy() {}

    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onSubProcessCreate(Application application) {
    }

}
