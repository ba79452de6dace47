/*
 * Records a row checkbox change in the adapter's shared isSelected map, keyed by the feedback id,
 * so getView can restore the checked state when the row is rebound or recycled.
 */
package com.tencent.zb.adapters;

import cn.refactor.library.SmoothCheckBox;
import cn.refactor.library.j;

import com.tencent.zb.models.TestCaseFlow;

class GuildFeedbackAdapter$1 implements j {
  final GuildFeedbackAdapter adapter;
  final TestCaseFlow feedback;

  GuildFeedbackAdapter$1(GuildFeedbackAdapter adapter, TestCaseFlow feedback) {
    this.adapter = adapter;
    this.feedback = feedback;
  }

  @Override
  public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
    this.adapter.isSelected.put(this.feedback.getId(), Boolean.valueOf(isChecked));
  }
}
