// Stand-in for the Qiyu customer-service SDK (a chat server, not served). It keeps what init,
// setUserInfo and logout set, answers the user switch itself, and opens a plain service screen.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class Unicorn {
    public static final int CODE_NOT_INITIALISED = 400;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;

    public static boolean init(Context context, String key, YSFOptions opts, UnicornImageLoader loader) {
        appKey = key;
        options = opts;
        imageLoader = loader;
        return true;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        if (appKey == null) {
            return false;
        }
        userInfo = info;
        return true;
    }

    /** Fails before init; a user whose data is not a JSON array ends in an exception. */
    public static boolean setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        if (appKey == null) {
            callback.onFailed(CODE_NOT_INITIALISED);
            return false;
        }
        try {
            if (info.data != null) {
                new JSONArray(info.data);
            }
        } catch (JSONException e) {
            callback.onException(e);
            return false;
        }
        userInfo = info;
        callback.onSuccess(null);
        return true;
    }

    public static void logout() {
        userInfo = null;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        context.startActivity(new Intent(context, ServiceActivity.class).putExtra("title", title)
                .putExtra("source", new String[]{source.uri, source.title, source.custom, source.shopId}));
    }

    public static String getAppKey() {
        return appKey;
    }

    public static YSFOptions getOptions() {
        return options;
    }

    public static UnicornImageLoader getImageLoader() {
        return imageLoader;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }
}
