/*
 * Handles a row's invalid button by starting an audit task for that feedback with process result
 * 2; the task shows progress, then updates the list or reports the error.
 */
package com.tencent.zb.adapters;

import android.view.View;

import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.utils.Log;

class GuildFeedbackAdapter$5 implements View.OnClickListener {
  final GuildFeedbackAdapter adapter;
  final TestCaseFlow feedback;

  GuildFeedbackAdapter$5(GuildFeedbackAdapter adapter, TestCaseFlow feedback) {
    this.adapter = adapter;
    this.feedback = feedback;
  }

  @Override
  public void onClick(View view) {
    Log.d("GuildFeedbackAdapter", "audit feedback, invalid feedback");
    new GuildFeedbackAdapter$AuditGuildFeedback(this.adapter, this.feedback, 2).execute(new Void[0]);
  }
}
