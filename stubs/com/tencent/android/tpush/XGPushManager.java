// Stand-in for the XG push SDK's XGPushManager (the maker's SDK is not available). Registration always succeeds: the
// device gets a token, made once and kept in the app's preferences, and the callback's onSuccess receives it. The
// accounts bound to the device are kept there too (registerPush with an account binds just that one, "*" unbinds
// all); notification builders are kept by id. Messages reach the device through XGPushChannel and
// XGPushMessageReceiver, which deliver only to the accounts bound here.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static final SparseArray<XGCustomPushNotificationBuilder> sBuilders = new SparseArray<>();

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    private static String token(Context context) {
        String token = prefs(context).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token", token).commit();
        }
        return token;
    }

    static Set<String> accounts(Context context) {
        return new HashSet<>(prefs(context).getStringSet("accounts", new HashSet<String>()));
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess(token(context), 0);
    }

    public static void registerPush(Context context, String account) {
        token(context);
        Set<String> accounts = new HashSet<>();
        if (!"*".equals(account)) {
            accounts.add(account);
        }
        prefs(context).edit().putStringSet("accounts", accounts).commit();
    }

    public static void appendAccount(Context context, String account) {
        Set<String> accounts = accounts(context);
        accounts.add(account);
        prefs(context).edit().putStringSet("accounts", accounts).commit();
    }

    public static void delAccount(Context context, String account) {
        Set<String> accounts = accounts(context);
        accounts.remove(account);
        prefs(context).edit().putStringSet("accounts", accounts).commit();
    }

    public static void setPushNotificationBuilder(Context context, int builderId,
                                                  XGCustomPushNotificationBuilder builder) {
        sBuilders.put(builderId, builder);
    }
}
