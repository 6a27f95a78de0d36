// Stand-in for the uni-app runtime (host program, not served): a page's callback.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
