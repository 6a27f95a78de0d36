// Stand-in for the uni-app runtime (host program, not served): a page's instance. It holds the
// page's Context and hands the events its components fire to the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.function.Consumer;

public class UniSDKInstance {
    private final Context context;
    private Consumer<String> page;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The page's side: receives the type of each event fired by a component of this instance. */
    public void setEventListener(Consumer<String> page) {
        this.page = page;
    }

    public void fireEvent(String type) {
        if (page != null) {
            page.accept(type);
        }
    }
}
