/*
 * Base AsyncTask for test case actions. It holds the TestCaseActivity that subclasses reach
 * through getActivity in onPostExecute, which runs on the UI thread. Its own doInBackground
 * returns null; each subclass calls it and then returns 0.
 */
package com.tencent.zb.tasks;

import android.os.AsyncTask;

import com.tencent.zb.TestCaseActivity;
import com.tencent.zb.models.TestCase;

public class TestCaseTask extends AsyncTask<TestCase, Void, Integer> {

	private TestCaseActivity mActivity;
	/**
	 * Defaults to 1 and can be read or set directly or through its accessors.
	 */
	public int mPostType = 1;

	public TestCaseTask(TestCaseActivity activity) {
		super();
		this.mActivity = activity;
	}

	protected TestCaseActivity getActivity() {
		return mActivity;
	}

	@Override
	protected Integer doInBackground(TestCase... arg0) {
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	public int getmPostType() {
		return mPostType;
	}

	public void setmPostType(int mPostType) {
		this.mPostType = mPostType;
	}

}
