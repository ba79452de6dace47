/*
 * Plain holder for the guild summary widgets. GuildFragment.onDoCreateView fills each field, and
 * showGuildInfo and guildInfoShowHide write into them.
 */
package com.tencent.zb.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class GuildViewHolder {
	final GuildFragment guildFragment;
    public TextView		guildInfoMore;
    public TextView 	guildName;
	public TextView 	guildDeclaration;
	public ImageView 	guildIcon;
	public TextView 	memberCount;
	public TextView 	experience;
	public TextView 	rank;
	public TextView 	rankScore;
	public TextView 	qqGroup;
	public ImageView	identity;
	public TextView 	guildUpperNotice;
	GuildViewHolder(GuildFragment guildFragment){
		this.guildFragment = guildFragment;
	}
	
}
