/*
 * Cancels the user's pending guild creation or join request on the server and reports the outcome.
 * onPreExecute shows the fragment's progress dialog. doInBackground chooses the cancel-create or
 * cancel-join request from the guild identity on guildFragment.mUser. onPostExecute then shows a
 * toast and a refresh broadcast on success, or an alert on failure, before closing the dialog.
 * cancelStr and cancelCreateMsg are written on the worker thread, and AsyncTask makes them visible
 * to onPostExecute on the UI thread.
 */
package com.tencent.zb.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

class CancelGuildFromServerTask extends AsyncTask<Void, Void, Boolean>{
	/**
	 * Server error message. It is filled only when the response result is non-zero, and stays
	 * empty after an exception or an unsupported identity.
	 */
	String		cancelCreateMsg = "";
	String		cancelStr = "";
	final GuildFragment guildFragment;
	public CancelGuildFromServerTask(GuildFragment guildFragment) { 
    	super(); 
        this.guildFragment = guildFragment; 
    } 
	@Override
	protected Boolean doInBackground(Void... args) {
		try {
			JSONObject resultObj = new JSONObject();
			// Identity 1 sends the cancel-create request and 2 the cancel-join request. Any other
			// identity leaves resultObj as an empty object, so getInt("result") below throws and
			// the task reports failure.
			if(guildFragment.mUser.getGuild().getIdentity()==1){
				resultObj = GuildHttpRequest.cancelCreateGuildFromRemote(guildFragment.mUser, guildFragment.mUser.getGuild().getId());
				cancelStr = "创建";
			}else if(guildFragment.mUser.getGuild().getIdentity()==2){
				resultObj = GuildHttpRequest.cancelJoinGuildFromRemote(guildFragment.mUser, guildFragment.mUser.getGuild().getId());
				cancelStr = "加入";
			}
			if (resultObj != null) {
				Log.d("GuildFragment", "cancel guild response: "
						+ resultObj.toString());

				int result = resultObj.getInt("result");
				// Any non-zero result counts as failure. For example, result 1 with msg "x"
				// returns false, and the alert shows "x" after its prefix.
				if (result != 0) {
					cancelCreateMsg = resultObj.getString("msg");
					return false;
				}
				Log.d("GuildFragment", "cancel guild result: " + result);
				return true;
			}
		} catch (Exception e) {
			Log.e("GuildFragment", "cancel guild result: " + e.toString());
			return false;
		}
		// Reached when the request returned null.
		return false;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		guildFragment.showProgress();
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
			Log.d("GuildFragment", "cancel guild from server true");
			
			Toast.makeText(guildFragment.mActivity, "取消"+cancelStr+"成功!", Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent();
			// GetMyGuildInfoBroadcastReceiver is registered for this action, so a successful
			// cancel triggers a fresh fetch of the user's guild info.
			intent.setAction(GuildListFragment.mAction);
			guildFragment.mActivity.sendBroadcast(intent);

		} else {
			Log.d("GuildFragment", "get my guild info from server failed");
			AlertDialog.Builder builder = new AlertDialog.Builder(guildFragment.mActivity);
			builder.setTitle("取消创建公会");
			builder.setMessage("取消创建公会失败: " + cancelCreateMsg.toString());
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();// 对话框消失
				}
			});
			builder.create().show();
		}
		// Closes the dialog opened in onPreExecute on both branches.
		guildFragment.closeProgress(true);
	}
	
}
