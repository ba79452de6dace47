/*
 * Caches the child views of one feedback row so getView finds them only when a row is first
 * inflated. getView stores the holder as the row view's tag, and recycled rows and showMore read
 * it back from there.
 */
package com.tencent.zb.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.refactor.library.SmoothCheckBox;

public final class GuildFeedbackAdapter$ViewHolder {
  public TextView mFeedbackUser;
  public TextView mFeedbackTime;
  public TextView mFeedbackTitle;
  public TextView mFeedbackContent;
  public TextView mFeedbackType;
  public TextView mFeedbackTaskName;
  public TextView mFeedbackCaseName;
  public LinearLayout mFeedbackResultLayout;
  public ImageView mFeedbackResultIcon;
  public TextView mFeedbackResultIntegral;
  public TextView mFeedbackReply;
  /**
   * Expanded details area; showMore toggles it between GONE and VISIBLE together with the
   * content's line limit and the more icon.
   */
  public LinearLayout mShowMoreLayout;
  public LinearLayout mFeedbackMoreIconLayout;
  public ImageView mFeedbackMoreIcon;
  LinearLayout mBugImageLayout;
  LinearLayout mAttachmentLayout;
  TextView mAttachmentTextView;
  public LinearLayout mFeedbackValidBtn;
  public LinearLayout mFeedbackInvalidBtn;
  public SmoothCheckBox mFeedbackSelect;
  LinearLayout mFeedbackHandle;
  TextView mGuildFeedbackSystemHandleNotice;

  final GuildFeedbackAdapter adapter;

  public GuildFeedbackAdapter$ViewHolder(GuildFeedbackAdapter adapter) {
    this.adapter = adapter;
  }
}
