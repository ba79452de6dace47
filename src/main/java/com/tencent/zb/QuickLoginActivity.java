/*
 * Starts a quick login through TestLoginHelper and, on success, sets up the logged-in session.
 * onCreate gets the shared helper and registers a TestLoginListener for this activity, and the
 * button calls quickLogin. The result of the launched login screen comes back through
 * onActivityResult into onQuickLoginActivityResultData. loginSucess stores the TestUser in the
 * application and the "zb" preferences, starts UpdateSkeyService and runs GetMyGuildInfo, while
 * loginFail closes the progress dialog and shows a toast.
 */
package com.tencent.zb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.UpdateSkeyService;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.ProgressDialog;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class QuickLoginActivity extends BaseActivity implements ILoginContext {
	private static final String TAG = "QuickLoginActivity";
	private ProgressDialog mDialog;
	TestLoginHelper mLoginHelper;

	/**
	 * Both overloads show a short toast rather than a dialog, placed at the top and 60 pixels
	 * down.
	 */
	public static void showDialog(Context context, int resId) {
		Toast toast = Toast.makeText(context,
				context.getString(resId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 60);
		toast.show();
	}

	public static void showDialog(Context context, String message) {
		Toast toast = Toast.makeText(context, message,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 60);
		toast.show();
	}

	@Override
	public void closeProgress(boolean force) {
		Log.d(TAG, "progress close");
		if (mDialog != null) {
			if (force || !mDialog.isShowing()) {
				mDialog.dismiss();
			} else {
				mDialog.hide();
			}
		}
	}

	/**
	 * A non-empty ErrMsg message is shown as it is, and an empty one gives a generic notice;
	 * without an ErrMsg, ret 160 has its own fixed message and any other ret is shown with its
	 * value.
	 */
	public void loginFail(String uin, int ret, ErrMsg errMsg) {
		closeProgress(true);
		if (errMsg != null) {
			String errMsgString = errMsg.getMessage();
			if (errMsgString != null && errMsgString.length() > 0) {
				Toast toast = Toast.makeText(this, errMsgString,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 60);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, "未知错误, 请稍后再试!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 60);
				toast.show();
			}
		} else if (ret == 160) {
			Toast toast = Toast.makeText(this, "该帐号设置设备锁, 暂无法登录!",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 60);
			toast.show();
		} else {
			showDialog(this, "未知的返回值: " + ret + ", 请检查!");
		}
	}

	public void loginSucess(String uin, WUserSigInfo wUserSigInfo) {
		Log.d(TAG, "Uin login: " + uin);

		// Progress stays up for the follow-up work; onResume and onDestroy close it with force.
		showProgress();

		StatService.reportQQ(this, uin);
		TestUser user = mLoginHelper.getTestUser(uin, wUserSigInfo);

		// Only a non-null user is stored in the application.
		if (user != null) {
			TestApplication app = (TestApplication) getApplication();
			app.setUser(user);
		}

		// 初始化Xinge
		Log.d(TAG, "init XG:" + user.getUin());
		initXG(user.getUin());

		// 记住登陆用户信息
		SharedPreferences shared = getSharedPreferences("zb", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("uin", user.getUin());
		editor.putString("nick", user.getNick());
		editor.putString("avatar", user.getAvatar());
		editor.apply();

		// start the skey update service
		Log.d(TAG, "start update skey service.");
		Intent i = new Intent(this, UpdateSkeyService.class);
		// The extras bundle is empty, so the service gets no arguments from here.
		Bundle bundle = new Bundle();

		i.putExtras(bundle);
		startService(i);
		
		new GetMyGuildInfo(this, user).execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 1201 and 1202 with RESULT_OK (-1) are handed to the helper, and any
		// return other than -1001 is logged. super runs in every case.
		if ((requestCode == 1201) || (requestCode == 1202)) {
			if (-1 == resultCode) {
				int ret = this.mLoginHelper
						.onQuickLoginActivityResultData(
								TestLoginHelper.getQuickLoginParam(), data);
				if (-1001 != ret) {
					Log.e(getPackageName(), "onQuickLoginActivityResultData failed "
							+ ret);
				} 
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: it broadcasts the com.tencent.zb.exitapp action and
		// then finishes this activity.
		Intent nIntent = new Intent();
		nIntent.setAction("com.tencent.zb.exitapp");
		sendBroadcast(nIntent);
		super.finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_login_layout);

		this.mLoginHelper = TestLoginHelper.getInstance(this);
		// The listener is set on every create, so helper callbacks reach this instance.
		this.mLoginHelper.SetListener(new TestLoginListener(this));

		findViewById(R.id.bt_login_launch).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						int result = mLoginHelper
								.quickLogin(
										QuickLoginActivity.this,
										658050401L,
										1L,
										"1.0.0",
										null);
						// A non-zero result is only logged; the user sees no message.
						if (0 != result) {
							Log.e(getPackageName(), "quickLogin failed ret:"
									+ result);
						}
					}
				});

	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "QuickLogin onDestroy!");
		closeProgress(true);
	}

	protected void onPause() {
		super.onPause();
		Log.d(TAG, "QuickLogin onPause!");
	}

	protected void onResume() {
		super.onResume();
		Log.d(TAG, "QuickLogin onResume!");
		closeProgress(true);
	}

	@Override
	public void showProgress() {
		if (mDialog == null) {
			mDialog = new ProgressDialog.Builder(this).create();
		}
		// The dialog is built once and reused on later calls.
		mDialog.show();
	}
}
