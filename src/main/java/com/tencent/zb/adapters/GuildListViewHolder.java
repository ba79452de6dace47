/*
 * Holds the view references for one guild row, so GuildListAdapter can rebind a recycled row
 * without repeated lookups and GuildJoinTask can restyle joinBtn and joinStatus after a join.
 */
package com.tencent.zb.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class GuildListViewHolder {
	public GuildListViewHolder(GuildListAdapter guildListAdapter) {
		this.adapter = guildListAdapter;
	}
	public TextView orderInt;
    public ImageView orderImage;
	public TextView guildName;
	public ImageView icon;
	public TextView memberCount;
	public TextView rank;
	public Button joinBtn;
	public ImageView joinStatus;
	final GuildListAdapter adapter;
}
