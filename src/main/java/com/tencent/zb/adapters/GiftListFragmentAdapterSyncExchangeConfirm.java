/*
 * Fetches the user's profile in the background, then on the UI thread either opens a prefilled
 * form to confirm delivery details or asks the user to complete their profile. Confirming the form
 * passes the edited profile to the profile-saving task. The adapter's progress dialog is shown in
 * onPreExecute and force-closed after the result is handled.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.UserInfoActivity;
import com.tencent.zb.models.Gift;
import com.tencent.zb.models.Profile;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.ProfileHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs once per exchange click, and each instance owns the profile it fills.
 */
class GiftListFragmentAdapterSyncExchangeConfirm extends
		AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "GiftAdapter";
	String exchangeMsg = "";
	Profile profile;
	Gift gift;
	final GiftListFragmentAdapter adapter;

	public GiftListFragmentAdapterSyncExchangeConfirm(
			GiftListFragmentAdapter giftListFragmentAdapter, Gift myGift) {
		adapter = giftListFragmentAdapter;
		gift = myGift;
		// Starts empty; it is filled only when the server returns a non-empty data array.
		profile = new Profile();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, "Sync gift exchange confirm start");
		Log.d(TAG, "gift:" + gift.toString());
		boolean isUserProfileComplete = false;
		try {
			// Get user profile information
			JSONObject jsonObj = ProfileHttpRequest
					.getProfileFromRemote(adapter.mUser);
			Log.d(TAG, "get profile from server result :"
					+ jsonObj.toString());
			// optInt yields 0 when "result" is missing, so a reply without that key is treated as
			// success.
			int result = jsonObj.optInt("result");
			if (result == 0) {
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				// An empty data array still counts as success, and the form then opens with the
				// empty profile's values.
				if (jsonArr.length() > 0) {
					JSONObject json = jsonArr.getJSONObject(0);
					long uin = json.getLong("uin");
					String nickName = json.getString("nickName");
					String phoneNo = json.getString("phoneNo");
					String address = json.getString("address");
					String realName = json.getString("realName");
					String idcard = json.getString("idCard");
					profile.setPhoneNo(phoneNo);
					profile.setAddress(address);
					profile.setRealName(realName);
					profile.setNickName(nickName);
					profile.setUin(uin);
					profile.setIdCard(idcard);

				}
				isUserProfileComplete = true;

			} else {
				// The server message is kept but not shown; the false branch below shows a fixed
				// prompt.
				exchangeMsg = jsonObj.optString("msg");
				isUserProfileComplete = false;
			}
		} catch (Exception e) {

			// A network or parse failure, including any missing key read with getString, falls
			// through to the same "complete your profile" prompt as a server rejection.
			Log.e(TAG, "Sync gift exchange response is unknow", e);
			isUserProfileComplete = false;
		}

		return isUserProfileComplete;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// Once the activity is finishing, no dialog is built on it.
		if (adapter.mActivity.isFinishing()) {
			return;
		}

		// Success: the form is prefilled with the fetched fields and the cursor is placed at the
		// end of the real name.
		if (result) {
			// Adapter the information for user
			LinearLayout view = (LinearLayout) View.inflate(adapter.mActivity,
					R.layout.gift_detail_info, null);
			TextView giftIntegraion = (TextView) view
					.findViewById(R.id.gift_integration);
			giftIntegraion.setText(String.valueOf(gift.getIntegration())
					+ "积分");
			TextView giftName = (TextView) view.findViewById(R.id.gift_real);
			giftName.setText(gift.getName());

			final EditText realNameEdit = (EditText) view
					.findViewById(R.id.gift_real_name);
			realNameEdit.setText(profile.getRealName());
			realNameEdit.requestFocus();
			realNameEdit.setSelection(realNameEdit.getText().length());

			final EditText phoneEdit = (EditText) view
					.findViewById(R.id.gift_phone_no);
			phoneEdit.setText(String.valueOf((profile.getPhoneNo())));

			final EditText idCardEdit = (EditText) view
					.findViewById(R.id.gift_idcard);
			idCardEdit.setText(String.valueOf((profile.getIdCard())));

			final EditText addressEdit = (EditText) view
					.findViewById(R.id.gift_address);
			addressEdit.setText(profile.getAddress());

			new AlertDialog.Builder(adapter.mActivity).setTitle("兑换确认")
					.setContentView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Trimmed form values overwrite the fetched ones, so the next task can
							// compare them with the cached copy in preferences.
							profile.setRealName(realNameEdit.getText()
									.toString().trim());
							profile.setPhoneNo(phoneEdit.getText().toString()
									.trim());
							profile.setAddress(addressEdit.getText().toString()
									.trim());
							profile.setIdCard(idCardEdit.getText().toString()
									.trim());

							new GiftListFragmentAdapterSyncProfileComfirm(
									adapter, gift, profile)
									.execute((Void) null);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

			Log.d(TAG, "Sync gift exchange success");
		} else {
			// Failure: offers to open UserInfoActivity, passing the user and status 1 in the
			// extras.
			new AlertDialog.Builder(adapter.mActivity).setTitle("兑换提示")
					.setMessage("您的个人信息不完整，请补充个人信息，以便我们给您寄送礼品！是否现在填写？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(adapter.mActivity,
									UserInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", adapter.mUser);
							bundle.putSerializable("status", 1);
							intent.putExtras(bundle);
							adapter.mActivity.startActivity(intent);

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}

		adapter.closeProgress(true);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the dialog is visible during the network
		// call.
		adapter.showProgress();
	}
	
}
