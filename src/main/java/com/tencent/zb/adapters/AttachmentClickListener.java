/*
 * Handles a tap on a feedback entry's attachment link. It logs the attachment URL, then starts a
 * DownloadFile task with the adapter's activity and user, saving under the given file name.
 */
package com.tencent.zb.adapters;

import android.view.View;

import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.synctask.DownloadFile;
import com.tencent.zb.utils.Log;

class AttachmentClickListener implements View.OnClickListener {

	/**
	 * Read when the tap happens, so the adapter's mUser is whatever its most recent getView
	 * loaded.
	 */
	final CaseFlowAdapter adapter;
	final TestCaseFlow testCaseFlow;
	private final String fileName;

	AttachmentClickListener(CaseFlowAdapter caseFlowAdapter,
			TestCaseFlow testCaseFlow, String fileName) {
		this.adapter = caseFlowAdapter;
		this.testCaseFlow = testCaseFlow;
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v) {
		try {
			Log.d("CaseFlowAdapter",
					"start to download file: " + testCaseFlow.getAttachment()
							+ ", file name: " + fileName);
			// Any exception thrown while the task is built or started is only logged, so a failed
			// tap shows nothing to the user.
			new DownloadFile(adapter.mActivity, adapter.mUser, testCaseFlow.getAttachment(),
					fileName).execute();

		} catch (Exception e) {
			Log.e("CaseFlowAdapter", "download file error: " + e.toString());
		}
	}
}
