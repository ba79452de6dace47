/*
 * Runs a guild join request off the UI thread for one row of the guild list. onPreExecute shows
 * the adapter's progress dialog. doInBackground calls GuildHttpRequest.guildJoinFromRemote with
 * the adapter's user and the guild id, then reads the result code and message from the JSON reply.
 * onPostExecute either restyles the row or shows an error dialog, and then closes the progress
 * dialog. The task reads the adapter's package-private mUser and mActivity fields, and joinMsg
 * carries the server text from the background step to the UI step.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.tencent.zb.R;
import com.tencent.zb.fragment.GuildListFragment;
import com.tencent.zb.models.Guild;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

//异步加入公会操作
class GuildJoinTask extends AsyncTask<Void, Void, Boolean>  {
	private static final String TAG = "GuildListAdapter";
	final GuildListAdapter adapter;
	/**
	 * Starts empty, so the failure dialog still has a string to show when the request throws
	 * before msg is read.
	 */
	String joinMsg = "";
	Guild guild;
	GuildListViewHolder viewHolder;
	
	public GuildJoinTask(GuildListAdapter adpter, Guild guild,
						GuildListViewHolder viewHolder) {
		this.adapter = adpter;
		this.guild = guild;
		this.viewHolder = viewHolder;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		adapter.showProgress();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean ret = false;
		Log.d(TAG, "GuildJoin start");
		try {
			JSONObject response = GuildHttpRequest.guildJoinFromRemote(
												adapter.mUser,
												guild.getId());
			if(response != null) {
				Log.d(TAG, "signup result:" + response.toString());
			}
			// A null response makes this call throw, so control goes to the catch and the task
			// returns false; a missing result or msg key ends the same way.
			int status = response.getInt("result");
			joinMsg = response.getString("msg");
			Log.d(TAG, "GuildJoin result:" + status);
			// Only a result code of 0 counts as success; for example, result 3 gives false and the
			// dialog shows the server's msg.
			ret = (status == 0);
		} catch (Exception e) {
			Log.e(TAG, "GuildJoin response is unknow", e);
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// On success it broadcasts GuildListFragment.mAction so a receiver can reload the list,
		// then puts this row in its joined state: button hidden and disabled, joined marker shown.
		if(result) {
			Intent refreshIntent = new Intent();  
			refreshIntent.setAction(GuildListFragment.mAction);
			adapter.mActivity.sendBroadcast(refreshIntent);
		
			viewHolder.joinBtn.setTextColor(adapter.mActivity.getResources().getColor(R.color.sub_main_text_color));
			viewHolder.joinBtn.setBackgroundResource(R.drawable.taskjoined_btnshape);
			viewHolder.joinBtn.setEnabled(false);
			viewHolder.joinBtn.setVisibility(View.GONE);
			viewHolder.joinStatus.setVisibility(View.VISIBLE);
			Toast.makeText(adapter.mActivity, "申请加入公会成功！",
					Toast.LENGTH_LONG).show();
		}
		else {
			new AlertDialog.Builder(adapter.mActivity)
					.setTitle("加入公会")
					.setMessage("加入公会失败: " + joinMsg.toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).create().show();
		}

		// Runs after either branch; passing true makes closeProgress dismiss the dialog rather
		// than hide it.
		adapter.closeProgress(true);
	}
}
