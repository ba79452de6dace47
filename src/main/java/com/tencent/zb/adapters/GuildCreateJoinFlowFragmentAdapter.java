/*
 * Shows a list of guild creation and join records. setIntegralHistorys supplies the raw list,
 * getCount sizes the list from it, and getView inflates or recycles a row. getView caches the
 * row's four text views in a holder tag, then writes the record's type label, guild name, time and
 * status.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.GuildCreateJoinFlow;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class GuildCreateJoinFlowFragmentAdapter extends BaseAdapter  {
	/**
	 * Raw list whose items must be GuildCreateJoinFlow, since getView casts them; it is null until
	 * set.
	 */
	private List mGuildCreateJoinFlows;
	private static final String TAG = "GuildCreateJoinFlowFragmentAdapter";
	private int mIsCreateOrJoin;
	private Context mContext;

	public GuildCreateJoinFlowFragmentAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Stores the given reference without notifying observers, so the caller has to refresh the
	 * list view itself.
	 */
	public void setIntegralHistorys(List mGuildCreateJoinFlows){
		this.mGuildCreateJoinFlows = mGuildCreateJoinFlows;
	}
	
	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuildCreateJoinFlowViewHolder holder;
        // A null convertView means a fresh inflate and lookup; otherwise the holder saved in the
        // tag is reused.
        if (convertView == null) {
        	holder = new GuildCreateJoinFlowViewHolder();
			convertView = View.inflate(mContext, R.layout.guild_create_join_flow_item, null);
			holder.mGuildName = (TextView)convertView.findViewById(R.id.guild_create_join_guild_name);
			holder.mCreateJoinTime = (TextView)convertView.findViewById(R.id.guild_create_join_time);
			holder.mCreateJoinType = (TextView)convertView.findViewById(R.id.guild_create_join_type);
			holder.mCreateJoinStatus = (TextView)convertView.findViewById(R.id.guild_create_join_status);
			
			// The typeface is applied once per inflated row; recycled rows keep it.
			TypefaceUtil.setTypeFace(mContext, (ViewGroup)convertView);
			convertView.setTag(holder);
        } else {
        	holder = (GuildCreateJoinFlowViewHolder)convertView.getTag();
        }
        // getItem assumes the list is set, which holds because getCount reports zero rows while it
        // is null.
        GuildCreateJoinFlow flow = (GuildCreateJoinFlow)getItem(position);
        Log.d(TAG, "mGuildRewardFlow info:" + flow);
        // 1 marks a guild creation record, anything else a join
        if(flow.getIsCreateOrJoin() == 1) {
        	holder.mCreateJoinType.setText("【创建公会】");
        } else {
        	holder.mCreateJoinType.setText("【加入公会】");
        } 
        holder.mGuildName.setText(flow.getGuildName());
        holder.mCreateJoinTime.setText(flow.getCreatedAt());
        holder.mCreateJoinStatus.setText(flow.getStatusDesc());
        
        return convertView;
	}

		
}
