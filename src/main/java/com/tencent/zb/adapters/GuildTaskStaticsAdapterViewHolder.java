/*
 * Caches the views of one guild task-statistics row so that recycled rows skip the view lookups.
 */
package com.tencent.zb.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class GuildTaskStaticsAdapterViewHolder {
    public TextView name;
    public ImageView caseCntIcon;
    public ImageView taskIcon;
    public TextView caseFinishCnt;
    public ImageView feedbackCntIcon;
    public TextView feedbackUnhandledCnt;
    public TextView memeberCnt;

    /**
     * Stores the owning adapter; the row views do not read it.
     */
    final GuildTaskStaticsAdapter adapter;

    GuildTaskStaticsAdapterViewHolder(GuildTaskStaticsAdapter guildAdapter) {
        super();
        adapter = guildAdapter;
    }
}
