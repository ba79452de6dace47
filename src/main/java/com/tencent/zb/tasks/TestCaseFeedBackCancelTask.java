/*
 * Has no background work and returns 0; once it finishes, the UI thread calls the activity's
 * feedBackCancel.
 */
package com.tencent.zb.tasks;

import com.tencent.zb.TestCaseActivity;
import com.tencent.zb.models.TestCase;

public class TestCaseFeedBackCancelTask extends TestCaseTask {

	public TestCaseFeedBackCancelTask(TestCaseActivity activity) {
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
		getActivity().feedBackCancel();
	}

}
