/*
 * Has no background work; once it finishes, the activity moves its test case with argument 0,
 * where the next-case task passes 1.
 */
package com.tencent.zb.tasks;

import com.tencent.zb.TestCaseActivity;
import com.tencent.zb.models.TestCase;

public class TestCasePrevTask extends TestCaseTask {

	public TestCasePrevTask(TestCaseActivity activity) {
		super(activity);
	}

	@Override
	protected Integer doInBackground(TestCase... arg) {
		super.doInBackground(arg);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		getActivity().moveTestCase(0);
	}

}
