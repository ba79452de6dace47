/*
 * Has no background work; once it finishes, the activity moves its test case with argument 1,
 * where the previous-case task passes 0.
 */
package com.tencent.zb.tasks;

import com.tencent.zb.TestCaseActivity;
import com.tencent.zb.models.TestCase;

public class TestCaseNextTask extends TestCaseTask {

	public TestCaseNextTask(TestCaseActivity activity) {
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
		getActivity().moveTestCase(1);
	}

}
