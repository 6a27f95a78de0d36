// Stand-in for the WeChat app (another program on the device), installed through Robolectric's
// API: the package com.tencent.mm with the OpenSDK level it supports, a launcher screen, and the
// provider that takes the OpenSDK's requests. It keeps the arguments of the last request it took.
package com.talvovo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Acts both as installer, through install, and as the provider Robolectric creates for the
 * authority that install registers. Static fields pass what query records back to the test.
 */
public class WeChatApp extends ContentProvider {
    public static final String PACKAGE = "com.tencent.mm";
    /**
     * Placed in the package's metadata under the OpenSDK version key and passed through as is.
     */
    public static final int OPEN_SDK_VERSION = 0x28003000;
    /**
     * Static because Robolectric creates the provider instance. install does not reset these
     * fields, so they keep the last request until the next query.
     */
    public static String lastRequest;
    public static String[] lastArgs;

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", OPEN_SDK_VERSION);
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER intent filter lets intent lookups for the
        // package find a launchable screen.
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".ui.LauncherUI");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        Robolectric.setupContentProvider(WeChatApp.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Keeps the URI's last path segment as the request name and the selection arguments as its
        // arguments, then returns no cursor.
        lastRequest = uri.getLastPathSegment();
        lastArgs = args;
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; it has no state to set up.
        return true;
    }

    /**
     * Like the insert, delete and update that follow, this does nothing and returns null or 0.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
