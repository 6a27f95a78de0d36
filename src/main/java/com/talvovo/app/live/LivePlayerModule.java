/*
 * Exposes to JavaScript an overlay-permission check and a request for that permission, which
 * LivePlayerComponent.startPip depends on. It also exposes an init method that applies the Tencent
 * live SDK licence from a params object.
 */
package com.talvovo.app.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class LivePlayerModule extends UniModule {
    public static String TAG = "LivePlayerModule";

    @UniJSMethod
    public void checkPipPermission(UniJSCallback callback) {
        boolean result = Settings.canDrawOverlays(mUniSDKInstance.getContext());
        Log.e(TAG, "checkPipPermission " + result );
        // Without a callback the check is only logged.
        if(callback != null) {
            JSONObject  data = new JSONObject();
            // The boolean is sent as 1 or 0 under the key result.
            data.put("result", result ? 1 : 0 );
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void requestPipPermission() {
        Log.e(TAG, "requestPipPermission ");
        // Opens this package's draw-over-apps settings page, and the result returns to the
        // activity under OVERLAY_PERMISSION_CODE. The cast requires the instance context to be an
        // Activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mUniSDKInstance.getContext().getPackageName()));
        ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, LivePlayerComponent.OVERLAY_PERMISSION_CODE);
    }

    @UniJSMethod
    public void init(JSONObject params) {
        Log.e(TAG, "init " + params);
        // License 配置
        String licenseUrl = params.getString("licenseUrl");
        String licenseKey = params.getString("licenseKey");
        TXLiveBase.getInstance().setLicence(mUniSDKInstance.getContext(), licenseUrl, licenseKey);
        // The listener is set after setLicence and only logs the licence load result and reason.
        TXLiveBase.setListener(new TXLiveBaseListener() {
            @Override
            public void onLicenceLoaded(int result, String reason) {
                Log.i(TAG, "onLicenceLoaded: result:" + result + ", reason:" + reason);
            }
        });
    }
}
