/*
 * Clears all WebView cookies, or sets one user's login cookies for a fixed host, and syncs each
 * change through CookieSyncManager; exceptions are logged, not thrown.
 */
package com.tencent.zb.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.zb.models.TestUser;

public class CookieUtil {
    public static final String TAG = "CookieUtil";

    /**
     * remove cookie
     */
    public static void removeCookie(Context context) {
        Log.d(TAG, "start to remove cookie.");

        try {
            // createInstance must run before CookieSyncManager.getInstance, which the sync call
            // below relies on.
            CookieSyncManager.createInstance(context);//该类用于同步cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e(TAG, "remove cookie error:" + e.toString());
        }
    }

    /**
     * set cookie
     * @param context
     * @param user
     */
    public static void setCookie(Context context, TestUser user) {
        Log.d(TAG, "start to set cookie.");

        try {
            CookieSyncManager.createInstance(context); //该类用于同步cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Each setCookie call stores one name=value pair for the same host, so five separate
            // cookies carry the user's uin, openid and access token plus two fixed values. A null
            // user throws here and is only logged.
            cookieManager.setCookie("crowdtest.example","uin=" + user.getUin());
            cookieManager.setCookie("crowdtest.example","useopenid=1");
            cookieManager.setCookie("crowdtest.example","appid=YOUR_APP_ID");
            cookieManager.setCookie("crowdtest.example","openid="+user.getOpenId());
            cookieManager.setCookie("crowdtest.example","access_token="+user.getAccessToken());

            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e(TAG, "set cookie error:" + e.toString());
            e.printStackTrace();
        }
    }
}
