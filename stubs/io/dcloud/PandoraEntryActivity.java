// Stand-in for the uni-app runtime (host program, not served): the screen that shows the app's pages.
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
}
