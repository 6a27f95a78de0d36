// Stand-in for the uni-app runtime (host program, not served): the screen WeChat returns to.
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
