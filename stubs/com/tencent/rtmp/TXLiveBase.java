// Stand-in for the Tencent player SDK (native renderer, not served). Its licence check is a licence
// server stand-in: it always refuses, and reports that to the listener on the main thread later.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TXLiveBase {
    public static final int LICENCE_REFUSED = -1;
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private static TXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public static void setListener(TXLiveBaseListener l) {
        listener = l;
    }

    public void setLicence(Context context, String url, String key) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLicenceLoaded(LICENCE_REFUSED, "licence refused for " + url);
            }
        });
    }
}
