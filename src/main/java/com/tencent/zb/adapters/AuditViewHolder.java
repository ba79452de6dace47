/*
 * Holds the views of one pending-member row so getView can refill a recycled row without looking
 * them up again; SyncAuditTask later updates auditBtn through it.
 */
package com.tencent.zb.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final  class AuditViewHolder
{

   AuditViewHolder(GuildUnAuditMemberAdapter guildunauditmemberadapter)
    {
        super();
        adapter = guildunauditmemberadapter;
    }
    final GuildUnAuditMemberAdapter adapter;
    public TextView memberName;
    public ImageView memberAvatar;
    public ImageView rankIcon;
    public ImageView experienceIcon;
    public TextView experience;
    public TextView rank;
    public Button auditBtn;
}
