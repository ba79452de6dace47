/*
 * Holds the child views of one feedback row so a recycled row can be rebound without repeated
 * lookups. getView stores it as the row's tag, and both getView and showMore read it back from
 * there.
 */
package com.tencent.zb.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder {

	public TextView result;
	public LinearLayout bugImageLayout;
	public LinearLayout attachmentLayout;
	public TextView attachmentTextView;
	public TextView caseStatus;
	public TextView integral;
	public TextView time;
	public ViewGroup showFeedback;
	public ImageView feedbackMoreImg;
	/**
	 * Its visibility is the expanded-or-collapsed marker that showMore switches on.
	 */
	public ViewGroup caseFlowItemSubmit;
	public ViewGroup caseFlowItemReply;
	public TextView feedbackSubmit;
	public TextView feedbackReply;
	public TextView feedbackReplyTime;
	public ImageView feedbackReplyImg;
	public TextView testRankIntegralValExtra;
	public TextView feedbackResultStatus;
	public TextView integralWords;
	public View replyDivision;
	/**
	 * Filled with one inflated view per collect result in getView and cleared at the start of each
	 * bind.
	 */
	public LinearLayout resultImageLayout;
	final CaseFlowAdapter adapter;
	
	ViewHolder(CaseFlowAdapter adapter){
		this.adapter = adapter;
	}

}
