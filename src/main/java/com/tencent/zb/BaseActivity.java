/*
 * Provides the shared base screen that the app's other screens extend, built on a swipe-back
 * activity with swiping turned off. onCreate loads the stored user, the "zb" preferences and the
 * login client, and registers exit and connectivity receivers that onDestroy unregisters. After
 * login, GetUserInfo refreshes the user from the server and starts GetMyGuildInfo, which stores
 * the guild, asks for the user agreement once, then calls startApp. startApp either resolves an
 * incoming view URI through dispatchUri and GotoTaskDetail, or opens MainTabActivity directly. The
 * remaining helpers cover ending a test case, push setup, guide overlays, keyboard hiding, a
 * reusable progress dialog and timeouts for AsyncTasks.
 */
package com.tencent.zb;

import android.support.v4.app.FragmentTransaction;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.zb.broadcast.ExitBroadcastReceiver;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialogMsg;
import com.tencent.zb.widget.ProgressDialog;

import com.blankj.utilcode.util.ToastUtils;

import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends SwipeBackActivity {
	/**
	 * Log tag; public and non-final, so it can be set to another value for log output.
	 */
	public String TAG = "BaseActivity";
	
	/**
	 * Static, so every instance shares one login client, and each onCreate replaces it with the
	 * client held by TestApplication.
	 */
	public static Tencent mTencent;
	/**
	 * Set to this in onCreate so the inner task classes and callbacks can reach the activity as a
	 * Context.
	 */
	public Activity mActivity;
	/**
	 * Progress dialog created lazily by showProgress and reused; both closeProgress overloads and
	 * onDestroy act on this same instance.
	 */
	public Dialog mDialog;

	/**
	 * Both receivers are registered in onCreate and must stay referenced so onDestroy can
	 * unregister the same instances.
	 */
	public BroadcastReceiver mBroadcastReceiver;
	public NetworkBroadcastReceiver mNetworkReceiver;
	
	/**
	 * Cached user. GetUserInfo and GetMyGuildInfo reload it from UserUtil in their constructors,
	 * change it, and write it back with UserUtil.setUser.
	 */
	public TestUser mUser;
	/**
	 * Optional pull-to-refresh list; when set, taskSetTimeout stops its refresh animation if the
	 * watched task times out.
	 */
	public PullToRefreshListView mPullRefreshListView;
	/**
	 * Private "zb" preferences, shared by the agreement flag, the firstInstall flag and the guide
	 * flags; editor is the one editor used to write to them.
	 */
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		TypefaceUtil.translucentBar(mActivity);
		// The user must be loaded here, before any task or setTestEndData reads mUser.
		mUser = UserUtil.getUser(mActivity);
		shared = mActivity.getSharedPreferences("zb", Activity.MODE_PRIVATE);
		editor = shared.edit();
        // Casting getApplication() works only while the manifest application class is
        // TestApplication.
        mTencent = ((TestApplication) mActivity.getApplication()).getTencent();

        // BroadcastReceiver for exit app
		mBroadcastReceiver = new ExitBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.zb.exitapp");
		// Registered with a permission string, so only broadcasts from senders holding that
		// permission reach the exit receiver.
		registerReceiver(mBroadcastReceiver, intentFilter, "com.tencent.zb.permission.exit", null);
		
		// network broadcast receiver
		mNetworkReceiver = new NetworkBroadcastReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each connectivity change broadcast runs DeviceUtil.checkNetwork through
		// NetworkBroadcastReceiver.
		registerReceiver(mNetworkReceiver, intentFilter1);
		
		// disable swipe back
		getSwipeBackLayout().setEnableGesture(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering and closing the dialog are wrapped so that a failure here is logged
		// instead of crashing teardown.
		try {
			unregisterReceiver(mBroadcastReceiver);
			unregisterReceiver(mNetworkReceiver);
			closeProgress();
		} catch (Exception e) {
			Log.e(TAG, "on destroy error: "+e.toString());
			e.printStackTrace();
		}
	}
	
	// network receiver for network changed
	public class NetworkBroadcastReceiver extends BroadcastReceiver  {
		/**
		 * Inner, non-static receiver that only hands the context to DeviceUtil.checkNetwork and
		 * keeps no state of its own.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// check network
			DeviceUtil.checkNetwork(context);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows toFragment inside R.id.tabcontent; nothing happens when from is the same object as
	 * toFragment. A fragment not yet added is added; an added one is shown and fromFragment is
	 * hidden, so fragments keep their state when switched back.
	 */
	public void switchContent(BaseFragment from, BaseFragment fromFragment, BaseFragment toFragment) {
		if (from != toFragment) {
			try {
				FragmentTransaction s = this.getSupportFragmentManager().beginTransaction();
				// isAdded decides between adding toFragment and toggling visibility; adding the
				// same fragment twice would throw.
				if (!toFragment.isAdded()) { // 先判断是否被add过
					Log.d(TAG, "fragment not added, start to add");
					s.remove(toFragment);
					s.add(R.id.tabcontent, toFragment); // add到Activity中
					// commitAllowingStateLoss allows the switch even after the activity has saved
					// its state, where commit would throw.
					s.commitAllowingStateLoss();
				} else {
					Log.d(TAG, "fragment has added, no need to add");
					s.hide(fromFragment);
					s.show(toFragment);
					s.commitAllowingStateLoss();
				}
				
			} catch (Exception e) {
				Log.d(TAG, "switchContent error:" + e.toString());
			}
		}
	}

	// finish case, asking for WRITE_SETTINGS first if needed
	public void testEnd() {
		Log.d(TAG,"crowd task start");
		// From API 23 on, writing Settings.System needs the user to grant WRITE_SETTINGS, so
		// setTestEndData runs only once canWrite is true or the grant arrives; on older versions
		// it runs at once. On denial the case is left unfinished and a toast explains why.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(mActivity)) {
				PermissionUtils.requestWriteSettings(new PermissionUtils.SimpleCallback() {
					@Override
					public void onGranted() {
						setTestEndData();	// must after grant
						Log.d(TAG, "grant WRITE_SETTINGS !");
					}
					
					@Override
					public void onDenied() {
						Log.e(TAG, "user deny WRITE_SETTINGS !");
						ToastUtils.showShort("执行任务需要WRITE_SETTINGS权限！");
					}
				});
			}else {
				setTestEndData();
			}
		} else {
			setTestEndData();
		}
	}
	

	/**
	 * Ends the current test case: writes the flag "0" and an end tag containing the current millis
	 * to system settings, tears down the floating window, its service and notification 0, marks
	 * the case status 2 with zeroed run times, saves the user, then leaves the screen.
	 */
	public void setTestEndData() {
		long systime = System.currentTimeMillis();
		Log.d(TAG,"end case at "+systime);
		
		// The settings writes can fail when permission is missing; the error is logged and the
		// rest of the cleanup still runs.
		try {
			Settings.System.putString(getContentResolver(), "raven_logcat_flag", "0");
			Settings.System.putString(getContentResolver(), "raven_logcat_timestamp",
					"record_end_zb_test_" + String.valueOf(systime));
		} catch (Exception e) {
			Log.e(TAG,"setting " + "raven_logcat_flag" + " error: "+e.toString());
			e.printStackTrace();
		}

		Log.d(TAG, "set Float close");
		// Disabling the float window before removing it and stopping TestFloatService keeps the
		// window from coming back when the service is stopped.
		TestFloatWindowManager.setEnable(mActivity, false);
		TestFloatWindowManager.removeWindow(getApplicationContext());
		Intent intent =new Intent(this,TestFloatService.class);
		stopService(intent);
		cancelNotification();

		// The changed case must be bound back to mUser and saved, or other screens would still
		// read the old run state.
		TestCase testCase = mUser.getTestCase();
		testCase.setStartRunTime(0);
		testCase.setEndRunTime(0);
		testCase.setExecuteStatus(2);
		mUser.bindCase(testCase);
		UserUtil.setUser(mActivity, mUser);

		TestTask testTask = mUser.getTestTask();
		// GotoTaskDetail sets fromScheme to 1 for tasks opened by URI; those return to
		// MainTabActivity, while tasks from the in-app list simply finish this activity.
		if(testTask.getFromScheme() > 0){
			// 由scheme进入网页选定的任务开始执行
			Intent mainActivity = new Intent(mActivity, MainTabActivity.class);
			startActivity(mainActivity);
		}else{
			// 使用任务中心任务开始执行
			mActivity.finish();
		}
	}

	/**
	 * Registers this device for push with the XG SDK and, on success, binds userId as the account.
	 * It also installs a custom notification builder using R.layout.notification; any exception is
	 * logged and setup is skipped.
	 */
	public void initXG(final String userId) {
		try {
			XGPushConfig.enableDebug(mActivity, false);
			XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.d("TPush", "注册成功，设备token为：" + data);
					// Runs only in the success callback, after the device token exists, so the
					// account binding has a registration to attach to.
					XGPushManager.appendAccount(mActivity, userId);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				}

			});
			Log.d(TAG, "registerPush:"+userId);
			XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
			Log.d(TAG, "get xg build success!");
			build.setLayoutId(R.layout.notification);
			build.setLayoutTextId(R.id.content);
			build.setLayoutTitleId(R.id.title);

			// large icon for notification bar
			build.setNotificationLargeIcon(R.drawable.notifybig);
			build.setLayoutIconDrawableId(R.drawable.notifysmall);

			// icon for notification bar
			build.setIcon(R.drawable.notifysmall);

			// time id
			build.setLayoutTimeId(R.id.time);

			// Builder id 1 is the id that pushes must name to use this custom layout.
			XGPushManager.setPushNotificationBuilder(mActivity, 1,
					build);
			Log.d(TAG, "start xg service success");
		} catch (Exception e) {
			Log.e(TAG, "init xg failed: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * cancel Notification bar
	 */
	public void cancelNotification(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with id 0; other notification ids are untouched.
        notificationManager.cancel(0);
	}

	/**
	 * Clears the stored token file first, then logs out the shared login client, so no saved token
	 * outlives the session.
	 */
	public void logout() {
		Log.d(TAG,"start to logout");
		// clean local token info
		DeviceUtil.cleanSharedPreferenceFile(mActivity, "token_info_file.xml");
		mTencent.logout(mActivity);
		Log.d(TAG,"logout success");
	}

	// class for get user info
	public class GetUserInfo extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Reloads the outer mUser from storage so the request uses the latest saved user.
		 */
		public GetUserInfo() {
			mUser = UserUtil.getUser(mActivity);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			Log.d(TAG,"GetUserInfo start");
			
			try {
				// Runs on the background thread; a missing "result" or "data" key throws
				// JSONException, caught below so the task returns false.
				JSONObject getUserInfoJs = TaskHttpRequest.getUserInfoFromRemote(mUser);
				int getUserInfoResult = getUserInfoJs
						.getInt("result");
				Log.d(TAG,"getUserInfoFromRemote result: " + getUserInfoResult);
				// Any result other than 0 leaves mUser unchanged yet still returns true, so the
				// guild step and app start still run.
				if (getUserInfoResult == 0) {
					JSONObject userInfo = getUserInfoJs
							.getJSONObject("data");
					if (userInfo == null) {
						return true;
					} else {
						Log.d(TAG,"getUserInfoFromRemote data: " + userInfo.toString());
					}

					// Each missing key falls back to 0 or an empty string, so partial server data
					// still yields a complete user.
					int totalIntegral = userInfo.has("totalIntegral") ? userInfo
							.getInt("totalIntegral") : 0;
					int maxIntegral = userInfo.has("integralHistTotal") ? userInfo
							.getInt("integralHistTotal") : 0;
					int experience = userInfo.has("totalExperience") ? userInfo
							.getInt("totalExperience") : 0;
					int finishedTaskNum = userInfo.has("completedTaskNum") ? userInfo
							.getInt("completedTaskNum") : 0;
					int assignTaskNum = userInfo.has("myTaskNum") ? userInfo
							.getInt("myTaskNum") : 0;
					int allRank = userInfo.has("userIndex") ? userInfo
							.getInt("userIndex") : 0;
					int bigRank = userInfo.has("bigRank") ? userInfo
							.getInt("bigRank") : 0;
					int smallRank = userInfo.has("smallRank") ? userInfo
							.getInt("smallRank") : 0;
					String bigRankName = userInfo.has("bigRankName") ? userInfo
							.getString("bigRankName") : "";
					String smallRankName = userInfo.has("smallRankName") ? userInfo
							.getString("smallRankName") : "";
					int creditVerifyStatus = userInfo.has("creditVerifyStatus") ? userInfo
							.getInt("creditVerifyStatus") : 0;

					String uin = "";
					if(userInfo.has("uin")){
						uin = userInfo.getString("uin");
					}
					String guid = "";
					if(userInfo.has("userName")){
						guid = userInfo.getString("userName");
					}
					String userAvatar = "";
					if(userInfo.has("avatar")){
						userAvatar = userInfo.getString("avatar");
					}
					mUser.setUin(uin);
					mUser.setIntegral(totalIntegral);
					mUser.setIntegralHistTotal(maxIntegral);
					mUser.setExperience(experience);
					mUser.setCaseNum(finishedTaskNum);
					mUser.setTaskNum(assignTaskNum);
					// A rank of 0, including a missing userIndex, is shown as "100+"; for example
					// 42 becomes "42".
					if (allRank == 0) {
						mUser.setUserIndex("100+");
					} else {
						mUser.setUserIndex(String.valueOf(allRank));
					}
					mUser.setBigRank(bigRank);
					mUser.setSmallRank(smallRank);
					mUser.setBigRankName(bigRankName);
					mUser.setSmallRankName(smallRankName);
					mUser.setCreditVerifyStatus(creditVerifyStatus);
				}

				return true;
			} catch (Exception e) {
				Log.e(TAG,"getUserInfo error: " + e.toString());
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// get guild info
			if(result){
				Log.d(TAG,"get user info: "+mUser.toString());
				UserUtil.setUser(mActivity, mUser);
				
				GetMyGuildInfo getMyGuildInfo = new GetMyGuildInfo();
				getMyGuildInfo.execute();
				
				Log.d(TAG,"get user info success");
			}
		}
	}

	// class for get guild info
	public class GetMyGuildInfo extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute only when the result is true.
		 */
		public JSONObject guildInfo;
		/**
		 * Reloads mUser, which picks up the user just saved by GetUserInfo.onPostExecute.
		 */
		public GetMyGuildInfo() {
			mUser = UserUtil.getUser(mActivity);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			try {
				Log.d(TAG,"start to get guild info.");
				JSONObject guildInfoJs = GuildHttpRequest
						.getMyGuldInfoFromServer(mUser);

				if (guildInfoJs != null) {
					int result = guildInfoJs
							.getInt("result");
					// A "data" value that prints as "[]" counts as no guild and gives false,
					// before getJSONObject would throw on an array.
					if (guildInfoJs.get("data") == null
							|| guildInfoJs.get("data").toString()
									.equals("[]")) {
						return false;
					}
					guildInfo = guildInfoJs.getJSONObject("data");
					// The data object is stored before result is checked, but onPostExecute reads
					// it only when true is returned.
					if (result == 0) {
						Log.d(TAG,"guildInfo: "+guildInfo.toString());
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}

			} catch (Exception e) {
				Log.e(TAG,"get guild info from server error: " + e.toString());
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Placeholder guild with zero ids and an empty name; it is saved as is when the
				// fetch failed, so mUser always ends up with a guild set.
				Guild guild = new Guild(0,0,0,"");
				if(result){
					Log.d(TAG,"get my guild info from server true");

					// Every field needs the key to be present and not JSON null; otherwise it gets
					// 0 or an empty string, for example a null "name" becomes "".
					int identity = guildInfo.has("identity") && !guildInfo.isNull("identity") ? guildInfo.getInt("identity")
							: 0; // 工会身份
					int id = guildInfo.has("guildId") && !guildInfo.isNull("guildId") ? guildInfo.getInt("guildId")
							: 0; // 工会id
					int state = guildInfo.has("guildState") && !guildInfo.isNull("guildState") ? guildInfo.getInt("guildState")
							: 0; // 工会状态
					String guildname = guildInfo.has("name") && !guildInfo.isNull("name") ? guildInfo.getString("name")
							: ""; // 工会名字
					int createGuildEnable = guildInfo.has("createGuildEnable") && !guildInfo.isNull("createGuildEnable") ? guildInfo.getInt("createGuildEnable")
							: 0; // 是否可以建会
					int userNum = guildInfo.has("userNum") && !guildInfo.isNull("userNum") ? guildInfo.getInt("userNum")
							: 0; // 工会当前人数
					int userNumLimit = guildInfo.has("userNumLimit") && !guildInfo.isNull("userNumLimit") ? guildInfo.getInt("userNumLimit")
							: 0; // 工会成员上限

					int experience = guildInfo.has("experience") && !guildInfo.isNull("experience") ? guildInfo.getInt("experience")
							: 0; // 工会经验值
					int rank = guildInfo.has("rank") && !guildInfo.isNull("rank") ? guildInfo.getInt("rank")
							: 0; // 工会积分排名
					int rankScore = guildInfo.has("rankScore") && !guildInfo.isNull("rankScore") ? guildInfo.getInt("rankScore")
							: 0; // 工会积分
					int nextLevelExp = guildInfo.has("rankMaxExperience") && !guildInfo.isNull("rankMaxExperience") ? guildInfo.getInt("rankMaxExperience")
							: 0; // 下一级工会等级需要经验值
					String manifesto = guildInfo.has("declaration") && !guildInfo.isNull("declaration") ? guildInfo.getString("declaration")
							: ""; // 工会宣言
					String badge = guildInfo.has("badge") && !guildInfo.isNull("badge") ? guildInfo.getString("badge")
							: ""; // 工会徽章
					String qqGroup = guildInfo.has("qqGroup") && !guildInfo.isNull("qqGroup") ? guildInfo.getString("qqGroup")
							: ""; // 入群链接
					String qqGroupKey = guildInfo.has("qqGroupKey") && !guildInfo.isNull("qqGroupKey") ? guildInfo.getString("qqGroupKey")
							: ""; // 入群的key
					String upperGuildName = guildInfo.has("upperGuildName") && !guildInfo.isNull("upperGuildName") ? guildInfo.getString("upperGuildName")
							: ""; // 上一级工会名字
					int upperGuildDiffExp = guildInfo.has("upperGuildDiffExperience") && !guildInfo.isNull("upperGuildDiffExperience") ? guildInfo.getInt("upperGuildDiffExperience")
							: 0; // 距离上一级工会所需经验值

					guild.setIdentity(identity);
					guild.setId(id);
					guild.setState(state);
					guild.setName(guildname);
					guild.setCreateGuildEnable(createGuildEnable);
					guild.setUserNum(userNum);
					guild.setUserNumLimit(userNumLimit);

					guild.setExperience(experience);
					guild.setRank(rank);
					guild.setRankScore(rankScore);
					guild.setRankMaxExperience(nextLevelExp);
					guild.setDeclaration(manifesto);
					guild.setBadge(badge);
					guild.setQqGroup(qqGroup);
					guild.setQqGroupKey(qqGroupKey);
					guild.setUpperGuildName(upperGuildName);
					guild.setUpperGuildDiffExperience(upperGuildDiffExp);
					guild.setQqGroupKey(qqGroupKey);
					
				}else{
					Log.d(TAG,"get my guild info from server failed");
				}
				
				// The guild is saved on success and on failure alike, and the agreement check
				// below runs in both cases.
				mUser.setGuild(guild);
				UserUtil.setUser(mActivity, mUser);
				Log.d(TAG,"user info after get guild info: "+mUser.toString());

				// Agreement flag defaults to false, so a fresh install always sees the dialog
				// once.
				boolean acceptAgreement = shared.getBoolean("acceptCrowdAgreement", false);
				String message = getResources().getString(R.string.user_agreement);
				if(acceptAgreement == false) {
					// The dialog is skipped while the activity is finishing, since a window cannot
					// be attached then; in that case startApp is not called.
					if(!mActivity.isFinishing()){
						AlertDialogMsg.Builder dialog = new AlertDialogMsg.Builder(mActivity);
						dialog.setTitle("众测协议");
						dialog.setMessage(message);
						dialog.setDetailImage("");
						dialog.setPositiveButton("接受", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();

								// The flag is stored before startApp, so later launches go
								// straight to startApp in the else branch.
								editor.putBoolean("acceptCrowdAgreement", true);
								editor.apply();
								startApp();
							}
						});
						dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								// Declining closes this activity without starting the app or
								// storing the flag, so the dialog appears again next time.
								finish();
							}
						});
						dialog.create().show();
					}
				}else{
					startApp();
					
				}
			} catch (JSONException e) {
				Log.e(TAG,"set guild info error: "+e.toString());
			}

		}
	}

	/**
	 * Chooses the entry point: a VIEW intent whose URI some activity can handle goes to
	 * dispatchUri; any other intent, a null URI or an unhandled URI opens the main tabs.
	 */
	public void startApp() {
		Intent it = this.getIntent();
		if (Intent.ACTION_VIEW.equals(it.getAction())) {
			Uri uri = it.getData();
			Log.d(TAG, "uri: " + uri);
			if (uri != null) {
				// Parses the URI string again into a new VIEW intent so the package manager can
				// report which activities would accept it.
				List<ResolveInfo> apps = this.getPackageManager()
						.queryIntentActivities(
								new Intent(Intent.ACTION_VIEW, Uri.parse(uri
										.toString())), 0);
				// Returning after dispatchUri matters: falling through would also start
				// MainTabActivity and finish this screen.
				if (!apps.isEmpty()) {
					// goto task detail
					dispatchUri(uri);
					return;
				}
			}
			startAppWithoutSheme();
		} else {
			startAppWithoutSheme();
		}
	}

	/**
	 * Opens MainTabActivity and finishes this screen, so going back does not return here.
	 */
	public void startAppWithoutSheme() {
		Intent mainActivity = new Intent(this, MainTabActivity.class);
		boolean firstLogin = shared.getBoolean("firstInstall", true);
		Log.d(TAG, "firstLogin:" + firstLogin);

		Bundle bundle = new Bundle();
		// The "refresh" extra set to true is passed in the bundle so the main screen receives a
		// request to reload its data.
		bundle.putBoolean("refresh", true);

		mainActivity.putExtras(bundle);
		this.startActivity(mainActivity);

		this.finish();
	}

	// class for goto task detail
	public class GotoTaskDetail extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Task being filled from the server response; it starts empty and is bound to the user
		 * only on success.
		 */
		public TestTask mTask;
		public int taskId;
		/**
		 * Shadows the outer mUser; this task works on the user passed to the constructor, which
		 * dispatchUri sets to the activity's user.
		 */
		public TestUser mUser;
		
		public GotoTaskDetail(TestUser user, int id) {
			mTask = new TestTask();
			mUser = user;
			this.taskId = id;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shown here is closed in onPostExecute on both the success and
			// the failure branch.
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// get task info from server
			try {
				Log.d(TAG,"start to get task info.");
				JSONObject taskObj = null;
				JSONObject taskInfo = null;

				// A null response, a non-zero result or a JSONException all end in false, which
				// falls back to the plain app start.
				JSONObject result = TaskHttpRequest.getTaskInfoFromRemote(mUser, taskId);
				if (result != null) {
					int ret = result.getInt("result");
					// For example a result of 1 returns false at once, and no task fields are
					// read.
					if (ret != 0) {
						return false;
					}
					taskObj = result.getJSONObject("data");
					Log.d(TAG, "taskinfo: " + taskObj.toString());
					if (taskObj != null) {
						taskInfo = taskObj;

						mTask.setActId(taskInfo.has("actId") ? taskInfo
								.optInt("actId") : 0);
						mTask.setAppid(taskInfo.has("appid") ? taskInfo
								.optString("appid") : "");
						mTask.setCaseCnt(taskInfo.has("caseCnt") ? taskInfo
								.optInt("caseCnt") : 0);
						mTask.setClassify(taskInfo.has("classify") ? taskInfo
								.optInt("classify") : 0);
						mTask.setDesc(taskInfo.has("description") ? taskInfo
								.optString("description"): "");
						mTask.setEndTime(taskInfo.has("endTime") ? taskInfo
								.optInt("endTime") : 0);
						mTask.setExecuteType(taskInfo.has("executeType") ? taskInfo
								.optInt("executeType") : 0);
						mTask.setGuildRankLimit(taskInfo.has("guildRankLimit") ? taskInfo
								.optInt("guildRankLimit") : 0);
						mTask.setId(taskInfo.has("id") ? taskInfo.optInt("id")
								: 0);
						mTask.setIntegral(taskInfo.has("integral") ? taskInfo
								.optInt("integral") : 0);
						mTask.setLeftTime(taskInfo.has("leftTime") ? taskInfo
								.optString("leftTime") : "");
						mTask.setName(taskInfo.has("name") ? taskInfo
								.optString("name") : "");
						mTask.setPackageName(taskInfo.has("product") ? taskInfo
								.optString("product") : "");
						mTask.setProductName(taskInfo.has("productName") ? taskInfo
								.getString("productName") : "");
						mTask.setPkgDownloadType(taskInfo
								.has("pkgDownloadType") ? taskInfo
								.optInt("pkgDownloadType") : 0);
						mTask.setPkgDownloadUrl(taskInfo.has("pkgDownloadUrl") ? taskInfo
								.optString("pkgDownloadUrl") : "");
						mTask.setPkgMd5(taskInfo.has("pkgMd5") ? taskInfo
								.optString("pkgMd5") : "");
						mTask.setSignUpMax(taskInfo.has("signUpMax") ? taskInfo
								.optInt("signUpMax") : 0);
						mTask.setSignUpNum(taskInfo.has("signUserNum") ? taskInfo
								.optInt("signUserNum") : 0);
						mTask.setWarning(taskInfo.has("warning") ? taskInfo
								.optString("warning") : "");
						mTask.setSignupStatus(taskInfo.has("isSigned") ? taskInfo
								.optInt("isSigned") : 0);
						mTask.setStartTime(taskInfo.has("startTime") ? taskInfo
								.optInt("startTime") : 0);
						mTask.setSubType(taskInfo.has("subType") ? taskInfo
								.optInt("subType") : 0);
						mTask.setTaskIcon(taskInfo.has("taskIcon") ? taskInfo
								.optString("taskIcon") : "");
						mTask.setVersion(taskInfo.has("versionBuild") ? taskInfo
								.optString("versionBuild") : "");
						mTask.setWebPageUrl(taskInfo.has("webPageUrl") ? taskInfo
								.optString("webPageUrl") : "");
						// Marks the task as opened from a URI; setTestEndData checks this later to
						// decide where to go when the case ends.
						mTask.setFromScheme(1);
					}
					return true;
				}

			} catch (JSONException e) {
				Log.e(TAG,"get task info error: " + e.toString());
				return false;
			}

			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the task is bound to the user and saved before the detail screen opens,
			// so that screen reads the new task.
			if (result) {
				// start task detail activity
				Log.d(TAG,"go to task detail");
				mUser.bindTask(mTask);
				UserUtil.setUser(mActivity, mUser);
				TaskUtil.gotoTaskDetail(mActivity, mUser, mTask);
			} else {
				// Failure opens the main tabs and finishes this activity, so a bad link still
				// leads into the app.
				startAppWithoutSheme();
			}
			// Runs after either branch so the dialog from onPreExecute never stays open.
			closeProgress();
		}
	}

	// open the task detail for a task uri carrying a taskId query parameter
	public void dispatchUri(Uri uri) {
		try {
			String domain = uri.getAuthority();
			Log.d(TAG, "domain: " + domain);

			// Only this authority starts a task lookup; URIs with any other authority start no
			// task from here.
			if (TextUtils.equals("crowdtest.example", domain)) {
				// taskId must be a decimal integer: "123" runs GotoTaskDetail for task 123, while
				// a missing or non-numeric value throws and is caught below.
				int taskId = Integer
						.valueOf(uri.getQueryParameter("taskId"));
				GotoTaskDetail gotoTaskDetail = new GotoTaskDetail(mUser, taskId);
				gotoTaskDetail.execute();
			}
		} catch (Exception e) {
			Log.e(TAG, "Uri Parse Error");
			startAppWithoutSheme();
		}
	}

	/**
	 * Returns the first fragment in the manager's list that is visible, or null when none is,
	 * skipping null entries.
	 */
	public Fragment getVisibleFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	public void addGuideImage(int id, int imgId) {
		addGuideImage(this, id, imgId);
	}

	// shared with BaseFragment, whose hosts are not all BaseActivity
	public static void addGuideImage(Activity activity, int id, int imgId) {
		// Looks up the target view from the window's decor view, so any view in the window can be
		// found.
		final View main = activity.getWindow().getDecorView().findViewById(id);
		if (main == null) {
			return;
		}
		ViewParent parent = main.getParent();
		// The overlay is added only when the parent is a FrameLayout and imgId is not 0; otherwise
		// nothing is shown.
		if (parent instanceof FrameLayout) {
			final FrameLayout frame = (FrameLayout) parent;
			if (imgId != 0) {
				final android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
				final ImageView iv = new ImageView(activity);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				iv.setImageResource(imgId);

				// Tapping the full-size image removes it from the same frame it was added to.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						frame.removeView(iv);
					}
				});
				frame.addView(iv);
			}
		}
	}
	
	/**
	 * Same overlay as the static version, but shown only once per guideName: the flag defaults to
	 * true, and tapping the image stores false for that name.
	 */
	public void addGuideImage(int id, int imgId, final String guideName) {
		final View main = getWindow().getDecorView().findViewById(id);
		if (main == null) {
			return;
		}
		final SharedPreferences shared = this.getSharedPreferences("zb", Activity.MODE_PRIVATE);
		// Returns when the flag for guideName is false, so a guide already dismissed is not added
		// again.
		boolean hasAdd = shared.getBoolean(guideName, true);
		if(!hasAdd){
			return;
		}
		ViewParent parent = main.getParent();
		if (parent instanceof FrameLayout) {
			final FrameLayout frame = (FrameLayout) parent;
			if (imgId != 0) {
				final android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
				final ImageView iv = new ImageView(this);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				iv.setImageResource(imgId);

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						frame.removeView(iv);
						SharedPreferences.Editor editor = shared.edit();
						// Stored only on tap, so a guide never tapped appears again the next time
						// this is called.
						editor.putBoolean(guideName, false);
						editor.apply();
					}
				});
				frame.addView(iv);
			}
		}
		
	}

	/**
	 * Applies TypefaceUtil's font to the ViewGroup with this id; the id must name a ViewGroup.
	 */
	public void setTypeFace(int id) {
		final ViewGroup main = findViewById(id);
		TypefaceUtil.setTypeFace(this, main);
	}

	/**
	 * Walks the view tree from view; every view that is not an EditText hides the keyboard when
	 * touched, and containers pass the same setup to each child.
	 */
	public static void setupHideKewyboard(final Context context, final View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			// context is cast to Activity in the listener, so callers must pass an Activity.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard((Activity) context);
					view.requestFocus();
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
					view.requestFocus();
					// Returning false leaves the touch unconsumed, so the view's own click and
					// scroll handling still runs.
					return false;
				}
			});
		}
		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recursion covers nested layouts, so views at any depth get the listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupHideKewyboard(context, innerView);
			}
		}
	}

	/**
	 * Hides the soft keyboard through the focused view's window token; with no focused view it
	 * only logs.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// A window token is needed to hide the keyboard, and only a focused view supplies one
		// here.
		if (activity != null && activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		}else {
			Log.e("BaseActivity", "hideSoftKeyboard error");
		}
	}

	public void showProgress() {
		// The dialog is created once and reused by later calls.
		if (mDialog == null) {
			mDialog = new ProgressDialog.Builder(this).create();
		}
		// Showing a dialog on an activity that is finishing can fail, so it is only shown while
		// the activity is alive.
		if (!mActivity.isFinishing()) {
			mDialog.show();
		}
	}

	/**
	 * Dismisses only a dialog that is showing; a null or hidden dialog is left as is.
	 */
	public void closeProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * With force, or when the dialog is not showing, it is dismissed. Otherwise it is only hidden,
	 * so showProgress can show the same dialog again.
	 */
	public void closeProgress(boolean force) {
		if (mDialog != null) {
			if (!force && mDialog.isShowing()) {
				mDialog.hide();
			} else {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * Watches task from a new thread so the UI thread is not blocked. If task does not finish
	 * within milTimeout milliseconds, for example 10000, a toast is shown, the task is cancelled,
	 * the progress dialog is closed and the list refresh stops; errors, cancellation or finishing
	 * in time only log or do nothing.
	 */
	public void taskSetTimeout(final Activity activity, final AsyncTask task, final int milTimeout){
		new Thread(){
			@Override  
			public void run(){
				try {
					// get blocks only this helper thread until the task ends or the time runs out.
					task.get(milTimeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Log.d(TAG, "InterruptedException"+e.toString());
				} catch (ExecutionException e) {
					Log.d(TAG, "ExecutionException"+e.toString());
				} catch (CancellationException e) {
					Log.d(TAG, "CancellationException"+e.toString());
				} catch (TimeoutException e) {
					// Toasts, dialogs and list views must be touched on the UI thread, so the
					// timeout handling is posted there.
					activity.runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(activity, "网络超时,请检查网络设置后重试", Toast.LENGTH_LONG).show();
							try {
								task.cancel(true);
								closeProgress();
								// Refresh is completed only when a pull-to-refresh list exists and
								// is refreshing.
								if(mPullRefreshListView != null && mPullRefreshListView.isRefreshing()){
									mPullRefreshListView.onRefreshComplete();
								}
							}catch(Exception e){
								Log.d(TAG, "cancle task error:"+e);
							}
						}
					});
				}
	        }
		}.start();
	}

	// wait only for the part of delay that has not already passed between sTime and eTime
	public void postDelayed(Runnable runnable, long sTime, long eTime, long delay) {
		// Uses the absolute gap, so sTime and eTime may be given in either order.
		long historyTime = Math.abs(eTime - sTime);
		// Example: sTime 1000, eTime 1300, delay 500 gives a gap of 300 and waits 200 ms; a gap of
		// 700 runs at once with a delay of 0.
		long realDelay = historyTime < delay ? delay - historyTime : 0;
		if (realDelay < 0) {
			realDelay = 0;
		}
		new Handler().postDelayed(runnable, realDelay);
	}

}
