// Stand-in for the Tencent player SDK (native renderer, not served).
package com.tencent.live2;

import android.view.View;

public interface V2TXLivePlayer {
    int setRenderView(View view);

    int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode);

    int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation);

    void setObserver(V2TXLivePlayerObserver observer);

    int startLivePlay(String url);

    int switchStream(String url);

    int pauseVideo();

    int pauseAudio();

    int resumeVideo();

    int resumeAudio();

    int stopPlay();
}
