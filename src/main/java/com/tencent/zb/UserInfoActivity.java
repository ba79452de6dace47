/*
 * Shows and edits the signed-in user's profile. The nick and avatar come from the "zb"
 * preferences. Phone, address, real name, ID card and, for type 1, RTX each have a read-only view
 * layout and an edit layout. onCreate binds every widget and loads the stored user object. It then
 * starts SyncChangeViewStatus with the status extra (0 when absent) to pick the layout and fill it
 * from the server. Confirm runs SyncPostUserInfo, which submits edits or switches to edit mode,
 * and cancel goes back. The helper tasks read and write the package-private fields here, so those
 * fields are their shared state.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.models.Profile;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.widget.ProgressDialog;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "UserInfoActivity";

	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Edit fields read by SyncPostUserInfo and filled by SyncChangeViewStatus; the matching
	 * TextViews below show the same values in view mode.
	 */
	EditText mRealName, mPhone, mAddress, mRTX, mIdCard;
	private LinearLayout mUserRTXLayout;
	LinearLayout mUserRealNameViewLayout, mUserRealNameEditLayout;
	LinearLayout mUserPhoneEditLayout, mUserPhoneViewLayout, mUserAddressViewLayout;
	LinearLayout mUserAddressEditLayout, mUserRTXViewLayout, mUserRTXEditLayout;
	TextView mPhoneView, mAddressView, mRealNameView, mRTXView;
	LinearLayout mUserIdCardViewLayout, mUserIdCardEditLayout;
	TextView mIdCardView;
	/**
	 * Profile shared by all three tasks; it is created in onCreate before the first task starts,
	 * so the tasks can write into it.
	 */
	Profile profile;
	/**
	 * Selects whether the RTX field is used: 1 enables it, and any other value leaves it out of
	 * display, posting and saving.
	 */
	int mInternalExternalType;
	private DisplayImageOptions options;
	TestUser mUser;

	TextView mCancel;
	/**
	 * Its text doubles as the mode flag: the edit-mode label makes SyncPostUserInfo submit instead
	 * of switching modes.
	 */
	TextView mConfirm;
	Activity mActivity;

	/**
	 * The "zb" preferences file; SyncChangeViewStatus also reassigns it on its background thread.
	 */
	SharedPreferences mShared;
	private TextView mNickName;
	private ProgressDialog mLoadingDialog;
	/**
	 * Initial mode read from the launch extras; it stays 0 (view) unless the caller passes another
	 * value.
	 */
	private int status = 0;

	@SuppressLint("NewApi")
	public void changeViewStatus(int status) {
		Log.d(TAG, "change view status, status will change to is:" + status);
		UserInfoActivity$SyncUpdateUserInfoFromServer task = new UserInfoActivity$SyncUpdateUserInfoFromServer(this);
		task.execute();
		// Every task in this class is handed to taskSetTimeout with the same 60 * 1000 value.
		taskSetTimeout(mActivity, task, 60 * 1000);
		Log.d(TAG, "get user info success");
		if(status == 0) {
			mConfirm.setText("编辑");
			mCancel.setText("返回");
			mUserAddressViewLayout.setVisibility(View.VISIBLE);
			mUserPhoneViewLayout.setVisibility(View.VISIBLE);
			mUserRTXViewLayout.setVisibility(View.VISIBLE);
			mUserIdCardViewLayout.setVisibility(View.VISIBLE);
			mUserAddressEditLayout.setVisibility(View.GONE);
			mUserPhoneEditLayout.setVisibility(View.GONE);
			mUserRTXEditLayout.setVisibility(View.GONE);
			mUserIdCardEditLayout.setVisibility(View.GONE);			
		} else {
			mConfirm.setText("完成");
			mCancel.setText("取消");
			mUserAddressViewLayout.setVisibility(View.GONE);
			mUserPhoneViewLayout.setVisibility(View.GONE);
			mUserRTXViewLayout.setVisibility(View.GONE);
			mUserIdCardViewLayout.setVisibility(View.GONE);
			mUserAddressEditLayout.setVisibility(View.VISIBLE);
			mUserPhoneEditLayout.setVisibility(View.VISIBLE);
			mUserRTXEditLayout.setVisibility(View.VISIBLE);
			mUserIdCardEditLayout.setVisibility(View.VISIBLE);
			if(mInternalExternalType == 1) {
				mRTX.requestFocus();
				mRTX.setSelection(mRTX.getText().length());
			} else {
				mRealName.requestFocus();
				mRealName.setSelection(mRealName.getText().length());
			}
		}
		Log.d(TAG, "change view status success!");
	}

	@Override
	public void onClick(View view) {
		// Confirm always starts a post task; the task decides from the button label whether to
		// submit or to enter edit mode.
		switch (view.getId()) {
		case R.id.confirm:
			Log.d(TAG, "confirm status is:" + mConfirm.getVisibility());
			Log.d(TAG, "view visible value is:" + View.VISIBLE);
			UserInfoActivity$SyncPostUserInfo task = new UserInfoActivity$SyncPostUserInfo(this);
			task.execute();
			taskSetTimeout(mActivity, task, 60 * 1000);
			break;
		case R.id.cancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "on create");
		mActivity = this;
		setContentView(R.layout.activity_userinfo);

		// Reads the nick and avatar stored in the "zb" preferences; missing values give empty
		// strings.
		mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
		String avatar = mShared.getString("avatar", "");
		String nickStr = mShared.getString("nick", "");
		mNickName = (TextView)findViewById(R.id.user_nick);
		mNickName.setText(nickStr);
		mUserRealNameViewLayout = (LinearLayout)findViewById(R.id.user_realname_view_layout);
		mUserRealNameEditLayout = (LinearLayout)findViewById(R.id.user_realname_layout);
		mRealName = (EditText)findViewById(R.id.user_realname);
		mRealNameView = (TextView)findViewById(R.id.user_realname_view);
		mUserPhoneViewLayout = (LinearLayout)findViewById(R.id.user_phone_view_layout);
		mUserPhoneEditLayout = (LinearLayout)findViewById(R.id.user_phone_layout);
		mPhoneView = (TextView)findViewById(R.id.user_phone_view);
		mAddressView = (TextView)findViewById(R.id.user_address_view);
		mUserAddressViewLayout = (LinearLayout)findViewById(R.id.user_address_view_layout);
		mUserAddressEditLayout = (LinearLayout)findViewById(R.id.user_address_layout);
		mPhone = (EditText)findViewById(R.id.user_phone);
		mAddress = (EditText)findViewById(R.id.user_address);
		mUserRTXLayout = (LinearLayout)findViewById(R.id.user_rtx_layout);
		mUserRTXViewLayout = (LinearLayout)findViewById(R.id.user_rtx_view_layout);
		mUserRTXEditLayout = (LinearLayout)findViewById(R.id.user_rtx_edit_layout);
		mRTXView = (TextView)findViewById(R.id.user_rtx_view);
		mRTX = (EditText)findViewById(R.id.user_rtx);
		mIdCardView = (TextView)findViewById(R.id.user_idcard_view);
		mIdCard= (EditText)findViewById(R.id.user_idcard);
		mUserIdCardViewLayout = (LinearLayout)findViewById(R.id.user_idcard_view_layout);
		mUserIdCardEditLayout = (LinearLayout)findViewById(R.id.user_idcard_edit_layout);
		// Fixed at 2 here, so the else branch runs and the RTX block is hidden; the tasks also
		// skip reading and saving rtx.
		mInternalExternalType = 2;
		if(mInternalExternalType == 1) {
			mUserRTXLayout.setVisibility(View.VISIBLE);
		} else {
			mUserRTXLayout.setVisibility(View.GONE);
		}

		Bundle extra = getIntent().getExtras();

		Log.d(TAG, "get user from share");
		// Loads the stored TestUser under "mUser"; every profile request in the tasks receives it.
		mUser = (TestUser) new SharedPreferencesUtils(mActivity, "zb").getObject("mUser", null);

		mCancel = (TextView)findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mConfirm = (TextView)findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		//设置界面可以滑动返回
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.a(true);
		mSwipeBackLayout.b(250);
		mSwipeBackLayout.a(1);

		// The avatar uses the empty-view drawable while loading, for an empty URI and on failure,
		// and is cached in memory and on disk with RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_emptyview)
		.showImageForEmptyUri(R.drawable.bg_emptyview)
		.showImageOnFail(R.drawable.bg_emptyview)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(avatar, (ImageView)findViewById(R.id.user_avatar), options);

		// Created before the task below, which fills it from the server.
		profile = new Profile();

		if(extra != null) {
			status = extra.getInt("status", 0);
		}
		// Creating the task switches the layouts immediately; execute then shows progress and
		// fetches the profile.
		UserInfoActivity$SyncChangeViewStatus task = new UserInfoActivity$SyncChangeViewStatus(this, status);
		task.execute();
		taskSetTimeout(mActivity, task, 60 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on destroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "on pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		// Closes a progress dialog that is still showing when the activity resumes, then checks
		// the network.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
			closeProgress(true);
		}
		DeviceUtil.checkNetwork(mActivity);

	}
}
