// Stand-in for the uni-app runtime (host program, not served): the base of a module; the runtime
// sets the page's instance before any method is called.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
