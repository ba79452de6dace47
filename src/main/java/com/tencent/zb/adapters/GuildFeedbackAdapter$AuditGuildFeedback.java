/*
 * Sends one guild-feedback audit to the server off the main thread and applies the outcome to the
 * adapter. onPreExecute shows the adapter's progress dialog, doInBackground posts the user, guild
 * id, feedback id and process result, and onPostExecute either updates the list or shows an error
 * dialog. Every outcome ends by dismissing the progress dialog. It reads the adapter's mUser, so a
 * row must already have been bound by getView.
 */
package com.tencent.zb.adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog$Builder;

import org.json.JSONObject;

class GuildFeedbackAdapter$AuditGuildFeedback extends AsyncTask<Void, Void, Boolean> {
  final GuildFeedbackAdapter adapter;
  TestCaseFlow mTestCaseFlow;
  int processResult;
  long reportId;
  /**
   * Starts empty, so the failure dialog shows no reason when the response was null or an exception
   * was thrown; only a nonzero server result fills it.
   */
  String auditGuildFeedbackMsg = "";

  public GuildFeedbackAdapter$AuditGuildFeedback(GuildFeedbackAdapter adapter, TestCaseFlow testCaseFlow, int processResult) {
    this.adapter = adapter;
    this.mTestCaseFlow = testCaseFlow;
    this.reportId = testCaseFlow.getId();
    this.processResult = processResult;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    try {
      JSONObject mAuditGuildFeedbackResponse = GuildHttpRequest.AuditGuildFeedbackFromRemote(this.adapter.mUser, this.adapter.mUser.getGuild().getId(), String.valueOf(this.reportId), this.processResult);
      if (mAuditGuildFeedbackResponse != null) {
        Log.d("GuildFeedbackAdapter", "audit guild response: " + mAuditGuildFeedbackResponse.toString());
        int result = mAuditGuildFeedbackResponse.getInt("result");
        // Server result 0 means success; any other code fails the audit and keeps the server's msg
        // text for the failure dialog.
        if (result != 0) {
          this.auditGuildFeedbackMsg = mAuditGuildFeedbackResponse.getString("msg");
          return Boolean.valueOf(false);
        }
        Log.d("GuildFeedbackAdapter", "audit guild result: " + result);
        return Boolean.valueOf(true);
      }

    } catch (Exception e) {
      Log.e("GuildFeedbackAdapter", "audit guild result: " + e.toString());
      return Boolean.valueOf(false);
    }
    return Boolean.valueOf(false);
  }

  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    if (success.booleanValue()) {
      Log.d("GuildFeedbackAdapter", "audit guild member feedback true");
      Toast.makeText(this.adapter.mActivity, "审核成功!", 1).show();
      // On the unhandled list (mHandled 0) the audited item is removed from the local data; on
      // other lists this broadcast action is sent instead and the adapter's own data is left as it
      // is.
      if (this.adapter.mHandled == 0)
      {
        this.adapter.mFeedbacks.remove(this.mTestCaseFlow);
      }
      else {
        Intent intent = new Intent();
        intent.setAction("com.tencent.zb.guildfeedbacklist");
        this.adapter.mActivity.sendBroadcast(intent);
      }
      this.adapter.notifyDataSetChanged();
    } else {
      Log.d("GuildFeedbackAdapter", "audit guild member feedback failed");
      AlertDialog$Builder builder = new AlertDialog$Builder(this.adapter.mActivity);
      builder.setTitle("审核公会成员反馈");
      builder.setMessage("审核成员反馈失败: " + this.auditGuildFeedbackMsg.toString());
      builder.setPositiveButton("确定", new GuildFeedbackAdapter$AuditGuildFeedback$1(this));
      builder.create().show();
    }
    // A forced close dismisses the dialog rather than hiding it, on both the success and the
    // failure path.
    this.adapter.closeProgress(true);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    this.adapter.showProgress();
  }
}
