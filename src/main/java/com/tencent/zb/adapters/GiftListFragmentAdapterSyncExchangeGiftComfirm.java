/*
 * Performs the actual gift exchange request for one gift and reports the outcome in dialogs. It is
 * started from the profile task's confirmation dialog. Status 0 means success, 2 means the server
 * rejected the request and 3 means an exception. On success it records "hasExchanged" in the
 * adapter's preferences and offers a share popup whose taps go to the adapter's itemsOnClick.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;

import com.tencent.zb.R;
import com.tencent.zb.models.Gift;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GiftHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.SharePopupWindow;

import org.json.JSONObject;

class GiftListFragmentAdapterSyncExchangeGiftComfirm extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "GiftAdapter";
	int result = 0;
	String exchangeMsg;
	Gift gift;
	final GiftListFragmentAdapter adapter;

	public GiftListFragmentAdapterSyncExchangeGiftComfirm(
			GiftListFragmentAdapter giftListFragmentAdapter, Gift myGift) {
		adapter = giftListFragmentAdapter;
		gift = myGift;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.d(TAG, "Sync gift exchange response start");
		JSONObject json = new JSONObject();
		// This local result shadows the field, which stays 0.
		int result = -1;
		try {
			json = GiftHttpRequest.giftExchangeFromRemote(adapter.mUser,
					gift.getId());
			Log.d(TAG, "gift exchange result :" + json.toString());
			result = json.optInt("result");
			exchangeMsg = json.optString("msg");
			// Any non-zero server result maps to 2, and exchangeMsg holds the server's reason for
			// the failure dialog.
			if (result == 0)
				return 0;
			else
				return 2;

		} catch (Exception e) {

			Log.e(TAG, "Sync gift exchange response is unknow", e);
			// On an exception, the fixed failure text replaces any message, and the status becomes
			// 3.
			exchangeMsg = "兑换礼品失败！";
			return 3;
		}

	}

	@Override
	protected void onPostExecute(final Integer result) {
		super.onPostExecute(result);
		if (result == 0) {

			// set exchange
			SharedPreferences.Editor editor = adapter.mShared.edit();
			// The flag is written before the finishing check, so a successful exchange is recorded
			// even when no dialog can be shown.
			editor.putBoolean("hasExchanged", true);
			editor.apply();
			if (adapter.mActivity.isFinishing()) {
				return;
			}
			new AlertDialog.Builder(adapter.mActivity)
					.setTitle("确认提示")
					.setMessage("礼品兑换成功!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Log.d(TAG, "gift : " + gift);
								}
							})
					.setNegativeButton("分享给好友",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Log.d(TAG, "gift : " + gift);
									// The popup is stored on the adapter so that itemsOnClick can
									// dismiss it when a share target is tapped; it is anchored at
									// the bottom of the activity's R.id.main view.
									adapter.menuWindow = new SharePopupWindow(
											adapter.mActivity, adapter.itemsOnClick);
									adapter.menuWindow.showAtLocation(
											adapter.mActivity
													.findViewById(R.id.main),
											Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								}
							}).create().show();
			Log.d(TAG, "Sync gift exchange success");
		} else {
			if (adapter.mActivity.isFinishing()) {
				return;
			}
			new AlertDialog.Builder(adapter.mActivity)
					.setTitle("兑换提示")
					.setMessage("兑换失败！" + exchangeMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
		// Force-closes the progress dialog, except when the finishing checks above returned early.
		adapter.closeProgress(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		adapter.showProgress();
	}
	
}
