// Stand-in for the Beacon SDK's UserAction (the maker's SDK is not available): initialisation and the user id, kept
// only.
package com.tencent.beacon.event;

import android.content.Context;

public class UserAction {
    static Context sContext;
    static String sUserId;

    public static void initUserAction(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setUserID(String userId) {
        sUserId = userId;
    }
}
