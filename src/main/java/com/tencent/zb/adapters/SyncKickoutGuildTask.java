/*
 * Sends a kick-out request for one guild member off the UI thread and shows the outcome in that
 * member's row. onPreExecute shows the adapter's progress dialog. doInBackground calls
 * GuildHttpRequest.kickoutMemberFromRemote with the adapter's user, the member's uin and the
 * opinion values. onPostExecute either sets two refresh flags in the adapter's preferences and
 * disables the row button, or shows the server message in a dialog. The progress dialog closes
 * after either outcome.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tencent.zb.R;
import com.tencent.zb.models.GuildMember;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

// 实现踢出公会的功能
class SyncKickoutGuildTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "GuildMemberAdapter";
	final GuildMemberAdapter adapter;
	/**
	 * Filled from the reply's msg in the background step and read in onPostExecute; it stays empty
	 * if the request throws first.
	 */
	String signupMsg = "";
	String opinionDesc = "";
	int opinion = 0;
	GuildMember member;
	GuildMemberViewHolder viewHolder;

	public SyncKickoutGuildTask(GuildMemberAdapter adpter,
			GuildMember member, GuildMemberViewHolder viewHolder,
			int opinion, String opinionDesc) {
		this.adapter = adpter;
		this.member = member;
		this.viewHolder = viewHolder;
		this.opinion = opinion;
		this.opinionDesc = opinionDesc;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		adapter.showProgress();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean ret = false;
		Log.d(TAG, "SyncKickoutGuild start");
		try {
			JSONObject response = GuildHttpRequest.kickoutMemberFromRemote(
					adapter.mUser, member.getUin(), opinion, opinionDesc);
			if (response != null) {
				Log.d(TAG, "synkickout result:" + response.toString());
			}
			// A null response makes this call throw and ends in the catch, so the task returns
			// false; only a result of 0 counts as success.
			int status = response.getInt("result");
			signupMsg = response.getString("msg");
			Log.d(TAG, "SyncKickoutGuild result:" + status);
			if (status == 0) {
				ret = true;
				Log.d(TAG, "kickout member success.");
			}
		} catch (Exception e) {
			Log.e(TAG, "synkickout response is unknow", e);
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Both flags are set to true; apply writes them to disk in the background without
			// blocking the UI thread.
			SharedPreferences.Editor editor = adapter.mShared.edit();
			editor.putBoolean("myTaskNeedFresh", true);
			editor.putBoolean("taskSearchNeedFresh", true);
			editor.apply();

			// Disabling the button stops the same row from sending a second kick request.
			viewHolder.auditBtn.setText("已审核");
			viewHolder.auditBtn.setTextColor(adapter.mActivity.getResources().getColor(R.color.sub_main_text_color));
			viewHolder.auditBtn.setBackgroundResource(R.drawable.taskjoined_btnshape);
			viewHolder.auditBtn.setEnabled(false);
			Log.d(TAG, "SyncAudit success");
		} else {
			new AlertDialog.Builder(adapter.mActivity)
					.setTitle("提示")
					.setMessage("审核失败: " + signupMsg.toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).create().show();
		}

		adapter.closeProgress(true);
	}

}
