/*
 * Shows the launch screen, starts the statistics and event-reporting SDKs, and checks for an app
 * update on a background task before login. onCreate draws the splash image and runs
 * CheckVersionTask. Its result either opens an update dialog, shows a network-timeout toast, or
 * calls doLogin. doLogin starts the update-check service, then either restores a saved session and
 * fetches the profile through updateUserInfoListener, or opens QuickLoginActivity. The activity
 * finishes itself in onStop, and onDestroy recycles the splash bitmap that setupSplash loaded.
 */
package com.tencent.zb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.beacon.event.UserAction;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tencent.zb.activity.login.QuickLoginActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.UpdateCrowdService;
import com.tencent.zb.synctask.DownloadCrowdPkg;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.EmulatorDetector;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.widget.AlertDialog;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class SplashActivity extends BaseActivity {

    public static final String TAG = "SplashActivity";
    public Activity mActivity;
    /**
     * Profile that updateUserInfoListener fills with nickname, avatar, token and openid, then
     * writes back through UserUtil.setUser.
     */
    public TestUser user;
    public UserInfo mSDKUserInfo;
    public long startTime;
    /**
     * Decoded from the splash.jpg asset in setupSplash and recycled in onDestroy; it stays null if
     * the asset cannot be opened.
     */
    public BitmapDrawable mSplash = null;
    /**
     * The "zb" preferences file; doLogin reads its isLogin flag.
     */
    public SharedPreferences mShared;

    public static boolean isServerSideLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This Activity not be the task root, just finish self and the task root activity will start it's Activity.
        if (!isTaskRoot()) {
            // A launcher tap can start a second copy on top of an existing task; only that case is
            // dropped, so the running task keeps its current screen.
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // Only a launcher MAIN intent is dropped here; any other intent reaching a non-root
            // instance carries on through normal startup.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Kept so the inner task and listener can reach the activity as mActivity.
        this.mActivity = this;
        startTime = System.currentTimeMillis();
        mShared = mActivity.getSharedPreferences("zb", MODE_PRIVATE);

        //初始化mta统计
        initMTA();
        //开始beacon上报
        initBeacon();
        //初始化欢迎页面
        setupSplash();
        //沉浸式状态栏
        TypefaceUtil.statusBarGone(this);
        DeviceUtil.initDeviceInfo(SplashActivity.this);

        EmulatorDetector.getDeviceListing();

        //检查后台更新，成功后跳转登录页面
        CheckVersionTask checkVersionTask = new CheckVersionTask();
        // The update check runs first; login is reached only from its onPostExecute.
        checkVersionTask.execute();
        // The task and 60 * 1000 = 60,000 ms (one minute) are handed to taskSetTimeout.
        taskSetTimeout(mActivity, checkVersionTask, 60 * 1000);
    }

    /**
     * 启动更新检查Service
     */
    private void initCheckUpdate() {
        // Matched by class name, so a running service is not started a second time; the extras
        // Bundle it is given is empty.
        if (!DeviceUtil.isServiceRunning(this.mActivity, "com.tencent.zb.services.UpdateCrowdService")) {
            Log.d("SplashActivity", "start check crowd service.");
            Intent mupdate = new Intent(this, UpdateCrowdService.class);
            Bundle mbundle = new Bundle();
            mupdate.putExtras(mbundle);
            startService(mupdate);
        }
    }

    /**
     * 腾讯mta
     */
    private void initMTA() {
        // These settings are applied before startStatService so they already hold when statistics
        // start.
        StatConfig.setAutoExceptionCaught(true);
        StatConfig.setDebugEnable(false);
        try {
            // 在application中注册 mta 启动事件的回调
            StatService.registerActivityLifecycleCallbacks(this.getApplication());

            // 统计时长
            StatService.startStatService(this, null, "3.4.7");
        } catch (MtaSDkException e) {
            // A failed init is only logged, and the splash carries on without statistics.
            Log.e("SplashActivity", "mta init fail", e);
        }
    }

    /**
     * 腾讯beacon
     */
    private void initBeacon() {
        Log.d("SplashActivity", "start to init beacon");

        UserAction.initUserAction(this);
    }

    /**
     * 欢迎页面初始化，背景图
     */
    private void setupSplash() {
        setContentView(R.layout.splash);
        ImageView img = (ImageView) findViewById(R.id.splash_image);
        try {
            InputStream splashStream = getAssets().open("splash.jpg");
            try {
                mSplash = new BitmapDrawable(getResources(), splashStream);
            } finally {
                // Closed in finally, so the stream is released even if decoding throws.
                splashStream.close();
            }
            if (mSplash != null) {
                img.setImageDrawable(mSplash);
            }
            Drawable d = img.getDrawable();
            // Reached even when decoding failed and img kept its layout drawable, so the sizing
            // uses whatever drawable the view holds.
            if (d != null && d instanceof BitmapDrawable) {
                int phoneWidth = getResources().getDisplayMetrics().widthPixels;
                int phoneHeight = getResources().getDisplayMetrics().heightPixels;
                int defaultPicHeight = d.getIntrinsicHeight();
                int defaultPicWidth = d.getIntrinsicWidth();
                // Scales the image to the full screen width while keeping its aspect ratio, e.g. a
                // 720x1280 image on a 1080-wide screen gives 1080*1280/720 = 1920 px.
                int height = phoneWidth * defaultPicHeight / defaultPicWidth;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(phoneWidth, height);
                img.setLayoutParams(params);
                // With 1920 px against a 2160 px screen, the view fits and is stretched (FIT_XY);
                // against an 1800 px screen it is taller, so it is center-cropped instead.
                if (height <= phoneHeight) {
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (height > phoneHeight) {
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "setup splash error:" + e.toString());
        }
        Log.d(TAG, "Splash init success");
    }

    /**
     * 服务器更新判断
     */
    public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... arg0) {
            // Runs off the UI thread. Above zero means an update exists, and 2 also means
            // declining closes the app; -2 is a network timeout; anything else goes straight to
            // login.
            return PackageUtil.isNeedUpdate(mActivity, true);

        }

        @Override
        public void onPostExecute(final Integer result) {
            if (result > 0) {
                final String title = PackageUtil.appPackage.getNewVersion(mActivity);
                final String content = PackageUtil.appPackage.getVersionDesc();
                // The version name is saved before the dialog appears, so it is stored whether or
                // not the user accepts.
                SharedPreferences.Editor editor = mActivity.getSharedPreferences("zb", MODE_PRIVATE).edit();
                //把版本更新过的版本号保存到crowdversionService
                editor.putString("crowdversionService", PackageUtil.appPackage.getVesionName());
                editor.apply();
                // The activity may already be finishing, for example after onStop, and a dialog
                // needs a live window.
                if (mActivity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(mActivity).setTitle(title).setMessage(content)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The result code is passed on, so the download knows whether the
                                // update is the closing kind (2).
                                new DownloadCrowdPkg(mActivity, result, title, content).execute();
                            }
                        }).setNegativeButton(R.string.update_cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Declining with result 2 closes the app; with result 1 the user goes on
                        // to login with the old version.
                        if (result == 2) {
                            mActivity.finish();
                        } else {
                            doLogin();
                        }
                    }
                }).create().show();
            } else if (result == -2) {
                // No login follows a timeout; the user stays on the splash until restarting.
                Toast.makeText(mActivity, "网络超时,请检查网络设置后重试！", Toast.LENGTH_LONG).show();
            } else {
                doLogin();
            }
        }
    }

    /**
     * 检查登录状态是否过期
     */
    private void doLogin() {
        Log.d("SplashActivity", "doLogin...");
        initCheckUpdate();
        // The session is restored only when the local flag and mTencent's stored session both
        // hold; otherwise the user is sent to quick login.
        final boolean isLogin = mShared.getBoolean("isLogin", false);
        final boolean isValid = mTencent.checkSessionValid("YOUR_QQ_APP_ID");
        Log.d("SplashActivity", "tencent info: " + mTencent.toString());
        Log.d("SplashActivity", "isValid: " + isValid);
        if (isLogin && isValid) {
            JSONObject jsonObject = mTencent.loadSession("YOUR_QQ_APP_ID");
            Log.d("SplashActivity", "json object: " + jsonObject.toString());
            // The loaded session is put back into mTencent's cache before updateUserInfo checks
            // isSessionValid and reads the token.
            mTencent.initSessionCache(jsonObject);
            this.updateUserInfo();
        } else {
            startActivity(new Intent(this, QuickLoginActivity.class));
        }
    }

    /**
     * 获取QQ用户信息
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            mSDKUserInfo = new UserInfo(this, mTencent.getQQToken());
            // The result arrives asynchronously in updateUserInfoListener.
            mSDKUserInfo.getUserInfo(updateUserInfoListener);
        }
    }

    /**
     * 获取QQ用户信息请求监听
     */
    public IUiListener updateUserInfoListener = new IUiListener() {
        // Errors and cancels do nothing, so the user stays on the splash.
        @Override
        public void onError(UiError e) {
        }
        @Override
        public void onComplete(final Object response) {
            try {
                JSONObject json = (JSONObject) response;
                Log.d("SplashActivity", "user info from sdk: " + json.toString());
                // Missing fields are saved as empty strings rather than skipped.
                String nick = "";
                String avatar = "";
                if (json.has("nickname")) {
                    nick = json.getString("nickname");
                }
                if (json.has("figureurl_qq_2")) {
                    avatar = json.getString("figureurl_qq_2");
                }
                // The stored user is loaded first, so fields not set here keep their saved values.
                user = UserUtil.getUser(SplashActivity.this);
                user.setNick(nick);
                user.setAvatar(avatar);
                user.setAccessToken(mTencent.getAccessToken());
                user.setOpenId(mTencent.getOpenId());
                UserUtil.setUser(SplashActivity.this, user);
                Log.d("SplashActivity", "login success, user info: " + user.toString());
                (new GetUserInfo()).execute();
            } catch (Exception e) {
                Log.e("SplashActivity", "get user info from sdk error: " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Splash bitmaps can be large, so the bitmap is freed right away instead of waiting for
        // collection.
        if (mSplash != null) {
            Bitmap b = mSplash.getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
                Log.d(TAG, "Splash bitmap recycle");
            }
            mSplash = null;
            System.gc();
        }
        Log.d(TAG, "Splash destroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "SplashActivity onResume.");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Once another screen covers the splash, it finishes, so Back never returns to it.
        finish();
    }
}
