// Stand-in for the Weex renderer's engine entry (the renderer is not rebuilt here): remembers the app and its
// adapters so that the app's Weex pages can run.
package com.taobao.weex;

import android.app.Application;

import d.j.a.e_2;

public class WXSDKEngine {
    private static Application sApplication;
    private static e_2 sConfig;

    public static void initialize(Application application, e_2 config) {
        sApplication = application;
        sConfig = config;
    }

}
