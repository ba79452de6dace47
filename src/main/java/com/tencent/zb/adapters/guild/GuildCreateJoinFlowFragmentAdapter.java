/*
 * Binds a list of guild create/join records to list rows, each showing the guild name, a time, a
 * bracketed create-or-join label and a status description. Records arrive through
 * setIntegralHistorys and are read by getCount, getItem and getView, and a null list produces no
 * rows. Rows are reused through a ViewHolder kept in the view tag, so inflation, view lookup and
 * typeface setup run only for new rows.
 */
package com.tencent.zb.adapters.guild;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.guild.GuildCreateJoinFlow;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class GuildCreateJoinFlowFragmentAdapter extends BaseAdapter {

    public static final String TAG = "GuildCreateJoinFlowFragmentAdapter";

    public Context mContext;
    public List<GuildCreateJoinFlow> mGuildCreateJoinFlows;

    public int mIsCreateOrJoin;

    /**
     * Holds a row's four text views so reused rows avoid repeated lookups.
     */
    public final class ViewHolder {
        public TextView mGuildName;

        public TextView mCreateJoinTime;

        public TextView mCreateJoinType;

        public TextView mCreateJoinStatus;
    }

    public GuildCreateJoinFlowFragmentAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Zero for a null list keeps the list view from calling getItem before records are set.
        return mGuildCreateJoinFlows != null ? mGuildCreateJoinFlows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mGuildCreateJoinFlows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the reference wholesale; call notifyDataSetChanged afterwards for the list to
     * refresh.
     */
    public void setIntegralHistorys(List<GuildCreateJoinFlow> guildRewardFlows) {
        this.mGuildCreateJoinFlows = guildRewardFlows;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.guild_create_join_flow_item, null);
            holder.mGuildName = (TextView) view.findViewById(R.id.guild_name);
            holder.mCreateJoinTime = (TextView) view.findViewById(R.id.create_join_time);
            holder.mCreateJoinType = (TextView) view.findViewById(R.id.create_join_type);
            holder.mCreateJoinStatus = (TextView) view.findViewById(R.id.create_join_status);

            // Typeface is set once per inflated row and carried over when the row is recycled.
            TypefaceUtil.setTypeFace(mContext, (ViewGroup) view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GuildCreateJoinFlow guildCreateJoinFlow = (GuildCreateJoinFlow) getItem(index);
        Log.d(TAG, "mGuildRewardFlow info:" + guildCreateJoinFlow);

        // Only a value of exactly 1 counts as a guild creation; 0 or any other value gets the join
        // label.
        if (guildCreateJoinFlow.getIsCreateOrJoin() == 1) {
            holder.mCreateJoinType.setText("【创建公会】");
        } else {
            holder.mCreateJoinType.setText("【加入公会】");
        }

        // Every text field is set on each bind, so a recycled row shows no leftover values from
        // its previous record.
        holder.mGuildName.setText(guildCreateJoinFlow.getGuildName());
        holder.mCreateJoinTime.setText(guildCreateJoinFlow.getCreatedAt());
        holder.mCreateJoinStatus.setText(guildCreateJoinFlow.getStatusDesc());
        return view;
    }
}
