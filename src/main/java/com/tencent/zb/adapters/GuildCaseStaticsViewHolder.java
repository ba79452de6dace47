/*
 * Caches one statistics row's three text views for reuse.
 */
package com.tencent.zb.adapters;

import android.widget.TextView;

final class GuildCaseStaticsViewHolder {
	public TextView memberName;
	public TextView finishMemberCnt;
	public TextView unhandledFeedbackCnt;
	
}
