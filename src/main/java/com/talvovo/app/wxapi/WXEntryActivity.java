/*
 * An activity whose behaviour all comes from the inherited callback base class.
 */
package com.talvovo.app.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
