// Stand-in for the Tencent player SDK (native renderer, not served).
package com.tencent.live2;

import android.os.Bundle;

public abstract class V2TXLivePlayerObserver {
    public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
    }

    public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
    }
}
