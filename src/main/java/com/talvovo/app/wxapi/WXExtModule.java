/*
 * Exposes a JS-callable method that asks the installed WeChat app to open its merchant-transfer
 * business view. The app id is read from manifest meta-data and used to create a client API. The
 * installed app's supported API level decides whether the request is sent, and the request query
 * is built from the caller's params with URL-encoded values. When a callback is given, each path
 * hands it a result flag: false for a missing app id or an app that is too old, otherwise the
 * value returned by sendReq.
 */
package com.talvovo.app.wxapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WXExtModule extends UniModule {
    public static String TAG = "WXExtModule";

    @UniJSMethod
    public void requestMerchantTransfer(JSONObject params, UniJSCallback callback) throws UnsupportedEncodingException {
        Log.e(TAG, "requestMerchantTransfer " + params.toJSONString());
        String appId = getAppId();
        // Both a null id (no meta-data or no key) and "" (package lookup failed) end here, with
        // result false and no msg.
        if (appId == null || appId.isEmpty()) {
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("result", false);
                callback.invoke(ret);
            }
            return;
        }
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mUniSDKInstance.getContext(), appId, false);
        int version = wxapi.getWXAppSupportAPI();
        Log.e(TAG, "requestMerchantTransfer version " + version + " require:" + Build.OPEN_BUSINESS_VIEW_SDK_INT);
        // minimum WeChat API level supporting merchant transfer
        if (version >= Build.OPEN_BUSINESS_VIEW_SDK_INT) {
            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            req.businessType = "requestMerchantTransfer";
            // mchId and package are always encoded, a missing one as empty; the four optional keys
            // are added only when present.
            String query = "mchId=" + encodeParams(params.getString("mchId")) + "&";
            query += "package=" + encodeParams(params.getString("package")) + "&";
            if (params.getString("appId") != null) {
                query += "appId=" + encodeParams(params.getString("appId")) + "&";
            }
            if (params.getString("openId") != null) {
                query += "openId=" + encodeParams(params.getString("openId")) + "&";
            }
            if (params.getString("subAppId") != null) {
                query += "subAppId=" + encodeParams(params.getString("subAppId")) + "&";
            }
            if (params.getString("subMchId") != null) {
                query += "subMchId=" + encodeParams(params.getString("subMchId")) + "&";
            }
            // Drops the trailing '&' that every appended pair leaves; mchId=1 and package=x with
            // no optional keys give "mchId=1&package=x". The string is never empty because the
            // first two pairs are always added.
            query = query.substring(0, query.length() - 1);
            req.query = query;
            Log.e(TAG, "requestMerchantTransfer query " + query);
            // The flag returned to JS is only sendReq's return value; this method sees no transfer
            // outcome.
            boolean result = wxapi.sendReq(req);
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("result", result);
                callback.invoke(ret);
            }
        } else {
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("result", false);
                // Only this branch adds msg, so the caller can tell an app that is too old from a
                // missing app id.
                ret.put("msg", "请升级微信");
                callback.invoke(ret);
            }
        }
    }

    public String encodeParams(String value) throws UnsupportedEncodingException {
        // A null becomes "" rather than the text "null". URLEncoder does form encoding, so "a b&c"
        // becomes "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
    }

    /**
     * Reads WX_APPID from manifest meta-data; returns "" when the package lookup fails, null when
     * there is no meta-data, and whatever the meta-data holds otherwise.
     */
    public String getAppId() {
        Context context = mUniSDKInstance.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            String appId = info.metaData == null ? null : info.metaData.getString("WX_APPID");
            Log.e(TAG, "getAppId " + appId);
            return appId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
