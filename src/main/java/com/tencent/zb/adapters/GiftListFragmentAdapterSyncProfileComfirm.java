/*
 * Saves the user's edited delivery details, but only when they differ from the copy cached in
 * preferences, and then asks whether to go ahead with the exchange. The cache is the "phoneNo",
 * "address", "realName" and "idCard" keys in the adapter's preferences, and it is updated only
 * after the server accepts the upload. Status 0 leads to a confirmation dialog that starts the
 * exchange task. Status 1 (server rejected) or 3 (exception) shows the failure message.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tencent.zb.models.Gift;
import com.tencent.zb.models.Profile;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.ProfileHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

class GiftListFragmentAdapterSyncProfileComfirm extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "GiftAdapter";
	int result = 0;
	String exchangeMsg;
	Gift gift;
	Profile profile;
	final GiftListFragmentAdapter adapter;

	public GiftListFragmentAdapterSyncProfileComfirm(
			GiftListFragmentAdapter giftListFragmentAdapter, Gift myGift,
			Profile myProfile) {
		adapter = giftListFragmentAdapter;
		gift = myGift;
		profile = myProfile;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.d(TAG, "Sync gift exchange response start");
		Log.d(TAG, "profile:" + profile.toString());
		JSONObject json = new JSONObject();
		int result = -1;
		// Stays 0 when nothing changed, so unchanged details skip the upload and go straight to
		// confirmation.
		int resultStatus = 0;
		try {
			Log.d("TAG",
					"realName:" + adapter.mShared.getString("realName", ""));

			// Each edited field is compared with its cached value, and a missing key reads as "".
			// A null field in the profile throws here and ends as status 3.
			boolean phoneNo = profile.getPhoneNo().equals(
					adapter.mShared.getString("phoneNo", ""));
			Log.d("TAG",
					"phoneNo:"

					+ phoneNo);
			boolean address = profile.getAddress().equals(
					adapter.mShared.getString("address", ""));
			Log.d("TAG", "address:" + address);

			boolean idCard = profile.getIdCard().equals(
					adapter.mShared.getString("idCard", ""));
			Log.d("TAG", "idCard:" + idCard);

			if (profile.getRealName().equals(
					adapter.mShared.getString("realName", ""))
					&& phoneNo && address && idCard) {
				Log.d(TAG, "user info has no change!");

			} else {
				Log.d(TAG, "user info has changed, post user info to server:" + profile.toString());
				// Posts the full profile whenever any one of the four fields differs.
				JSONObject jsonObj = ProfileHttpRequest.addProfileFromRemote(adapter.mUser, profile);
				result = jsonObj.optInt("result");
				exchangeMsg = jsonObj.optString("msg");
				Log.d(TAG, "postUserInfoFromRemote result: " + result + ", msg: " + exchangeMsg);
				// postUserInfoFromRemote failed
				if (result != 0) {
					// The server's msg is kept and appended to the failure dialog.
					resultStatus = 1;
				} else {
					Log.d(TAG, "postUserInfoFromRemote success");
					// The cache is refreshed only after a successful upload, so the same details
					// submitted again skip the network call.
					SharedPreferences.Editor editor = adapter.mShared.edit();
					editor.putString("phoneNo", profile.getPhoneNo());
					editor.putString("address", profile.getAddress());
					editor.putString("realName", profile.getRealName());
					editor.putString("idCard", profile.getIdCard());
					editor.apply();
					exchangeMsg = "个人信息保存成功，是否确认兑换？";
					resultStatus = 0;

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Sync gift exchange response is unknow", e);
			exchangeMsg = "兑换礼品失败！";
			resultStatus = 3;
		}

		return resultStatus;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		super.onPostExecute(result);
		if (adapter.mActivity.isFinishing()) {
			return;
		}
		if (result == 0) {
			// Resetting the message makes the unchanged path and the uploaded path show the same
			// prompt.
			exchangeMsg = "个人信息保存成功，是否确认兑换？";
			AlertDialog.Builder giftListFragmentAdapterSyncProfileDialog = new AlertDialog.Builder(
					adapter.mActivity).setTitle("兑换确认").setMessage(exchangeMsg);
			giftListFragmentAdapterSyncProfileDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Log.d(TAG, "gift : " + gift);
							// The exchange request starts only after this second confirmation;
							// cancel simply closes the dialog.
							new GiftListFragmentAdapterSyncExchangeGiftComfirm(
									adapter, gift).execute((Void) null);
						}
					}).setNegativeButton("取消", null).create().show();
			Log.d(TAG, "Sync gift exchange success");
		} else {
			// Covers both status 1 and status 3; exchangeMsg holds either the server's reason or
			// the fixed failure text.
			new AlertDialog.Builder(adapter.mActivity).setTitle("兑换确认")
					.setMessage("修改个人信息失败！" + exchangeMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
		adapter.closeProgress(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		adapter.showProgress();
	}
	
}
