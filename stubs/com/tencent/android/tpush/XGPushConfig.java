// Stand-in for the XG push SDK's XGPushConfig (the maker's SDK is not available): the debug switch, kept only.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean sDebug;

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }
}
