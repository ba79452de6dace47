/*
 * Caches the four text views of one reward-flow row for reuse through the row's tag.
 */
package com.tencent.zb.adapters;

import android.widget.TextView;

final class GuildRewardFlowFragmentAdapterViewHolder {
    public TextView mRewardDetail;
    public TextView mRewardTime;
    public TextView mRewardType;
    public TextView mRewardExperience;

    /**
     * Stores the owning adapter; the views do not read it.
     */
    final GuildRewardFlowFragmentAdapter adapter;

    GuildRewardFlowFragmentAdapterViewHolder(GuildRewardFlowFragmentAdapter guildAdapter) {
        super();
        adapter = guildAdapter;
    }
}
