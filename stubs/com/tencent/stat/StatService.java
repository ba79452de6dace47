// Stand-in for the MTA analytics SDK's StatService (the maker's SDK is not available): with no analytics server
// here, each report goes to the device log under the tag "MTA" instead.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static final String TAG = "MTA";

    public static void registerActivityLifecycleCallbacks(Application application) {
        Log.i(TAG, "lifecycle callbacks of " + application.getPackageName());
    }

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        Log.i(TAG, "start, sdk " + sdkVersion);
        return true;
    }

    public static void reportQQ(Context context, String qq) {
        Log.i(TAG, "qq " + qq);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, event + " " + properties);
    }
}
