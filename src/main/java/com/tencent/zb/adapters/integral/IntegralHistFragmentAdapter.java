/*
 * Lists a user's integral history records in an Android list widget. The caller hands over a list
 * through setIntegralHistorys, and each getView inflates or reuses a row and fills it from the
 * record at that position. Until a list is set, getCount reports zero rows, so the widget asks for
 * no rows. Rows are recycled through a ViewHolder stored as the view's tag, so the findViewById
 * lookups and typeface setup run once per inflated row.
 */
package com.tencent.zb.adapters.integral;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.IntegralHistory;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class IntegralHistFragmentAdapter extends BaseAdapter {

    public static final String TAG = "IntegralHistFragmentAdapter";

    public Context mContext;

    /**
     * Stored as given by setIntegralHistorys, not copied; null until then, which getCount treats
     * as an empty list.
     */
    public List<IntegralHistory> mIntegralHistorys;

    public IntegralHistFragmentAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        if (mIntegralHistorys != null) {
            return mIntegralHistorys.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so it depends on setIntegralHistorys having run; the widget
        // only passes positions below getCount.
        return mIntegralHistorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows the slot, not the record, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A null convertView means a fresh row is needed; otherwise the holder saved in its tag is
        // reused and only the data binding below runs again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.test_integral_hist_item, null);
            holder.mIntegralDetail = (TextView) convertView
                    .findViewById(R.id.integral_detail);
            holder.mIntagralTime = (TextView) convertView
                    .findViewById(R.id.integral_time);
            holder.mIntegralValue = (TextView) convertView
                    .findViewById(R.id.test_integral_val);
            holder.mIntegralLable = (TextView) convertView
                    .findViewById(R.id.test_rank_name);
            holder.mExperienceValue = (TextView) convertView
                    .findViewById(R.id.test_experience_val);
            holder.mExperienceLable = (TextView) convertView
                    .findViewById(R.id.test_experience_name);
            // Applies the app typeface to the newly inflated row's views once; recycled rows keep
            // it.
            TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IntegralHistory integralHistory = (IntegralHistory) getItem(position);
        Log.d(TAG, "mIntegralHistory info:" + integralHistory);

        holder.mIntegralDetail.setText(integralHistory.getDetail());
        holder.mIntagralTime.setText(integralHistory.getCreatedAt());
        // The sign comes from getIntegralAndOrSub, not from the value: a positive flag prefixes
        // "+", and zero or negative prefixes "-". For example, flag 1 with integral 5 shows "+5",
        // and flag 0 with integral 5 shows "-5".
        String integral = integralHistory.getIntegralAndOrSub() > 0 ? "+" + String.valueOf(integralHistory.getIntegral()) : "-" + String.valueOf(integralHistory.getIntegral());
        // Experience uses the same flag, so both values on a row carry the same sign.
        String experience = integralHistory.getIntegralAndOrSub() > 0 ? "+" + String.valueOf(integralHistory.getExperience()) : "-" + String.valueOf(integralHistory.getExperience());
        holder.mIntegralValue.setText(integral);
        holder.mExperienceValue.setText(experience);
        return convertView;
    }

    public void setIntegralHistorys(
            List<IntegralHistory> integralHistorys) {
        // Replaces the held reference; later edits to the caller's list show up in this adapter
        // too.
        this.mIntegralHistorys = integralHistorys;
    }


    public final class ViewHolder {
        public TextView mIntegralDetail;//积分明细
        public TextView mIntagralTime;//更新时间
        public TextView mIntegralValue;//积分值
        public TextView mIntegralLable;//字段名
        public TextView mExperienceValue;//增加的体验值
        public TextView mExperienceLable;//字段名
    }
}
