/*
 * Runs one guild application load for GuildCreateJoinFlowFragment off the UI thread, then updates
 * the fragment's adapter, empty notice and refresh indicator. It reads and writes the fragment's
 * package-visible fields directly.
 */
package com.tencent.zb.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.tencent.zb.utils.Log;

class RefreshTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "GuildCreateJoinFlowFragment";

	final GuildCreateJoinFlowFragment fragment;

	RefreshTask(GuildCreateJoinFlowFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A fetch that succeeded still reports false if the task was cancelled meanwhile, so its rows
	 * are not bound here.
	 */
	private boolean run() {
		Log.d(TAG, "RefreshTask start");
		boolean ok = fragment.getCreateOrJoinFlowFromRemote();
		boolean bCanceled = isCancelled();
		if (bCanceled)
			return false;
		return ok;
	}

	protected Boolean doInBackground(Void... arg0) {
		boolean ok = false;
		try {
			ok = run();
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
			fragment.mAdapter.setIntegralHistorys(fragment.mGuildCreateJoinFlowList);
			fragment.mAdapter.notifyDataSetChanged();
			// The empty notice shows only when a successful load leaves the adapter with no rows;
			// a failed load keeps it hidden, as onPreExecute left it.
			if (fragment.mAdapter != null && fragment.mAdapter.getCount() != 0) {
				fragment.mCreateJoinFlowNotice.setVisibility(View.GONE);
			} else {
				fragment.mCreateJoinFlowNotice.setVisibility(View.VISIBLE);
			}
		}
		if (fragment.mPullRefreshListView.isRefreshing()) {
			fragment.mPullRefreshListView.onRefreshComplete();
		}		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.mCreateJoinFlowNotice.setVisibility(View.GONE);
	}
}
