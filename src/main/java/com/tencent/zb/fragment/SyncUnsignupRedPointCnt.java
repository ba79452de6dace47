/*
 * Fetches the unsigned task counts off the main thread and writes them into the fragment's count
 * fields. Then, on the UI thread, it shows each badge whose count is above zero and hides the
 * other.
 */
package com.tencent.zb.fragment;

import android.os.AsyncTask;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.TaskHttpRequest;

import org.json.JSONObject;

class SyncUnsignupRedPointCnt extends AsyncTask<Void, Void, Boolean> {
	
	final DiscoveryFragment fragment;
	
	SyncUnsignupRedPointCnt(DiscoveryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		Log.d("DiscoveryFragment", "get unsignup task redpoint cnt start");
		try {
			JSONObject resp = TaskHttpRequest.getUnsingupCnt(this.fragment.mUser);
			int is_ok = resp.getInt("result");
			Log.i("DiscoveryFragment", "SyncUnsignupRedPointCnt result: " + is_ok);
			if (is_ok == 0) {
				// A missing or null key counts as 0; a non-zero result code leaves all three
				// counts as they were.
				this.fragment.totalTaskCnt = (resp.has("count")&&!resp.isNull("count"))? resp.getInt("count"):0;
				this.fragment.normalTaskCnt = (resp.has("normalTaskCnt")&&!resp.isNull("normalTaskCnt"))? resp.getInt("normalTaskCnt"):0;
				this.fragment.guildTaskCnt = (resp.has("guildTaskCnt")&&!resp.isNull("guildTaskCnt"))? resp.getInt("guildTaskCnt"):0;
				result = true;
			}
		} catch (Exception e) {
			// Any error, including a failed request or a response without "result", is logged and
			// the task returns false.
			Log.e("DiscoveryFragment", "get unsignup task redpoint cnt response is unknow", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		//refresh red point after background action done
		if (this.fragment.guildTaskCnt > 0){
			this.fragment.mBadgeViewTasksGuild.show();
		}else {
			this.fragment.mBadgeViewTasksGuild.hide();
		}
		if (this.fragment.normalTaskCnt > 0) {
			this.fragment.mBadgeViewTasksCommon.show();
		}else {
			this.fragment.mBadgeViewTasksCommon.hide();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
