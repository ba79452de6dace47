/*
 * Shows the signed-in user's profile screen: onDoCreateView inflates the layout, loads the cached
 * TestUser, binds its stat fields and wires each menu row to open an activity that receives that
 * user under the "user" extra. SyncGetUserInfo refreshes the user's counters from the server on a
 * background thread, writing into the shared mUser, then redraws through updateUserInfoUI on the
 * main thread. It is started at view creation and again on each onResume. The logout dialog stops
 * services and clears cookies and preferences before returning to the splash screen.
 * onDoCreateView has to run first, since onResume and every handler use the fields it assigns.
 */
package com.tencent.zb.fragment.my;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.zb.R;
import com.tencent.zb.SplashActivity;
import com.tencent.zb.TestApplication;
import com.tencent.zb.activity.about.AboutActivity;
import com.tencent.zb.activity.feedback.FeedbackListTaskActivity;
import com.tencent.zb.activity.gift.GiftListActivity;
import com.tencent.zb.activity.integral.IntegralHistActivity;
import com.tencent.zb.activity.integral.IntegralRankActivity;
import com.tencent.zb.activity.rank.ProductRankWeexActivity;
import com.tencent.zb.activity.rank.UserMonthRankWeexActivity;
import com.tencent.zb.activity.task.MyTaskFragmentActivity;
import com.tencent.zb.activity.user.UserInfoActivity;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.UpMarqueeService;
import com.tencent.zb.services.UpdateCrowdService;
import com.tencent.zb.synctask.DownloadCrowdPkg;
import com.tencent.zb.utils.CookieUtil;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class MyFragment extends BaseFragment {

	public static final String TAG = "MyFragment";

	/**
	 * Host activity captured in onDoCreateView; every listener, task and the onResume network
	 * check use it as their Context, so it stays null until the view has been created.
	 */
	public Activity mActivity;
		
	public TextView mUserName;
	public TextView mIntegral;
	public TextView mExperience;
	public TextView mTaskOver;
	public TextView mUserIndex;
	public TextView mRank;
	public TextView mCreditStatus;
	public Button mLogoutBtn;
	public LinearLayout mMyMenuFeedback;
	public LinearLayout mMyMenuGift;
	public LinearLayout mMyMenuMonthRank;
	public LinearLayout mMyMenuHelp;
	public LinearLayout mMyMenuProductScore;
	public LinearLayout mMyMenuAbout;
	public TextView mMyMenuAboutText;
	
	public LinearLayout mTaskLayout;
	public LinearLayout mIntegralLayout;
	public LinearLayout mRankLayout;

	public ScrollView scrollView;
	
	/**
	 * Most recently started refresh; onPause only reads its status for logging.
	 */
	public SyncGetUserInfo mSyncGetUserInfo;

	//用户头像
    public CircleImageView mUserAvatar;
    /**
     * Process-wide loader singleton; onDestroy clears its memory cache, which also drops bitmaps
     * cached by any other screen using the same loader.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in onDoCreateView and reused by updateUserInfoUI for every avatar load; null
     * before then.
     */
    public DisplayImageOptions options;
	
	/**
	 * The private "zb" preferences file; logout wipes it while carrying one flag across the wipe.
	 */
	public SharedPreferences mShared;

	/**
	 * Single user object shared by the UI and the background refresh: SyncGetUserInfo mutates it
	 * off the main thread, and each launched activity receives it serialized in its extras.
	 */
	public TestUser mUser;

	/**
	 * Static, so one login client is shared by all instances of this fragment; reassigned from the
	 * application each time the view is created, and used by logout.
	 */
	public static Tencent mTencent;
	
	/**
	 * Each call builds a new fragment; no instance is cached.
	 */
	public static MyFragment getInstance() {
		return new MyFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
	}

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.test_user_new, container, false);
    	// Any failure while wiring the view is only logged, so the view is still returned with
    	// whatever listeners were attached before the exception.
    	try {

    		mActivity = this.getActivity();
        	
        	mActivity.getIntent().getExtras();
			Log.d("MyFragment", "get user from share");
			// Cached user from local storage; it drives the first render until the remote refresh
			// completes.
			mUser = UserUtil.getUser(mActivity);
			
			mTencent = ((TestApplication)mActivity.getApplication()).getTencent();

			mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
				

			mUserName = (TextView)view.findViewById(R.id.test_user_name_val);
			mIntegral = (TextView)view.findViewById(R.id.test_user_int_val);
			mExperience = (TextView)view.findViewById(R.id.test_user_exp_val);				
			mTaskOver = (TextView)view.findViewById(R.id.test_user_task_val);			
			mUserIndex = (TextView)view.findViewById(R.id.test_user_index_val);
			mRank = (TextView)view.findViewById(R.id.test_user_grade_val);
			mCreditStatus = (TextView)view.findViewById(R.id.credit_status_val);


			mTaskLayout = (LinearLayout)view.findViewById(R.id.task_layout);
			// Each row below packs mUser into a fresh Bundle at click time, so the target activity
			// sees the values from the latest refresh, not those at creation.
			mTaskLayout.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, MyTaskFragmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			
			mIntegralLayout = (LinearLayout)view.findViewById(R.id.integral_layout);
			mIntegralLayout.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, IntegralHistActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			
			mRankLayout = (LinearLayout)view.findViewById(R.id.rank_layout);
			mRankLayout.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, IntegralRankActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			

	        // onPostExecute runs on the main thread only after this method returns, so the avatar
	        // view and display options assigned further down are already set when it redraws.
	        mSyncGetUserInfo = new SyncGetUserInfo();
	        mSyncGetUserInfo.execute();
			
	    	
			mLogoutBtn = (Button) view.findViewById(R.id.logout_btn);
			mLogoutBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Logout runs only after the user confirms; the negative button just closes
					// the dialog.
					new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("确认注销吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											
											
											// Unbinds the push account with the open id while
											// mUser is still intact, before the session data is
											// cleared below.
											XGPushManager.delAccount(mActivity, mUser.getOpenId());
											
											Log.d(TAG, "stop update skey service.");
											Intent intent = new Intent(mActivity, UpdateCrowdService.class);
											mActivity.stopService(intent);
											
											
											Intent intent2 = new Intent(mActivity, UpMarqueeService.class);
											mActivity.stopService(intent2);
											
											
											Log.d(TAG, "clean login: " + mUser.getUin());
											
											CookieUtil.removeCookie(mActivity);										
																						
											
											// Read before the wipe so this one flag is written
											// back afterwards and survives logout.
											boolean acceptCrowdAgreement = mShared.getBoolean("acceptCrowdAgreement", false);
										
											
											Log.d(TAG, "clean shared info");
											
											SharedPreferences.Editor edit = mShared.edit();
											// commit empties the file synchronously; the same
											// editor is then reused to write the saved flag back
											// with apply.
											edit.clear();
											edit.commit();
											
											
											edit.putBoolean("acceptCrowdAgreement", acceptCrowdAgreement);
											
											edit.apply();
											
											mTencent.logout(mActivity);
	
											// Returns to the splash screen and finishes the host
											// activity so back navigation does not land on this
											// profile.
											Intent intent3 = new Intent(mActivity, SplashActivity.class);
											
											startActivity(intent3);
											
											mActivity.finish();
											
											dialog.dismiss();
										}
									})
									.setNegativeButton("返回", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
					
				}
			});
			
			scrollView = (ScrollView) view.findViewById(R.id.scrollLayout);		
			// Starts the page at its top.
			scrollView.smoothScrollTo(0, 0);	
			
			
			mMyMenuFeedback = (LinearLayout)view.findViewById(R.id.my_menu_feedback_layout);
			mMyMenuGift = (LinearLayout)view.findViewById(R.id.my_menu_gift_layout);
			mMyMenuHelp = (LinearLayout)view.findViewById(R.id.my_menu_help_layout);
			mMyMenuProductScore = (LinearLayout)view.findViewById(R.id.my_menu_product_score_layout);
			mMyMenuMonthRank = (LinearLayout)view.findViewById(R.id.my_menu_month_rank_layout);
			mMyMenuAbout = (LinearLayout)view.findViewById(R.id.my_menu_about_layout);
			
			mMyMenuFeedback.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, FeedbackListTaskActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);			
				}
			});
			
			mMyMenuGift.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, GiftListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			mMyMenuMonthRank.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, UserMonthRankWeexActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			mMyMenuProductScore.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ProductRankWeexActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			mMyMenuHelp.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SafeWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "帮助");
					bundle.putString("url", "https://crowdtest.example/index.php/appWebHelpList?");
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			mMyMenuAboutText = (TextView)view.findViewById(R.id.my_menu_about_text);
			// Label text is set here in code, overriding the layout.
			mMyMenuAboutText.setText("关于众测");
			
			mMyMenuAbout.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, AboutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});				


			//头像显示选项
	        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	        // The loading drawable serves as the image for an in-progress load, a missing avatar
	        // URI and a failed load, so the avatar view never stays blank.
	        builder.showImageOnLoading(R.drawable.loading);
	        builder.showImageForEmptyUri(R.drawable.loading);
	        builder.showImageOnFail(R.drawable.loading);
	        // Clears the view before each load so a re-render does not keep showing the previous
	        // avatar while the new one arrives.
	        builder.resetViewBeforeLoading(true);
	        builder.cacheInMemory(true);
	        builder.cacheOnDisk(true);
	        builder.considerExifParams(true);
	        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha; a 200x200 avatar
	        // takes 80,000 bytes instead of 160,000.
	        builder.bitmapConfig(Bitmap.Config.RGB_565);
	        options = builder.build();
	        
			//用户头像
			mUserAvatar = (CircleImageView) view.findViewById(R.id.test_user_avatar);

			LinearLayout userInfo = (LinearLayout)view.findViewById(R.id.userinfo);
			userInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});

			//渲染用户头像以及姓名
			updateUserInfoUI(mUser);

    	} catch (Exception e) {
    		Log.e(TAG, "onDoCreateView error: " + e.toString());
    		e.printStackTrace();
    	}
    	
    	return view;
	}
	

	
	
	
	/**
	 * Asks PackageUtil whether a newer build exists: a result above 0 offers an update dialog,
	 * anything else reports the app is current.
	 */
	public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();			
			
		}
		@Override
		public Integer doInBackground(Void... arg0) {
			// Runs off the main thread; the integer is passed to onPostExecute and on to
			// DownloadCrowdPkg unchanged.
			return PackageUtil.isNeedUpdate(mActivity, false);
		}

		@Override
		public void onPostExecute(final Integer result) {
			
			try {
				if (result>0) {
					final String title = PackageUtil.appPackage.getNewVersion(mActivity);
					final String content = PackageUtil.appPackage.getVersionDesc();
					
					SharedPreferences shared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					// Records the offered version name under "crowdversionService" in the "zb"
					// preferences before the dialog appears.
					editor.putString("crowdversionService", PackageUtil.appPackage.getVesionName());					
					editor.apply();
					
					final AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setTitle(title)
						.setMessage(content)
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								DownloadCrowdPkg downloadCrowdPkg = new DownloadCrowdPkg(mActivity, result, title, content);
								downloadCrowdPkg.execute();
							}
						})
						.setNegativeButton(R.string.update_cancle, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
					
					// show comes before setNegativeEnable; for result 2 the cancel button is
					// disabled, leaving the update action as the only active button.
					dialog.show();
					if (result==2) {
						dialog.setNegativeEnable(false);
					}
				} else {
					new AlertDialog.Builder(mActivity)
					.setTitle(R.string.tips)
					.setMessage(R.string.is_latest)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
				}				
			} catch (Exception e) {
				Log.d(TAG, "CheckVersionTask error");
			}
			// Outside the try, so the progress indicator closes even when building a dialog
			// throws.
			closeProgress();
		}
	}
	

	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Relies on onDoCreateView having reached the task creation; otherwise mSyncGetUserInfo is
		// null here.
		Log.d(TAG, "onPause, asyTask status : " + mSyncGetUserInfo.getStatus());
		
	}

	@Override
	public void onResume() {
		super.onResume();

		DeviceUtil.checkNetwork(mActivity);
        // A new task each time because an executed AsyncTask cannot be started again; an earlier
        // one still running is neither cancelled nor awaited.
        mSyncGetUserInfo = new SyncGetUserInfo();
        mSyncGetUserInfo.execute();
        
        Log.d(TAG, "onResume, asyTask status : " + mSyncGetUserInfo.getStatus());
		
	}

	
	/**
	 * Pulls fresh profile counters for mUser from the server and, if the request did not throw,
	 * redraws the screen.
	 */
	public class SyncGetUserInfo extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();		
		}
		
		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncGetUserInfo start");
			
			
			try {								
				JSONObject json = TaskHttpRequest.getUserInfoFromRemote(mUser);				
				// Only a "result" of 0 applies the data block; any other code leaves mUser
				// unchanged, yet the task still returns true and the cached values are redrawn.
				int result = json.getInt("result");
				Log.d(TAG, "getUserInfoFromRemote result: " + result);

				if (result == 0) {
					JSONObject data = json.getJSONObject("data");
					if (data != null) {

						Log.d(TAG, "getUserInfoFromRemote data: " + data.toString());

						// Every key is optional: a missing number falls back to 0 and a missing
						// string to "", and those defaults are written into mUser, overwriting
						// what was cached.
						int totalIntegral = 0;
						if (data.has("totalIntegral")) {
							totalIntegral = data.getInt("totalIntegral");
						}


						int integralHistTotal = 0;
						if (data.has("integralHistTotal")) {
							integralHistTotal = data.getInt("integralHistTotal");
						}

						int totalExperience = 0;
						if (data.has("totalExperience")) {
							totalExperience = data.getInt("totalExperience");
						}
						
						int completedTaskNum = 0;
						if (data.has("completedTaskNum")) {
							completedTaskNum = data.getInt("completedTaskNum");
						}
						
						int myTaskNum = 0;
						if (data.has("myTaskNum")) {
							myTaskNum = data.getInt("myTaskNum");
						}
						
						int userIndex = 0;
						if (data.has("userIndex")) {
							userIndex = data.getInt("userIndex");
						}
						
						int bigRank = 0;
						if (data.has("bigRank")) {
							bigRank = data.getInt("bigRank");
						}
						
						int smallRank = 0;
						if (data.has("smallRank")) {
							smallRank = data.getInt("smallRank");
						}
						
						String bigRankName = "";
						if (data.has("bigRankName")) {
							bigRankName = data.getString("bigRankName");
						}
						
						String smallRankName = "";
						if (data.has("smallRankName")) {
							smallRankName = data.getString("smallRankName");
						}
						
						int creditVerifyStatus = 0;
						if (data.has("creditVerifyStatus")) {
							creditVerifyStatus = data.getInt("creditVerifyStatus");
						}
						
						String uin = "";
						if (data.has("uin")) {
							uin = data.getString("uin");
						}
						
						if (data.has("userName")) {
							data.getString("userName");
						}
						
						if (data.has("avatar")) {
							data.getString("avatar");
						}
						
						
						// These setters run on the background thread; the main thread redraws from
						// the same object in onPostExecute.
						mUser.setUin(uin);
						mUser.setIntegral(totalIntegral);
						mUser.setIntegralHistTotal(integralHistTotal);
						mUser.setExperience(totalExperience);						
						mUser.setCaseNum(completedTaskNum);
						mUser.setTaskNum(myTaskNum);
						
						// Index 0 is displayed as "100+"; any other value is shown as its number,
						// e.g. 37 becomes "37".
						if (userIndex == 0) {
							mUser.setUserIndex("100+");
						} else {
							mUser.setUserIndex(String.valueOf(userIndex));	
						}
						
						mUser.setBigRank(bigRank);
						mUser.setSmallRank(smallRank);
						mUser.setBigRankName(bigRankName);
						mUser.setSmallRankName(smallRankName);
						mUser.setCreditVerifyStatus(creditVerifyStatus);

					}
				}
				// true covers both an applied data block and a non-zero result code; only an
				// exception, such as a null response or a missing "result" key, yields false.
				return true;
			} catch(Exception e) {
				Log.e(TAG, "getUserInfoFromRemote error: " + e.toString());
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On false the screen keeps whatever was last drawn.
			if (result) {
				
				updateUserInfoUI(mUser);
				Log.d(TAG, "get user info success");
			}
		}

	}	

	/**
	 * Copies the given user's display fields into the views; the parameter shadows the field, and
	 * the views and options must already be assigned by onDoCreateView or this throws.
	 */
	public void updateUserInfoUI(TestUser mUser) {
		mUserName.setText(mUser.getNick());
		mIntegral.setText(String.valueOf(mUser.getIntegral()));
		mExperience.setText(String.valueOf(mUser.getExperience()));
		// The count shown is taskNum, which the refresh fills from myTaskNum.
		mTaskOver.setText(String.valueOf(mUser.getTaskNum()));
		mUserIndex.setText(mUser.getUserIndex());
		// Big and small rank names are joined with no separator; when both are absent from the
		// response the label is empty.
		mRank.setText(mUser.getBigRankName() + mUser.getSmallRankName());
		// Only status 2 counts as verified; 0, the default when the key is missing, and any other
		// value show the unverified text.
		if (mUser.getCreditVerifyStatus() == 2) {
			mCreditStatus.setText("已实名认证");
		} else {
			mCreditStatus.setText("未实名认证");
		}

		//渲染用户头像
		ImageLoader.getInstance().displayImage(mUser.getAvatar(), mUserAvatar, options);
	}

}
