/*
 * Exposes the customer-service SDK to the uni-app JavaScript side, with every method run on the UI
 * thread. configSdk initialises the SDK with an app key from its argument, the fixed options built
 * here and the Fresco loader; the other methods call into the SDK it sets up. setUid switches the
 * user or logs out, and openPage sets the user details from its params and then opens the chat
 * screen.
 */
package com.bradevo.qiyukf;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class QiyukfModule extends UniModule {

    @UniJSMethod(uiThread = true)
    public void configSdk(JSONObject options) {
        System.out.println("初始化七鱼客服--" + options);
        // Only appKey is read from the argument; every other setting comes from options().
        Unicorn.init(mUniSDKInstance.getContext(), options.getString("appKey"), options(), new FrescoImageLoader(mUniSDKInstance.getContext()));
    }

    @UniJSMethod(uiThread = true)
    public void setUid(String uid) {
        // A null or empty uid logs out instead of setting an empty user id.
        if (uid == null || uid.equals("")) {
            Unicorn.logout();
            return;
        }
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = uid;
        Unicorn.setUserInfo(userInfo);
    }

    @UniJSMethod(uiThread = true)
    public void openPage(JSONObject params) {
        System.out.println("打开客服页面--" + params);
        String title = params.getString("title");
        // fastjson's getString returns null for a missing key, and such nulls are passed on as
        // they are.
        ConsultSource source = new ConsultSource(params.getString("fromPageUrl"), params.getString("fromPageTitle"), params.getString("customMsg"));
        String storeId = params.getString("bid");
        // shopId is set only for a non-empty bid; otherwise the source keeps its default.
        if (storeId != null && !storeId.equals("")) {
            source.shopId = storeId;
        }
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = params.getString("uid");
        userInfo.authToken = params.getString("authToken");
        userInfo.data = params.getString("data");
        // All three callbacks open the chat screen, so the page still opens when the user switch
        // fails or throws.
        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                System.out.println("七鱼客服 已切换为" + userInfo.userId);
                Unicorn.openServiceActivity(mUniSDKInstance.getContext(), title, source);
            }

            @Override
            public void onFailed(int code) {
                System.out.println("七鱼客服 onFailed" + code);
                Unicorn.openServiceActivity(mUniSDKInstance.getContext(), title, source);
            }

            @Override
            public void onException(Throwable exception) {
                System.out.println("七鱼客服 onException" + exception.toString());
                Unicorn.openServiceActivity(mUniSDKInstance.getContext(), title, source);
            }
        });
    }

    /**
     * Turns on pulling messages from the server and attaches a default notification config.
     */
    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.isPullMessageFromServer = true;
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        return options;
    }
}
