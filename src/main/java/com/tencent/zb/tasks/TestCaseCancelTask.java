/*
 * Cancels a test case: the background step does no work and returns 0. Back on the UI thread, the
 * task ends the test in the activity and resets its start and end times to 0.
 */
package com.tencent.zb.tasks;

import com.tencent.zb.TestCaseActivity;
import com.tencent.zb.models.TestCase;

public class TestCaseCancelTask extends TestCaseTask {

	public TestCaseCancelTask(TestCaseActivity activity) {
		super(activity);
	}

	@Override
	protected Integer doInBackground(TestCase... arg0) {
		super.doInBackground(arg0);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		getActivity().testEnd();
		getActivity().setStartTime(0);
		getActivity().setEndTime(0);
	}

}
