// Stand-in for the QQ Connect SDK's Tencent entry (the maker's SDK is not available). Sign-in answers at once with a
// fresh token and the openid of the account that the system property "zb.account" names; with no account set it
// answers with an error. The session is kept in the app's preferences as the SDK keeps it, with the time it expires;
// a session past that time is no longer valid. Sharing answers complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
    private static final String EXPIRES_IN = "7776000";
    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        mContext = context.getApplicationContext();
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    private SharedPreferences session() {
        return mContext.getSharedPreferences("qq_connect_session", Context.MODE_PRIVATE);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String account = System.getProperty("zb.account");
        if (account == null || account.isEmpty()) {
            listener.onError(new UiError(-1, "no QQ account on this device", null));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", account);
            json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            json.put("expires_in", EXPIRES_IN);
            mToken.setAccessToken(json.getString("access_token"), EXPIRES_IN);
            json.put("expires_time", mToken.getExpiresAt());
            session().edit().putString(mToken.getAppId(), json.toString()).commit();
            listener.onComplete(json);
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.toString(), null));
        }
    }

    public JSONObject loadSession(String appId) {
        try {
            return new JSONObject(session().getString(appId, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean checkSessionValid(String appId) {
        JSONObject json = loadSession(appId);
        return json.has("access_token") && json.has("openid") && System.currentTimeMillis() < json.optLong("expires_time");
    }

    public void initSessionCache(JSONObject json) {
        try {
            // the session keeps the time it expires, whatever launch reads it
            long left = (json.getLong("expires_time") - System.currentTimeMillis()) / 1000;
            setAccessToken(json.getString("access_token"), String.valueOf(left));
            setOpenId(json.getString("openid"));
        } catch (Exception e) {
            // an incomplete session leaves the token as it was
        }
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void logout(Context context) {
        session().edit().remove(mToken.getAppId()).commit();
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    private void share(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.toString(), null));
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
