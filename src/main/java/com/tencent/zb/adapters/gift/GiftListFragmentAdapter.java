/*
 * Shows a list of gifts with a name, a points cost and an image per row, and runs the redeem flow
 * when a row's button is tapped. A tap compares the user's points with the gift's cost. If the
 * user has enough, SyncExchangeConfirm loads the profile in the background and then shows either a
 * confirmation form or a prompt that sends the user to UserInfoActivity. Confirming the form
 * starts SyncExchangeGiftComfirm, which posts the exchange; on success it offers a share popup
 * whose buttons go to itemsOnClick. All tasks share one progress dialog through showProgress and
 * closeProgress, and they read mShared and mTencent, which getView assigns, so a row must be bound
 * before any task runs.
 */
package com.tencent.zb.adapters.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.BaseUiListener;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.activity.user.UserInfoActivity;
import com.tencent.zb.models.Gift;
import com.tencent.zb.models.Profile;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GiftHttpRequest;
import com.tencent.zb.utils.http.ProfileHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;
import com.tencent.zb.widget.SharePopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListFragmentAdapter extends BaseAdapter {

	public static final String TAG = "GiftAdapter";

	/**
	 * Stays null until setGifts is called; getCount then reports 0, so the list asks for no rows.
	 */
	public List<Gift> mGifts;
	public Activity mActivity;
	public TestUser mUser;
	public ProgressDialog mLoadingDialog;
	/**
	 * Static, so every adapter instance shares it. getView reassigns it from the application on
	 * each bind, and the share handlers in itemsOnClick read it.
	 */
	public static Tencent mTencent;
	/**
	 * Set in getView from the "zb" preferences file in private mode (0). The tasks read it for the
	 * last saved profile fields and write the hasExchanged flag to it.
	 */
	public SharedPreferences mShared;

	public GiftListFragmentAdapter(Activity activity, TestUser user) {
		this.mActivity = activity;
		this.mUser = user;
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden. Each task's
	 * onPostExecute calls it.
	 */
	public void closeProgress() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public int getCount() {
		return (mGifts != null) ? mGifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id identifies a row only until setGifts swaps
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// View-holder pattern: child views are looked up once per inflated row and cached in the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.gift_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.gift_name);
			holder.integration = (TextView) convertView
					.findViewById(R.id.gift_integration);
			holder.integrationDes = (TextView) convertView
					.findViewById(R.id.gift_integration_des);
			holder.imgSrc = (ImageView) convertView
					.findViewById(R.id.gift_image);
			holder.exchangeBtn = (Button) convertView
					.findViewById(R.id.gift_exchange_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mTencent = ((TestApplication) mActivity.getApplication()).getTencent();

		final Gift gift = (Gift) getItem(position);

		holder.name.setText(gift.getName());
		holder.integration.setText(String.valueOf(gift.getIntegration()));
		Log.d(TAG, "gift name:" + gift.getName());

		mShared = mActivity.getSharedPreferences("zb", 0);

		// Rebuilt on every bind and stored in the options field. The loading drawable is used
		// while loading, for an empty URL and on failure. RGB_565 stores 2 bytes per pixel instead
		// of 4 for ARGB_8888.
		DisplayImageOptions.Builder obuilder = new DisplayImageOptions.Builder();
		obuilder.showImageOnLoading(R.drawable.loading);
		obuilder.showImageForEmptyUri(R.drawable.loading);
		obuilder.showImageOnFail(R.drawable.loading);
		obuilder.cacheInMemory(true);
		obuilder.cacheOnDisk(true);
		obuilder.considerExifParams(true);
		obuilder.bitmapConfig(Bitmap.Config.RGB_565);
		options = obuilder.build();

		String imgUrl = gift.getImgSrc();
		ImageLoader.getInstance().displayImage(imgUrl, holder.imgSrc, options);

		// The listener is replaced on every bind, so a recycled row's button always acts on the
		// gift now shown in it.
		holder.exchangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user's points are kept as a string and parsed here. Example: with points
				// "80" and a gift costing 100, 80 < 100 shows the not-enough-points dialog. With
				// exactly 100 the check fails and the exchange proceeds.
				int integration = Integer.valueOf(mUser.getIntegral());

				if (integration < gift.getIntegration()) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
					dialogBuilder
							.setTitle("兑换提示")
							.setMessage(
									"亲，您的积分不够，当前积分："
											+ mUser.getIntegral())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Log.d(TAG,
													"integral : "
															+ mUser.getIntegral());
										}
									}).create().show();
				}else {
					// A new task is built per click because an AsyncTask instance can be executed
					// only once.
					new SyncExchangeConfirm(gift).execute();
				}
			}
		});

		return convertView;
	}

	/**
	 * Stores the list reference only; the list redraws with the new data after
	 * notifyDataSetChanged is called.
	 */
	public void setGifts(List<Gift> gifts) {
		this.mGifts = gifts;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView integration;
		public TextView integrationDes;
		public ImageView imgSrc;
		public Button exchangeBtn;
	}

	/**
	 * Overwritten in getView before each displayImage call.
	 */
	public DisplayImageOptions options;

	/**-------------- Gift Exchange------------------*/

	public void showProgress() {
		// Created lazily and then reused by every task, so at most one progress dialog exists per
		// adapter. Showing is skipped while the activity is finishing, so no window is attached to
		// an activity that is going away.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		if (!mActivity.isFinishing()) {
			mLoadingDialog.show();
		}
	}

	/* 兑换前判断用户信息完整性 */
	public class SyncExchangeConfirm extends AsyncTask<Void, Void, Boolean> {
		/**
		 * profile starts empty and is filled in doInBackground. AsyncTask runs onPostExecute on
		 * the UI thread after doInBackground returns, so it reads the finished object.
		 */
		public Gift gift;
		public Profile profile;
		public String exchangeMsg = "";


		public SyncExchangeConfirm(Gift g) {
			gift = g;
			profile = new Profile();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			Log.d(TAG, "Sync gift exchange confirm start, gift info: "
					+ gift.toString());
			try {
				/* 先从服务器端拿到用户的资料 */
				JSONObject resultJson = ProfileHttpRequest.getProfileFromRemote(mUser);
				Log.d(TAG, "get profile from server result :"
						+ resultJson.toString());
				// optInt yields 0 when "result" is absent, so a response without that key counts
				// as success.
				if (resultJson.optInt("result") == 0) {
					JSONArray ary = resultJson.getJSONArray("data");
					// An empty data array still returns true, and the profile keeps the values it
					// was constructed with.
					if(ary.length() > 0){
						JSONObject data = ary.getJSONObject(0);
						// getString and getInt throw when a key is missing. The catch below turns
						// that into false, which leads to the incomplete-profile prompt.
						String uin = data.getString("uin");
						String nickName = data.getString("nickName");
						String phoneNo = data.getString("phoneNo");
						String addr = data.getString("address");
						String realName = data.getString("realName");
						String idCard = data.getString("idCard");
						int creditStatus = data.getInt("creditVerifyStatus");
						int times = data.getInt("creditVerifyTimes");
						profile.setPhoneNo(phoneNo);
						profile.setAddress(addr);
						profile.setRealName(realName);
						profile.setNickName(nickName);
						profile.setUin(uin);
						profile.setIdCard(idCard);
						profile.setCreditVerifyStatus(creditStatus);
						profile.setCreditVerifyTimes(times);
					}
					return true;
				} else {
					exchangeMsg = resultJson.optString("msg");
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Sync gift exchange response is unknow", e);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// No dialog is built for an activity that is already finishing.
			if (mActivity.isFinishing()) {
				return;
			}
			
			// needCheckCredit 0 goes straight to the form. Value 1 goes to the form only when
			// creditVerifyStatus is 2; for example, status 1 falls to the else branch. Any other
			// needCheckCredit value, or a failed fetch, also falls to the else branch.
			if (result
					&& (gift.getNeedCheckCredit() == 0 || (gift.getNeedCheckCredit() == 1 && profile
							.getCreditVerifyStatus() == 2))) {
				LinearLayout view = (LinearLayout) View.inflate(mActivity, R.layout.gift_confirm, null);
				TextView inter = (TextView) view.findViewById(R.id.gift_confirm_integral_data);
				inter.setText(String.valueOf(gift.getIntegration()) + "积分");
				TextView giftN = (TextView) view.findViewById(R.id.gift_confirm_name_data);
				giftN.setText(gift.getName());
				LinearLayout userLayout = (LinearLayout) view.findViewById(R.id.gift_confirm_user_layout);
				// Declared final because the confirm listener reads its text when the button is
				// pressed.
				final EditText userInfo = (EditText) view.findViewById(R.id.gift_confirm_user_data);
				userInfo.setText(profile.getRealName());
				userInfo.requestFocus();
				// Puts the cursor after the prefilled name so typing appends.
				userInfo.setSelection(userInfo.getText().length());
				LinearLayout phoneLayout = (LinearLayout) view.findViewById(R.id.gift_confirm_phone_layout);
				final EditText phoneInfo = (EditText) view.findViewById(R.id.gift_confirm_phone_data);
				phoneInfo.setText(String.valueOf(profile.getPhoneNo()));
				LinearLayout idcardLayout = (LinearLayout) view.findViewById(R.id.gift_confirm_idcard_layout);
				EditText idcardInfo = (EditText) view.findViewById(R.id.gift_confirm_idcard_data);
				idcardInfo.setText(String.valueOf(profile.getIdCard()));
				LinearLayout addrLayout = (LinearLayout) view.findViewById(R.id.gift_confirm_addr_layout);
				final EditText addrInfo = (EditText) view.findViewById(R.id.gift_confirm_addr_data);
				addrInfo.setText(profile.getAddress());

				// Kind 1 shows name, phone and address, and the ID card is hidden for every kind.
				// Hidden fields still hold their prefilled profile values, and those values are
				// sent on confirm.
				if(gift.getKind() == 1){
					userLayout.setVisibility(View.VISIBLE);
					phoneLayout.setVisibility(View.VISIBLE);
					idcardLayout.setVisibility(View.GONE);
					addrLayout.setVisibility(View.VISIBLE);
				}else{
					userLayout.setVisibility(View.GONE);
					phoneLayout.setVisibility(View.GONE);
					idcardLayout.setVisibility(View.GONE);
					addrLayout.setVisibility(View.GONE);
				}
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setTitle("兑换确认").setContentView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Values are read at click time and trimmed, so edits made
										// in the dialog are what SyncExchangeGiftComfirm posts.
										String recipient = userInfo.getText().toString().trim();
										String address = addrInfo.getText().toString().trim();
										String phoneNo = phoneInfo.getText().toString().trim();
										new SyncExchangeGiftComfirm(gift, recipient, address, phoneNo).execute();
									}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
						}).create().show();
				Log.d(TAG, "Sync gift exchange success");
			} else {
				// Reached for a failed fetch or unmet credit check. The positive button opens
				// UserInfoActivity with the user and status 1 in the bundle so the profile can be
				// completed.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
					dialogBuilder
							.setTitle("兑换提示")
							.setMessage("您的个人信息不完整或者未进行实名认证，请补充完整个人信息后再兑换！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent loginIntent = new Intent(
													mActivity,
													UserInfoActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"user", mUser);
											// The literal is autoboxed to Integer, which is
											// Serializable.
											bundle.putSerializable(
													"status", 1);
											loginIntent.putExtras(bundle);
											mActivity
													.startActivity(loginIntent);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			// Runs after either dialog is shown, so the spinner stays up until the result dialog
			// appears.
			closeProgress();
		}
	}

	/* 兑换前验证用户信息的合法性,同步用户最新资料信息 */
	public class SyncProfileComfirm extends AsyncTask<Void, Void, Integer> {
		public Gift gift;
		public Profile profile;
		public int result = 0;
		public String exchangeMsg;

		/**
		 * Takes a profile edited by the caller and pushes it to the server only if it differs from
		 * the cached copy.
		 */
		public SyncProfileComfirm(Gift g, Profile p) {
			gift = g;
			profile = p;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Integer doInBackground(Void... arg0) {
			Log.d(TAG, "Sync gift exchange response start");
			Log.d(TAG, "profile:" + profile.toString());
			JSONObject resultJson = new JSONObject();
			try {
				Log.d("TAG", "realName:" + mShared.getString("getRealName", ""));
				Log.d("TAG", "phoneNo:" + profile.getPhoneNo().equals(mShared.getString("phoneNo","")));
				Log.d("TAG", "address:" + profile.getAddress().equals(mShared.getString("address","")));
				Log.d("TAG", "idCard:" + profile.getIdCard().equals(mShared.getString("idCard","")));
				// All four fields must equal the values cached in mShared (default "") for the
				// network call to be skipped. A null profile field makes equals throw, and the
				// catch below turns that into result 3.
				if(profile.getRealName().equals(mShared.getString("realName", "")) && profile.getPhoneNo().equals(mShared.getString("phoneNo","")) && profile.getAddress().equals(mShared.getString("address","")) && profile.getIdCard().equals(mShared.getString("idCard",""))){
					Log.d(TAG, "user info has no change!");
				} else {
					/* 用户资料有修改,先同步用户资料 */
					Log.d(TAG, "user info has changed, post user info to server:" + profile.toString());
					resultJson = ProfileHttpRequest.addProfileFromRemote(mUser, profile);
					int result = resultJson.optInt("result");
					exchangeMsg = resultJson.optString("msg");
					Log.d(TAG, "postUserInfoFromRemote result: "
							+ result + ", msg: "
							+ exchangeMsg);
					// On rejection the cache is left unchanged, so the next run sees the profile
					// as changed again and posts it again.
					if (result != 0) {
						return 1;
					} else {
						Log.d(TAG, "postUserInfoFromRemote success");
						// The cache is updated only after the server accepts, which keeps it
						// matching the server copy. apply writes to disk asynchronously.
						SharedPreferences.Editor editor = mShared.edit();
						editor.putString("phoneNo", profile.getPhoneNo());
						editor.putString("address", profile.getAddress());
						editor.putString("realName", profile.getRealName());
						editor.putString("idCard", profile.getIdCard());
						editor.apply();
						exchangeMsg = "个人信息保存成功，是否确认兑换？";
					}
				}

				// Return codes: 0 for unchanged or saved, 1 for a server rejection, 3 for any
				// exception.
				return 0;
			} catch (Exception e) {
				Log.e(TAG, "Sync gift exchange response is unknow", e);
				exchangeMsg = "兑换礼品失败！";
				return 3;
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both 1 and 3 take the failure branch, with exchangeMsg (the server's msg or the
			// generic failure text) appended.
			if (result == 0) {
				exchangeMsg = "个人信息保存成功，是否确认兑换？";

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setTitle("兑换确认").setMessage(exchangeMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The confirm button only dismisses and logs; no exchange
										// request is started from here.
										dialog.dismiss();
										Log.d(TAG, "gift : " + gift);
									}
						}).setNegativeButton("取消", // 取消按键响应函数,直接退出对话框不做任何处理
								null).create().show();
				Log.d(TAG, "Sync gift exchange success");
			} else {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setTitle("兑换确认").setMessage("修改个人信息失败！" + exchangeMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
						}).create().show();
			}

			closeProgress();
		}
	}

	public class SyncExchangeGiftComfirm extends AsyncTask<Void, Void, Integer> {
		public Gift gift;
		public int result = 0;
		public String exchangeMsg;
		public String recipient;
		public String phoneNo;
		public String address;

		/**
		 * The recipient, address and phone come from the confirmation form as typed.
		 */
		public SyncExchangeGiftComfirm(Gift g, String recipent, String address, String phoneNo) {
			gift = g;
			this.recipient = recipent;
			this.phoneNo = phoneNo;
			this.address = address;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Integer doInBackground(Void... arg0) {
			Log.d(TAG, "Sync gift exchange response start");
			JSONObject resultJson = new JSONObject();
			try {
				resultJson = GiftHttpRequest.giftExchangeFromRemote(mUser,
						gift.getId(), recipient, address, phoneNo);
				Log.d(TAG, "gift exchange result :" + resultJson.toString());
				// Return codes: 0 for success, 2 for a server rejection, 3 for any exception. A
				// missing "result" key reads as 0, which counts as success.
				int exchangeResult = resultJson.optInt("result");
				exchangeMsg = resultJson.optString("msg");
				if (exchangeResult != 0) {
					return 2;
				}
				return 0;
			} catch (Exception e) {
				Log.e(TAG, "Sync gift exchange response is unknow", e);
				exchangeMsg = "兑换礼品失败！";
				return 3;
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				// The flag is written before the finishing check, so a successful exchange is
				// recorded even if the activity is closing.
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("hasExchanged", true);
				editor.apply();
				if (mActivity.isFinishing()) {
					return;
				}
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setTitle("确认提示").setMessage("礼品兑换成功!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Log.d(TAG, "gift : " + gift);
									}
						}).setNegativeButton("分享给好友",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Log.d(TAG, "gift : " + gift);

										// Stored in a field because itemsOnClick dismisses it. The
										// popup is anchored to the activity's R.id.root view at
										// bottom center.
										menuWindow = new SharePopupWindow(mActivity, itemsOnClick);
										//显示窗口  
										menuWindow.showAtLocation(
												(View) mActivity.findViewById(R.id.root), 
												Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
									}


						}).create().show();
				Log.d(TAG, "Sync gift exchange success");
			} else {
				if (mActivity.isFinishing()) {
					return;
				}
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setTitle("兑换提示").setMessage("兑换失败！" + exchangeMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
						}).create().show();
			}

			closeProgress();
		}
	}
	public SharePopupWindow menuWindow;
	
	/**
	 * Dismisses the popup first, which requires menuWindow to have been set by the share button
	 * above.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			
			String nick = mUser.getNick();
			// The share title is built from the user's nickname.
			String title = nick + "在QQ众测兑换了礼品，赶快来参与QQ众测任务吧！";
			String imageUrl = "https://crowdtest.example/assets/img/logo.png";
			Log.d(TAG, "image url is:"+imageUrl);
			// Dispatches on the tapped view's id. Any other id only closes the popup.
			switch(v.getId()){
				case R.id.share_qq:
				{
					Log.d(TAG, "session valid: "+mTencent.isSessionValid());
					Log.d(TAG, "openId: " + mTencent.getOpenId());
					// A QQ share takes a single image URL string plus app name and site fields.
					final Bundle params = new Bundle();
					params.putString("targetUrl", "http://crowdtest.example/giftListShare?type=2");
					params.putString("title", title);
					params.putString("imageUrl", imageUrl);
					params.putString("summary", "参与众测任务，领取丰厚礼品！");
					params.putString("appName", "QQ众测");
					params.putString("site", "QQ众测YOUR_APP_ID");  
					mTencent.shareToQQ(mActivity, params, new BaseUiListener(mActivity));
					Log.d(TAG, "click share buton finish.");
				}
				break;
				case R.id.share_qzone:
				{
					final Bundle params = new Bundle();
					ArrayList<String> list = new ArrayList<String>();
					list.add(imageUrl);
					params.putInt("req_type", 1);
					params.putString("title",title );
					params.putString("summary", "参与众测任务，领取丰厚礼品！");  
					params.putString("targetUrl", "http://crowdtest.example/giftListShare?type=2");
					// A Qzone share takes its images as a string list rather than a single URL.
					params.putStringArrayList("imageUrl", list);
					mTencent.shareToQzone(mActivity, params, new BaseUiListener(mActivity));
				}
				break;
				default:
				break;
			}
		}
	};

}
