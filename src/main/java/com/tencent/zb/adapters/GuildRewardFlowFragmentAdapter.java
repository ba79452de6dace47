/*
 * Binds guild reward-flow records to rows that show a detail line, the creation time, a sign and
 * an experience value. The host supplies the list through setIntegralHistorys. Type 103 rows get a
 * minus sign in dark green, and all others get a plus sign in red. Each row's detail text is built
 * from the type description, task name and case name.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.GuildRewardFlow;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class GuildRewardFlowFragmentAdapter extends BaseAdapter {
    private static final String TAG = "GuildRewardFlowFragmentAdapter";

    private List mGuildRewardFlows;
    private Context mContext;
    /**
     * Overwritten on every getView call; it only holds the type of the row being bound.
     */
    private int mRewardType = 0;

    public GuildRewardFlowFragmentAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGuildRewardFlows != null ? mGuildRewardFlows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Has no null guard, so it relies on the list view asking only for positions below
        // getCount, which is zero while the list is null.
        return mGuildRewardFlows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GuildRewardFlowFragmentAdapterViewHolder viewHolder;

        // Rows are recycled: new rows are inflated and cached in a holder set as the tag, and
        // reused rows read the holder back.
        if (convertView == null) {
            viewHolder = new GuildRewardFlowFragmentAdapterViewHolder(this);
            convertView = View.inflate(mContext, R.layout.guild_reward_flow_listitem,null);
            viewHolder.mRewardDetail = (TextView)convertView.findViewById(R.id.reward_detail);
            viewHolder.mRewardTime = (TextView)convertView.findViewById(R.id.reward_time);
            viewHolder.mRewardType = (TextView)convertView.findViewById(R.id.reward_type);
            viewHolder.mRewardExperience = (TextView)convertView.findViewById(R.id.reward_experience);

            TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuildRewardFlowFragmentAdapterViewHolder)convertView.getTag();
        }

        final GuildRewardFlow mGuildRewardFlow = (GuildRewardFlow) getItem(position);
        Log.d(TAG, "mGuildRewardFlow info:" + mGuildRewardFlow);

        String typeString;
        typeString = mGuildRewardFlow.getTypeDesc();
        // A non-empty description is wrapped in brackets, and a null or empty one adds nothing to
        // the detail text.
        if( ! "".equals(typeString) && typeString != null ) {
            typeString =  "【" + mGuildRewardFlow.getTypeDesc() + "】";
          } else {
            typeString = "";
          }
        // For example, description "A", task "T" and case "C" give "【A】T--C". With only a case
        // name the result is "【A】--C", and with all three empty the text is empty.
        mRewardType = mGuildRewardFlow.getType();
        // type 103 is shown as a deduction
        if( mRewardType == 103 ) {
            if( ! "".equals(mGuildRewardFlow.getTaskName()) && mGuildRewardFlow.getTaskName() != null) {
                typeString = typeString + mGuildRewardFlow.getTaskName();
            }
            if( ! "".equals(mGuildRewardFlow.getCaseName()) && mGuildRewardFlow.getCaseName() != null) {
                typeString = typeString + "--" + mGuildRewardFlow.getCaseName();
            }
            viewHolder.mRewardDetail.setText(typeString);
            viewHolder.mRewardTime.setText(mGuildRewardFlow.getCreatedAt());
            viewHolder.mRewardExperience.setText(String.valueOf(mGuildRewardFlow.getExperience()));
            // Both sign and amount are recolored on every bind, so a recycled row never keeps the
            // previous row's colors.
            viewHolder.mRewardType.setText("-");
            viewHolder.mRewardType.setTextColor(mContext.getResources().getColor(R.color.bg_dark_green));
            viewHolder.mRewardExperience.setTextColor(mContext.getResources().getColor(R.color.bg_dark_green));
        } else {
            if( ! "".equals(mGuildRewardFlow.getTaskName()) && mGuildRewardFlow.getTaskName() != null) {
                typeString = typeString + mGuildRewardFlow.getTaskName();
            }
            if( ! "".equals(mGuildRewardFlow.getCaseName()) && mGuildRewardFlow.getCaseName() != null) {
                typeString = typeString + "--" + mGuildRewardFlow.getCaseName();
            }

            viewHolder.mRewardDetail.setText(typeString);
            viewHolder.mRewardTime.setText(mGuildRewardFlow.getCreatedAt());
            viewHolder.mRewardExperience.setText(String.valueOf(mGuildRewardFlow.getExperience()));
            viewHolder.mRewardType.setText("+");
            viewHolder.mRewardType.setTextColor(Color.RED);
            viewHolder.mRewardExperience.setTextColor(Color.RED);
        }

        return convertView;
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setIntegralHistorys(List guildRewardFlows) {
        mGuildRewardFlows = guildRewardFlows;
    }
}
