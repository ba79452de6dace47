/*
 * Positive-button handler for the audit-failure dialog that only dismisses the dialog, leaving the
 * list and the held audit task untouched.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;

class GuildFeedbackAdapter$AuditGuildFeedback$1 implements DialogInterface.OnClickListener {
  final GuildFeedbackAdapter$AuditGuildFeedback audit;

  GuildFeedbackAdapter$AuditGuildFeedback$1(GuildFeedbackAdapter$AuditGuildFeedback audit) {
    this.audit = audit;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }
}
