// Stand-in for the Weex renderer's engine entry (the renderer is not rebuilt here): remembers the app and its
// adapters so that the app's Weex pages can run.
package com.taobao.weex;

import android.app.Application;

public class WXSDKEngine {
    private static Application sApplication;
    private static InitConfig sConfig;

    public static void initialize(Application application, InitConfig config) {
        sApplication = application;
        sConfig = config;
    }

}
