/*
 * Loads and stores the current TestUser as an object under key "mUser" in the "zb" preferences,
 * keeping the last loaded user in a static field.
 */
package com.tencent.zb.utils;

import android.content.Context;

import com.tencent.zb.models.TestUser;

public class UserUtil {
    public static TestUser mUser = null;
    public static SharedPreferencesUtils share = null;
    public static final String TAG = "UserUtil";

    /**
     * With a null context, this returns the previously cached user or a new empty TestUser. A user
     * missing from storage also yields a new TestUser, so the result is never null.
     */
    public static TestUser getUser(Context context) {
        Log.d(TAG, "get user from share");
        if (context != null) {
            share = new SharedPreferencesUtils(context, "zb");
            mUser = share.getObject("mUser", null);
        } else {
            Log.d(TAG, "context is null");
        }
        if (mUser == null) mUser = new TestUser();

        return mUser;
    }

    /**
     * A null user is ignored. The static cache is not refreshed here, so getUser reloads from
     * storage.
     */
    public static void setUser(Context context, TestUser user) {
        if (user != null) {
            share = new SharedPreferencesUtils(context, "zb");
            share.setObject("mUser", user);
        }
    }
}
