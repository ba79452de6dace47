/*
 * Holds the view references for one member row, so GuildMemberAdapter can rebind a recycled row
 * without repeated lookups and SyncKickoutGuildTask can restyle auditBtn after a kick. The adapter
 * back-reference is fixed when the holder is built.
 */
package com.tencent.zb.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class GuildMemberViewHolder {
	public GuildMemberViewHolder(GuildMemberAdapter guildMemberAdapter) {
		this.adapter = guildMemberAdapter;
	}
	public TextView orderInt;
	public ImageView memberAvatar;
    public ImageView orderImage;
    public ImageView rankIcon;
	public ImageView experienceIcon;
	public TextView memberName;
	public ImageView memberIdentity;
	public TextView experience;
	public TextView rank;
	public TextView execCaseCnt;
	public TextView reportCnt;
	public TextView contributeDgree;
	public TextView latestExecuteTime;
	public TextView joinGuildDay;
	public Button auditBtn;
	final GuildMemberAdapter adapter;
}
