/*
 * Runs a QQ sign-in through the Tencent SDK and saves the resulting profile for the app. A tap on
 * the login layout shows progress and calls mTencent.login. The SDK's answer comes back through
 * onActivityResult, which hands it to loginListener. That listener passes the token and openid to
 * initOpenidAndToken, and then updateUserInfo asks the SDK for the profile. updateUserInfoListener
 * merges nickname, avatar, token and openid into the user kept by UserUtil before starting the
 * follow-up steps. mTencent is the shared state: each step after login reads the session it holds.
 */
package com.tencent.zb.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.beacon.event.UserAction;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.BaseUiListener;
import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.Util;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QuickLoginActivity extends BaseActivity {

    public static final String TAG = "QuickLoginActivity";
    public static boolean isServerSideLogin = false;

    public LinearLayout mQuickLogin;
    public SharedPreferences mShared;

    public Activity mActivity;
    public TestUser user;

    public UserInfo mSDKUserInfo;

    /**
     * The "all" string is passed as the scope. The answer does not come from this call; it arrives
     * later through onActivityResult.
     */
    private void onClickLogin() {
        showProgress();
        mTencent.login(this, "all", loginListener);
    }

    /**
     * Receives the login result that onActivityResultData decodes. A null or empty result shows a
     * failure dialog, and anything else is treated as the login JSON.
     */
    public IUiListener loginListener = new BaseUiListener(mActivity) {
        @Override
        public void onComplete(Object values) {
            Log.d(TAG, "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            try {
                if (values == null) {
                    QuickLoginActivity.this.closeProgress();
                    Util.showResultDialog(QuickLoginActivity.this, "返回为空", "登录失败");
                } else {
                    // The cast assumes the SDK hands back a JSONObject. Any other type throws here
                    // and ends in the catch below, which only logs.
                    JSONObject obj = (JSONObject) values;
                    if (obj != null && obj.length() == 0) {
                        QuickLoginActivity.this.closeProgress();
                        Util.showResultDialog(QuickLoginActivity.this, "返回为空", "登录失败");
                    }
                    else {
                        // Order matters: the token and openid must reach mTencent first, because
                        // updateUserInfo only continues when mTencent.isSessionValid() is true.
                        initOpenidAndToken((JSONObject) values);
                        updateUserInfo();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "login error: " + e.toString());
                e.printStackTrace();
            }
        }
    };

    /**
     * Second stage of sign-in, fired by mSDKUserInfo.getUserInfo. Errors and cancellation are
     * ignored here.
     */
    public IUiListener updateUserInfoListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject reponseJson = (JSONObject) response;
                Log.d(TAG, "user info from sdk: " + reponseJson.toString());
                // Missing keys leave these as empty strings, so a response without a nickname
                // overwrites any nickname already stored on the user with "".
                String nickName = "";
                String avatar = "";
                if (reponseJson.has("nickname"))
                    nickName = reponseJson.getString("nickname");
                if (reponseJson.has("figureurl_qq_2"))
                    avatar = reponseJson.getString("figureurl_qq_2");

                // Starts from the user already saved by UserUtil, so fields not set here keep
                // their stored values. The token and openid are read from mTencent, which
                // initOpenidAndToken filled just before.
                user = UserUtil.getUser(QuickLoginActivity.this);
                user.setNick(nickName);
                user.setAvatar(avatar);
                user.setAccessToken(mTencent.getAccessToken());
                user.setOpenId(mTencent.getOpenId());

                UserUtil.setUser(QuickLoginActivity.this, user);
                Log.d(TAG, "login success, user info: " + user.toString());

                // The log prints the uin, but initXG and UserAction.setUserID both receive the
                // openid.
                Log.d(TAG, "init XG:" + user.getUin());
                QuickLoginActivity.this.initXG(user.getOpenId());
                UserAction.setUserID(user.getOpenId());

                new GetUserInfo().execute();


            } catch (Exception e) {
                Log.e(TAG, "get user info from sdk error: " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Does nothing unless mTencent holds a valid session. If initOpenidAndToken stored nothing,
     * sign-in ends here without a profile request.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            // getQQToken carries the token and openid just set on mTencent, which the profile
            // request is built from.
            mSDKUserInfo = new UserInfo(this, mTencent.getQQToken());
            mSDKUserInfo.getUserInfo(updateUserInfoListener);
        }
    }

    /**
     * Reads access_token, expires_in and openid from the login JSON. A missing key throws
     * JSONException, which is logged, and nothing is stored.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            Log.d(TAG, "initOpenidAndToken result, expires: " + expires + ", openId: " + openId);
            // All three values must be non-empty; otherwise mTencent and the isLogin flag are left
            // unchanged.
            if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId))) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                // commit writes the isLogin flag to the "zb" preferences synchronously, before the
                // profile request starts.
                SharedPreferences.Editor ed = mShared.edit();
                ed.putBoolean("isLogin", true);
                ed.commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "initOpenidAndToken error:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " resultCode: " + resultCode);
        // Only these two request codes are routed to Tencent.onActivityResultData with loginListener. Every other code
        // just dismisses the progress dialog.
        if (requestCode == 11101 || requestCode == 10102) {
            // The SDK decodes the returned intent and calls loginListener with the outcome.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        else {
            closeProgress();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back does more than close this screen: it sends the "com.tencent.zb.exitapp" broadcast
     * first, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent mediaIntent = new Intent();
        mediaIntent.setAction("com.tencent.zb.exitapp");
        sendBroadcast(mediaIntent);

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_login);
        mActivity = this;
        // mShared must be set here, before any login result arrives, because initOpenidAndToken
        // writes through it. Mode 0 is Context.MODE_PRIVATE.
        mShared = mActivity.getSharedPreferences("zb", 0);
        TypefaceUtil.statusBarGone(this);

        // The whole layout acts as the login button.
        mQuickLogin = (LinearLayout) findViewById(R.id.quick_login_select_layout);
        mQuickLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLogin();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "QuickLogin onDestroy!");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "QuickLogin onPause!");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "QuickLogin onResume!");
    }
}
