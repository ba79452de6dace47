// Stand-in for the MTA analytics SDK's StatConfig (the maker's SDK is not available): its switches, kept only.
package com.tencent.stat;

public class StatConfig {
    static boolean sAutoExceptionCaught;
    static boolean sDebugEnable;

    public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
        sAutoExceptionCaught = autoExceptionCaught;
    }

    public static void setDebugEnable(boolean debugEnable) {
        sDebugEnable = debugEnable;
    }
}
