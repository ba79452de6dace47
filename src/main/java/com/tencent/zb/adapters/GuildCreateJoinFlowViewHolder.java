/*
 * Holds one record row's four text views, stored as the row's tag.
 */
package com.tencent.zb.adapters;

import android.widget.TextView;

final class GuildCreateJoinFlowViewHolder {
	public TextView mCreateJoinType;
	public TextView mGuildName;
	public TextView mCreateJoinTime;
	public TextView mCreateJoinStatus;
}
