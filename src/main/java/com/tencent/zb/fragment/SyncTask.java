/*
 * Runs one dynamic-notice load for DynamicFragment off the UI thread. Then, on the UI thread, it
 * binds the fragment's list, sets its empty notice, ends the refresh indicator and clears the
 * first-load flag, using the fragment's package-visible fields directly.
 */
package com.tencent.zb.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.tencent.zb.utils.Log;

class SyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "DynamicFragment";

	final DynamicFragment fragment;

	SyncTask(DynamicFragment dynamicFragment) {
		fragment = dynamicFragment;
	}

	protected Boolean doInBackground(Void... arg0) {
		boolean ok = false;
		try {
			Log.d(TAG, "Sync get dynamic from remote start");
			Log.d(TAG, "dynamic from remote request page:" + fragment.searchPage);
			ok = fragment.getDynamicFromRemote();
			// A load cancelled by onPause or by the timeout watchdog reports false even if the
			// fetch succeeded.
			boolean bCanceled = isCancelled();
			if (bCanceled) {
				Log.d(TAG, "refresh canceled!");
				return false;
			}
		} catch (Exception e) {
			ok = false;
		}

		return ok;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Log.d(TAG, "Refresh success");
			fragment.mAdapter.setDynamics(fragment.mDynamics);
			fragment.mAdapter.notifyDataSetChanged();
			// The empty notice shows only after a successful load that left no rows; a failed load
			// keeps it hidden, as onPreExecute left it.
			if (fragment.mDynamics != null && fragment.mDynamics.size() != 0) {
				fragment.mDynamicsNotice.setVisibility(View.GONE);
			} else {
				fragment.mDynamicsNotice.setVisibility(View.VISIBLE);
			}
		}
		// Runs whatever the result, so the pull indicator stops after each finished task.
		if (fragment.mPullRefreshListView.isRefreshing()) {
			fragment.mPullRefreshListView.onRefreshComplete();
		}
		if (fragment.mFirstLoad) {
			fragment.mFirstLoad = false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.mDynamicsNotice.setVisibility(View.GONE);
	}
}
