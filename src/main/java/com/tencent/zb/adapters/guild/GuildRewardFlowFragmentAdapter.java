/*
 * Binds GuildRewardFlow records to reward history rows showing a description, the creation time,
 * the experience amount and a sign. The description joins the bracketed type description, the task
 * name and, after "--", the case name, skipping empty parts. Type 103 rows get a green "-" and
 * every other type a red "+". setIntegralHistorys supplies the list; rows are recycled through
 * ViewHolder tags.
 */
package com.tencent.zb.adapters.guild;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.guild.GuildRewardFlow;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class GuildRewardFlowFragmentAdapter extends BaseAdapter{
    public List<GuildRewardFlow> mGuildRewardFlows;
    /**
     * Type of the most recently bound row, overwritten on each getView call.
     */
    public int mRewardType;
    public Context mContext;

    public final static String TAG = "GuildRewardFlowFragmentAdapter";

    public GuildRewardFlowFragmentAdapter(Context context) {
        mContext = context;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn before setIntegralHistorys.
        return mGuildRewardFlows != null ? mGuildRewardFlows.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mGuildRewardFlows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflates and looks up child views only for a fresh row; recycled rows reuse the holder
        // in their tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.guild_reward_hist_item, null);

            holder.mRewardDetail = (TextView) convertView.findViewById(R.id.reward_detail);
            holder.mRewardTime = (TextView) convertView.findViewById(R.id.reward_time);
            holder.mRewardType = (TextView) convertView.findViewById(R.id.reward_type);
            holder.mRewardExperience = (TextView) convertView.findViewById(R.id.reward_experience);
            TypefaceUtil.setTypeFace(mContext, (ViewGroup)convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        GuildRewardFlow  mGuildRewardFlow = (GuildRewardFlow) getItem(i);
        Log.d(TAG, "mGuildRewardFlow info:" + mGuildRewardFlow);

        String descString = mGuildRewardFlow.getTypeDesc();
        // Wraps a non-empty type description in brackets, e.g. "A" becomes "【A】"; an empty one
        // stays empty so the text starts at the task name.
        if(!"".equals(descString) && descString != null) {
            descString = "【"+mGuildRewardFlow.getTypeDesc() + "】";
        }


        // Chooses the sign and color below; both branches set text and color because recycled rows
        // keep the previous row's style.
        mRewardType = mGuildRewardFlow.getType();

        if(mRewardType == 103) {
            // With task "T" and case "C" the text becomes "【A】T--C"; with no task name it is
            // "【A】--C".
            if(! "".equals(mGuildRewardFlow.getTaskName()) && mGuildRewardFlow.getTaskName() !=null ) {
                descString = descString + mGuildRewardFlow.getTaskName();
            }

            if(! "".equals(mGuildRewardFlow.getCaseName()) && mGuildRewardFlow.getCaseName() !=null ) {
                descString = descString + "--" + mGuildRewardFlow.getCaseName();
            }

            holder.mRewardDetail.setText(descString);
            holder.mRewardTime.setText(mGuildRewardFlow.getCreatedAt());
            holder.mRewardExperience.setText(String.valueOf(mGuildRewardFlow.getExperience()));

            // Type 103 is drawn as a deduction: minus sign and experience in green.
            holder.mRewardType.setText("-");

            holder.mRewardType.setTextColor(mContext.getResources().getColor(R.color.text_integral_green_color));
            holder.mRewardExperience.setTextColor(mContext.getResources().getColor(R.color.text_integral_green_color));
        }else {
            if(! "".equals(mGuildRewardFlow.getTaskName()) && mGuildRewardFlow.getTaskName() !=null ) {
                descString = descString + mGuildRewardFlow.getTaskName();
            }

            if(! "".equals(mGuildRewardFlow.getCaseName()) && mGuildRewardFlow.getCaseName() !=null ) {
                descString = descString + "--" + mGuildRewardFlow.getCaseName();
            }

            holder.mRewardDetail.setText(descString);
            holder.mRewardTime.setText(mGuildRewardFlow.getCreatedAt());
            holder.mRewardExperience.setText(String.valueOf(mGuildRewardFlow.getExperience()));

            // Every other type is drawn as a gain: plus sign and experience in red.
            holder.mRewardType.setText("+");
            holder.mRewardType.setTextColor(Color.RED);
            holder.mRewardExperience.setTextColor(Color.RED);
        }


        return convertView;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setIntegralHistorys(List<GuildRewardFlow> mGuildRewardFlows) {
        this.mGuildRewardFlows = mGuildRewardFlows;
    }

    public final class ViewHolder{
        public TextView mRewardDetail;
        public TextView mRewardTime;
        public TextView mRewardType;
        public TextView mRewardExperience;
    }
}
