/*
 * Handles a tap on a collect result's file link. It logs the collect URL, then starts a
 * DownloadFile task with the adapter's activity and user, saving under the given file name.
 */
package com.tencent.zb.adapters;

import android.view.View;

import com.tencent.zb.models.ReportCollect;
import com.tencent.zb.synctask.DownloadFile;
import com.tencent.zb.utils.Log;

class ResultAttachmentClickListener implements View.OnClickListener {

	final CaseFlowAdapter adapter;
	/**
	 * Kept so the URL is read when the tap happens rather than when the row is bound.
	 */
	final ReportCollect reportCollect;
	private final String fileName;

	ResultAttachmentClickListener(CaseFlowAdapter caseFlowAdapter,
			ReportCollect reportCollect, String fileName) {
		this.adapter = caseFlowAdapter;
		this.reportCollect = reportCollect;
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v) {
		try {
			Log.d("CaseFlowAdapter",
					"start to download file: " + reportCollect.getCollectUrl()
							+ ", file name: " + fileName);
			// An exception thrown while the task is built or started is only logged, so the user
			// sees nothing on failure.
			new DownloadFile(adapter.mActivity, adapter.mUser,
					reportCollect.getCollectUrl(), fileName).execute();

		} catch (Exception e) {
			Log.e("CaseFlowAdapter", "download file error: " + e.toString());
		}
	}

}
