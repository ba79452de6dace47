package com.tencent.zb.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.tencent.zb.utils.Log;

import java.util.ArrayList;

/**
 * Loads the case history off the main thread and updates the fragment's list on the main thread.
 * The result is true whenever addCaseHistFromRemote returns 0. It is false on an empty list, a
 * nonzero server result, a caught error or cancellation.
 */
class GetCaseHistFromServerTask extends
		AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "TestCaseHistFragment";

	final TestCaseHistFragment fragment;

	GetCaseHistFromServerTask(TestCaseHistFragment MainFragment) {
		fragment = MainFragment;
	}

	protected Boolean doInBackground(Void[] voids) {
		Log.d(TAG, "getCaseHistFromServer start");
		try {
			// A fresh list per run makes a reload replace the previous history.
			fragment.mCaseflows = new ArrayList();
			if (isCancelled()) {
				return Boolean.valueOf(false);
			}

			int ret = fragment.addCaseHistFromRemote();
			Log.d(TAG, "getCaseHistFromServer result:" + ret);
			if (ret != 0) {

				return Boolean.valueOf(false);

			}
		} catch (Exception er) {
			Log.d(TAG, "getCaseHistFromServer error:" + er.toString());
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(true);
	}

	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if ((fragment.mDialog != null) && (fragment.mDialog.isShowing())) {
			fragment.closeProgress(true);
		}
		if (success.booleanValue()) {
			Log.d(TAG, "Refresh success");
			fragment.mCaseFlowNotice.setVisibility(View.GONE);
			fragment.mAdapter.setTestCaseFlow(fragment.mCaseflows);
			fragment.mAdapter.notifyDataSetChanged();
		} else {
			// On failure the notice is shown and the adapter keeps its previous data.
			fragment.mCaseFlowNotice.setVisibility(View.VISIBLE);
		}
		if (fragment.mPullRefreshListView.isRefreshing()) {
			fragment.mPullRefreshListView.onRefreshComplete();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		fragment.mCaseFlowNotice.setVisibility(View.GONE);
	}

}
