/*
 * Caches the views of one received-task row so that getView does not look them up again when a row
 * is recycled.
 */
package com.tencent.zb.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class GuildReceivedTaskAdapterViewHolder {
    public TextView title;
    public TextView time;
    public TextView person;
    public TextView internal;
    public ImageView icon;
    public Button signupBtn;
    public ImageView iconClock;
    /**
     * The owning adapter is stored here; the row views do not use it.
     */
    final GuildReceivedTaskAdapter adapter;

    GuildReceivedTaskAdapterViewHolder(GuildReceivedTaskAdapter guilddrawedtaskadapter) {
        super();
        adapter = guilddrawedtaskadapter;
    }
}
