/*
 * Click handler for a row's attachment label that starts a background download of the feedback's
 * attachment URL, saved under the file name taken from the URL's last path segment.
 */
package com.tencent.zb.adapters;

import android.view.View;

import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.synctask.DownloadFile;
import com.tencent.zb.utils.Log;

class GuildFeedbackAdapter$3 implements View.OnClickListener {
  final GuildFeedbackAdapter adapter;
  final TestCaseFlow feedback;
  final String fileName;

  GuildFeedbackAdapter$3(GuildFeedbackAdapter adapter, TestCaseFlow feedback, String fileName) {
    this.adapter = adapter;
    this.feedback = feedback;
    this.fileName = fileName;
  }

  @Override
  public void onClick(View view) {
    try {
      Log.d("GuildFeedbackAdapter", "start to download file: " + this.feedback.getAttachment() + ", file name: " + this.fileName);
      new DownloadFile(this.adapter.mActivity, this.adapter.mUser, this.feedback.getAttachment(), this.fileName).execute(new Void[0]);
      return;
    } catch (Exception e) {
      Log.e("GuildFeedbackAdapter", "download file error: " + e.toString());
    }
  }
}
