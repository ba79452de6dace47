// Stand-in for AndroidUtilCode's PermissionUtils (not its code): asks whether the app may write system settings and
// calls back onGranted when it may. When it may not, it opens the system screen where the user grants that, and calls
// back onDenied; the caller asks again after the user comes back.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private PermissionUtils() {
    }

    public static void requestWriteSettings(SimpleCallback callback) {
        Application app = ActivityThread.currentApplication();
        if (Settings.System.canWrite(app)) {
            callback.onGranted();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.onDenied();
    }
}
