/*
 * Shows the signed-in user's profile (phone, address, real name, ID card) in a read-only view mode
 * or an edit mode, switching between paired view and edit layouts. onCreate binds the views, loads
 * the avatar, reads the "status" extra and starts ChangeViewStatus. That task switches the layouts
 * at construction, fetches the profile in the background, fills both the edit fields and the
 * read-only labels, and caches the profile under "mPorfile" in the "zb" preferences. The confirm
 * button starts UpdateUserInfo, which picks its action from the button's current label: "完成"
 * submits the edits and then returns to view mode, any other label switches to edit mode. All
 * tasks share the single profile field, and each is passed to taskSetTimeout with 60000.
 */
package com.tencent.zb.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.Profile;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.ProfileHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "UserInfoActivity";
	/**
	 * Mode taken from the intent extra "status" in onCreate; ChangeViewStatus treats 0 as view
	 * mode and any other value as edit mode.
	 */
	public int status = 0;

	public EditText mPhone;
	public EditText mAddress;
	public EditText mRealName;
	public EditText mIdCard;

	public TextView mPhoneView;
	public TextView mAddressView;
	public TextView mRealNameView;
	public TextView mIdCardView;
	
	/**
	 * Avatar display options built once in onCreate and reused for the single avatar request.
	 */
	public DisplayImageOptions options;
	/**
	 * Shared by every task: doInBackground methods write it off the UI thread and onPostExecute
	 * methods read it back, so it must exist before any task starts.
	 */
	public Profile profile;
	public LinearLayout mUserAddressViewLayout;
	public LinearLayout mUserAddressEditLayout;

	public LinearLayout mUserPhoneViewLayout;
	public LinearLayout mUserPhoneEditLayout;
	public LinearLayout mUserIdCardViewLayout;
	public LinearLayout mUserIdCardEditLayout;

	public LinearLayout mUserRealNameViewLayout;
	public LinearLayout mUserRealNameEditLayout;

	public Activity mActivity;
	public TestUser mUser;
	public TextView mConfirm;
	public TextView mCancel;

	public TextView mCreditStatus;
	public TextView mNickName;
	public SwipeBackLayout mSwipeBackLayout;
	
	/**
	 * Compares status with View.VISIBLE, which is 0, so it uses the same numbering as
	 * ChangeViewStatus; unlike that task it leaves the real-name layouts untouched and does not
	 * fill any fields.
	 */
	@SuppressLint("NewApi")
	public void changeViewStatus(int status) {
		Log.d(TAG, "change view status, status will change to is:" + status);
		// execute returns at once, so the layout switch below runs before the profile fetch has
		// finished.
		AsyncTask<Void, Void, Boolean> task = new GetUserInfoFromServer().execute();
		taskSetTimeout(mActivity, task, 60000);
		Log.d(TAG, "get user info success");
		if (View.VISIBLE == status) {
			mConfirm.setText("编辑");
			mCancel.setText("返回");
			mUserAddressViewLayout.setVisibility(View.VISIBLE);
			mUserPhoneViewLayout.setVisibility(View.VISIBLE);
			mUserIdCardViewLayout.setVisibility(View.VISIBLE);

			mUserAddressEditLayout.setVisibility(View.GONE);
			mUserPhoneEditLayout.setVisibility(View.GONE);
			mUserIdCardEditLayout.setVisibility(View.GONE);
		} else {
			mConfirm.setText("完成");
			mCancel.setText("取消");
			mUserAddressViewLayout.setVisibility(View.GONE);
			mUserPhoneViewLayout.setVisibility(View.GONE);
			mUserIdCardViewLayout.setVisibility(View.GONE);

			mUserAddressEditLayout.setVisibility(View.VISIBLE);
			mUserPhoneEditLayout.setVisibility(View.VISIBLE);
			mUserIdCardEditLayout.setVisibility(View.VISIBLE);

			// Puts the cursor after the last character of the real-name field so typing appends.
			mRealName.requestFocus();
			mRealName.setSelection(mRealName.getText().length());
		
		}
		Log.d(TAG, "change view status success!");
	}

	@Override
	public void onClick(View view) {
		// Confirm hands off to UpdateUserInfo, whose action depends on the confirm label; cancel
		// leaves the screen in either mode, dropping unsaved edits.
		int id = view.getId();
		switch (id) {
		case R.id.user_info_confirm:
			Log.d(TAG, "view visible value is:" + View.VISIBLE);
			AsyncTask<Void, Void, Boolean> task = new UpdateUserInfo()
					.execute();
			taskSetTimeout(mActivity, task, 60000);
			break;
		case R.id.user_info_cancle:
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
		setContentView(R.layout.user_info);
		Bundle bundle = getIntent().getExtras();
		mUser = UserUtil.getUser(UserInfoActivity.this);
		
		String mQQAvatar = mUser.getAvatar();
		String nickName = mUser.getNick();
		
		mNickName = (TextView) findViewById(R.id.user_nickname_data);
		mNickName.setText(nickName);

		mUserRealNameViewLayout = (LinearLayout) findViewById(R.id.user_realName_view_layout);
		mUserRealNameEditLayout = (LinearLayout) findViewById(R.id.user_realName_edit_layout);
		mRealName = (EditText) findViewById(R.id.user_realName_data);
		mRealNameView = (TextView) findViewById(R.id.user_realName_data_view);

		mUserPhoneViewLayout = (LinearLayout) findViewById(R.id.user_phone_view_layout);
		mUserPhoneEditLayout = (LinearLayout) findViewById(R.id.user_phone_edit_layout);
		mPhoneView = (TextView) findViewById(R.id.user_phone_data_view);

		mAddressView = (TextView) findViewById(R.id.user_addr_data_view);
		mUserAddressViewLayout = (LinearLayout) findViewById(R.id.user_address_view_layout);
		mUserAddressEditLayout = (LinearLayout) findViewById(R.id.user_address_edit_layout);
		mPhone = (EditText) findViewById(R.id.user_phone_data);

		mAddress = (EditText) findViewById(R.id.user_addr_data);
		mIdCardView = (TextView) findViewById(R.id.user_idcard_data_view);
		mIdCard = (EditText) findViewById(R.id.user_idcard_data);
		mUserIdCardViewLayout = (LinearLayout) findViewById(R.id.user_idcard_view_layout);
		mUserIdCardEditLayout = (LinearLayout) findViewById(R.id.user_idcard_edit_layout);
		
		mCreditStatus = (TextView) findViewById(R.id.credit_status_val);
		// Only a verify status of 2 shows as verified; every other value shows as unverified.
		if (mUser.getCreditVerifyStatus() == 2) {
			mCreditStatus.setText("已实名认证");
		} else {
			mCreditStatus.setText("未实名认证");
		}
		mCancel = (TextView) findViewById(R.id.user_info_cancle);
		mCancel.setOnClickListener(this);
		mConfirm = (TextView) findViewById(R.id.user_info_confirm);
		mConfirm.setOnClickListener(this);

		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEnableGesture(true);
		mSwipeBackLayout.setEdgeSize(250);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		// The loading drawable covers loading, an empty avatar URI and a failed load; RGB_565
		// stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageOnLoading(R.drawable.loading);
		optionsBuilder.showImageForEmptyUri(R.drawable.loading);
		optionsBuilder.showImageOnFail(R.drawable.loading);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		options = optionsBuilder.build();
		ImageLoader.getInstance().displayImage(mQQAvatar,
				(ImageView) findViewById(R.id.user_avatar), options);
		// Created before the first task runs, because the tasks write into it.
		profile = new Profile();
		if (bundle != null) {
			// Without extras, or without this key, status stays 0 and the screen opens in view
			// mode.
			status = bundle.getInt("status", 0);
		}

		AsyncTask<Void, Void, Boolean> changeViewTask = new ChangeViewStatus(
				status).execute();
		taskSetTimeout(mActivity, changeViewTask, 60000);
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
		// Runs on every return to the foreground, not only on the first start.
		DeviceUtil.checkNetwork(mActivity);
	}

	
	

	/**
	 * Fetches the profile into the shared field and caches it on success, without touching any
	 * view.
	 */
	public class GetUserInfoFromServer extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "GetUserInfoFromServer start");
			try {
				// 调用http接口
				JSONObject jsonsResult = ProfileHttpRequest
						.getProfileFromRemote(mUser);
				// 解析数据
				int result = jsonsResult.getInt("result");
				Log.d(TAG, "getProfileFromRemote result: " + result);
				// A result of 0 counts as success even when "data" is empty; the profile then
				// keeps its previous values.
				if (result == 0) {
					JSONArray Array = jsonsResult.getJSONArray("data");
					if (Array.length() > 0) {
						// Only the first entry of "data" is used; missing keys become empty
						// strings.
						JSONObject jsonObject = Array.getJSONObject(0);
						String phoneNo = jsonObject.optString("phoneNo", "");
						String address = jsonObject.optString("address", "");
						String realName = jsonObject.optString("realName", "");
						String idCard = jsonObject.optString("idCard", "");
						String uin = jsonObject.optString("uin", "");
						jsonObject.optString("nickName", "");
						profile.setPhoneNo(phoneNo);
						profile.setAddress(address);
						profile.setRealName(realName);
						profile.setIdCard(idCard);
						// uin is stored here, while ChangeViewStatus leaves it as it was.
						profile.setUin(uin);
					}
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "getProfileFromRemote error: " + e.toString());
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				new SharedPreferencesUtils(mActivity, "zb").setObject("mPorfile",profile);
				Log.d(TAG, "get user info success");
			}
			// The progress indicator is closed on both success and failure.
			closeProgress();
		}
	}
	
	/**
	 * Switches the layouts and then refreshes every profile field from the server.
	 */
	public class ChangeViewStatus extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Shadows the activity's status field, so the mode used here is the constructor argument,
		 * not the intent extra.
		 */
		public int status = 0;
		public String updateMsg = "";
		/**
		 * The constructor runs on the caller's thread, which is the UI thread from onCreate and
		 * from UpdateUserInfo.onPostExecute, so the layouts change before the background fetch
		 * starts.
		 */
		public ChangeViewStatus(int viewStatus) {
			this.status = viewStatus;
			// 0 selects view mode; any other value, for example 1, selects edit mode and focuses
			// the real-name field.
			if (status == 0) {
				mConfirm.setText("编辑");
				mCancel.setText("返回");
				mUserAddressViewLayout.setVisibility(View.VISIBLE);
				mUserPhoneViewLayout.setVisibility(View.VISIBLE);
				mUserRealNameViewLayout.setVisibility(View.VISIBLE);
				mUserIdCardViewLayout.setVisibility(View.VISIBLE);
				mUserAddressEditLayout.setVisibility(View.GONE);
				mUserPhoneEditLayout.setVisibility(View.GONE);
				mUserRealNameEditLayout.setVisibility(View.GONE);
				mUserIdCardEditLayout.setVisibility(View.GONE);
			} else {
				mConfirm.setText("完成");
				mCancel.setText("取消");
				mUserAddressViewLayout.setVisibility(View.GONE);
				mUserPhoneViewLayout.setVisibility(View.GONE);
				mUserRealNameViewLayout.setVisibility(View.GONE);
				mUserIdCardViewLayout.setVisibility(View.GONE);

				mUserAddressEditLayout.setVisibility(View.VISIBLE);
				mUserPhoneEditLayout.setVisibility(View.VISIBLE);
				mUserRealNameEditLayout.setVisibility(View.VISIBLE);
				mUserIdCardEditLayout.setVisibility(View.VISIBLE);

				mRealName.requestFocus();
				mRealName.setSelection(mRealName.getText().length());
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "ChangeViewStatus start");
			try {
				// 调用http接口
				JSONObject jsonsResult = ProfileHttpRequest
						.getProfileFromRemote(mUser);
				// 解析数据
				int result = jsonsResult.optInt("result");
				updateMsg = jsonsResult.optString("msg", "");
				Log.d(TAG, "getProfileFromRemote result: " + result);
				if (result == 0) {
					// getJSONArray throws when "data" is missing, which ends in false.
					JSONArray Array = jsonsResult.getJSONArray("data");
					if (Array.length() > 0) {
						JSONObject jsonObject = Array.getJSONObject(0);
						String phoneNo = jsonObject.optString("phoneNo", "");
						String address = jsonObject.optString("address", "");
						String realName = jsonObject.optString("realName", "");
						String idCard = jsonObject.optString("idCard", "");
						profile.setPhoneNo(phoneNo);
						profile.setAddress(address);
						profile.setRealName(realName);
						profile.setIdCard(idCard);
					}
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "getProfileFromRemote error: " + e.toString());
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d(TAG, "change view status, status will change to is:" + status);
			// 显示最新信息
			mPhone.setText(profile.getPhoneNo() != null ?
					String.valueOf(profile.getPhoneNo()) : "");
			mAddress.setText(profile.getAddress() != null ?
					profile.getAddress() : "");
			mRealName.setText(profile.getRealName() != null ?
					profile.getRealName() : "");
			mIdCard.setText(profile.getIdCard() != null ?
					profile.getIdCard() : "");

			mPhoneView.setText(profile.getPhoneNo() != null ?
					String.valueOf(profile.getPhoneNo()) : "");
			mAddressView.setText(profile.getAddress() != null ?
					profile.getAddress() : "");
			mRealNameView.setText(profile.getRealName() != null ?
					profile.getRealName() : "");
			mIdCardView.setText(profile.getIdCard() != null ?
					profile.getIdCard() : "");

			// 将用户数据Profile保存在本地
			if (result) {
				new SharedPreferencesUtils(mActivity, "zb").setObject("mPorfile", profile);
				// Focus is restored only for status 1; other edit-mode values got focus only in
				// the constructor, before setText replaced the text.
				if(status == 1){
					mRealName.requestFocus();
					mRealName.setSelection(mRealName.getText().length());
				}
			} else {
				// No dialog is shown once the activity is finishing, because it would have no live
				// window to attach to.
				if(!mActivity.isFinishing()){
					new AlertDialog.Builder(mActivity)
					.setTitle("修改个人信息")
					.setMessage("获取个人信息错误！" + updateMsg)
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.create().show();
				}
			}
			closeProgress();
		}
	}

	/**
	 * Submits the edited profile, or only switches to edit mode, depending on the confirm label.
	 */
	public class UpdateUserInfo extends AsyncTask<Void, Void, Boolean> {
		public String updateUserInfoMsg = "";
		private CharSequence confirmText;
		private String phoneText;
		private String addressText;
		private String realNameText;
		private String idCardText;
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Texts are copied here on the UI thread so that doInBackground never reads views.
			confirmText = mConfirm.getText();
			phoneText = mPhone.getText().toString();
			addressText = mAddress.getText().toString();
			realNameText = mRealName.getText().toString();
			idCardText = mIdCard.getText().toString();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "UpdateUserInfo start");
			try {
				Log.d(TAG, "confirm text is:" + confirmText);
				// The label is "完成" only in edit mode; in view mode the else branch returns true
				// so that onPostExecute opens edit mode.
				if ("完成".equals(confirmText)) {
					String phoneNo = phoneText
							.trim();
					String address = addressText
							.trim();
					String realName = realNameText
							.trim();
					String idCard = idCardText.trim();
					
					Log.d(TAG, "phone no is empty:" + phoneNo.isEmpty());
					Log.d(TAG, "address is empty:" + address.isEmpty());
					Log.d(TAG, "realName is empty:" + realName.isEmpty());
					Log.d(TAG, "idCard is empty:" + idCard.isEmpty());
					// The shared profile takes the edited values before the request, so it holds
					// them even if the submit fails.
					profile.setPhoneNo(phoneNo);
					profile.setAddress(address);
					profile.setRealName(realName);
					profile.setIdCard(idCard);
					
					// 调用http接口更新用户数据
					JSONObject jsonsResult = ProfileHttpRequest
							.addProfileFromRemote(mUser, profile);
					
					// 解析结果
					int result = jsonsResult.optInt("result");
					updateUserInfoMsg = jsonsResult.optString("msg");
					Log.d(TAG, "postUserInfoFromRemote result: " + result);

					// 检查提交结果
					if (result == 0) {
						Log.d(TAG, "UpdateUserInfo success");
						return true;
					}
				} else {
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "UpdateUserInfo content is unknow", e);
				// On any exception the server message is replaced with a local failure text for
				// the dialog.
				updateUserInfoMsg = "修复个人信息失败！";
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "confirm text is:" + mConfirm.getText());
				// The label is checked again on the UI thread; nothing changes it while the task
				// runs, so it matches the value read in onPreExecute.
				if ("完成".equals(mConfirm.getText())) {
					if(!mActivity.isFinishing()){
						new AlertDialog.Builder(mActivity)
						.setTitle("修改个人信息")
						.setMessage("修改个人信息成功！")
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								})
						.create().show();
					}
					// These values come from the trimmed strings set in doInBackground, so
					// String.valueOf writes them back unchanged.
					mPhone.setText(String.valueOf(profile.getPhoneNo()));
					mAddress.setText(profile.getAddress());
					mRealName.setText(String.valueOf(profile.getRealName()));
					mIdCard.setText(String.valueOf(profile.getIdCard()));
					mPhoneView.setText(String.valueOf(profile.getPhoneNo()));
					mAddressView.setText(profile.getAddress());
					mRealNameView.setText(String.valueOf(profile.getRealName()));
					mIdCardView.setText(String.valueOf(profile.getIdCard()));
					// 将用户数据Profile保存在本地
					new SharedPreferencesUtils(mActivity, "zb").setObject("mPorfile", profile);

					Log.d(TAG, "post user info success");
					// Mode 0 returns to view mode and fetches again, so the profile and fields
					// then match what the server stores.
					AsyncTask<Void, Void, Boolean> task = new ChangeViewStatus(
							0).execute();
					taskSetTimeout(mActivity, task, 60000);
				} else {
					
					// Reached from view mode: mode 1 shows the edit layouts and reloads the fields
					// from the server.
					AsyncTask<Void, Void, Boolean> task = new ChangeViewStatus(
							1).execute();
					taskSetTimeout(mActivity, task, 60000);
				}
			} else {
				if(!mActivity.isFinishing()){
					new AlertDialog.Builder(mActivity)
					.setTitle("修改个人信息")
					.setMessage("修改个人信息失败！" + updateUserInfoMsg)
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.create().show();
				}
			}
			// Closes this task's progress indicator; any follow-up ChangeViewStatus manages its
			// own.
			closeProgress();
		}
	}
}
