/*
 * Binds a list of TestCaseFlow feedback records to rows of the feedback_list_task_item layout for
 * an AdapterView. setFeedbacks supplies the list, and until it is called getCount reports zero.
 * getView inflates a row only when no recycled view is given. It caches the row's child views in a
 * ViewHolder stored as the view's tag. On every call it rebinds the task name, case name, content,
 * time and processing-status label from the record at that position.
 */
package com.tencent.zb.adapters.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class FeedbackListTaskFragmentAdapter extends BaseAdapter {

    public static final String TAG = "FeedbackListTaskFragmentAdapter";

    public Activity mActivity;
    /**
     * Assigned as given by setFeedbacks and null until then.
     */
    public List<TestCaseFlow> mFeedbacks;

    public FeedbackListTaskFragmentAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return mFeedbacks != null ? mFeedbacks.size() : 0;
    }

    @Override
    public TestCaseFlow getItem(int position) {
        // Indexes the list directly, so it relies on setFeedbacks having been called and on
        // position being below getCount.
        return mFeedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list contents shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder;
        // No recycled row is available: inflate one, look up its children once, apply the custom
        // typeface to the whole view tree, and tag the holder so reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.feedback_list_task_item, null);
            viewHolder.mFeedbackContent = (TextView) view.findViewById(R.id.feedback_content);
            viewHolder.mFeedbackTime = (TextView) view.findViewById(R.id.feedback_time);
            viewHolder.mFeedbackTaskName = (TextView) view.findViewById(R.id.feedback_taskname);
            viewHolder.mFeedbackCaseName = (TextView) view.findViewById(R.id.feedback_casename);
            viewHolder.mFeedbackReplyTime = (TextView) view.findViewById(R.id.reply_time);
            viewHolder.mFeedbackReply = (TextView) view.findViewById(R.id.feedback_reply);
            viewHolder.mFeedbackReplyTimeLayout = (LinearLayout) view.findViewById(R.id.reply_time_layout);
            viewHolder.mProccessStatus = (TextView) view.findViewById(R.id.feedback_proccess_ststus);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The tag set at inflation holds this row's cached child views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TestCaseFlow item = getItem(position);

        viewHolder.mFeedbackTaskName.setText(item.getTaskName());
        viewHolder.mFeedbackCaseName.setText(item.getCaseName());
        // The all-zero timestamp text is shown as an empty time rather than as that literal
        // string.
        String timeStr = String.valueOf(item.getCreatedAt());
        if ("0000-00-00 00:00:00".equals(timeStr)) {
            timeStr = "";
        }
        viewHolder.mFeedbackContent.setText(item.getFeedbackContent());
        viewHolder.mFeedbackTime.setText(timeStr);

        // The status label shows only for result values 1 and 2. Process status 3 shows "已拒绝" in
        // grey and 2 shows "已确认" in button_color. Any other status shows "跟进中" in integral_color.
        // E.g. result 2 with process status 2 shows the button_color label. Both branches set
        // visibility because rows are recycled.
        if (item.getResultValue() == 1 || item.getResultValue() == 2) {
            viewHolder.mProccessStatus.setVisibility(View.VISIBLE);
            if (item.getFeedbackProcessStatus() == 3) {
                viewHolder.mProccessStatus.setText("已拒绝");
                viewHolder.mProccessStatus.setTextColor(Color.GRAY);
            } else if (item.getFeedbackProcessStatus() == 2) {
                viewHolder.mProccessStatus.setText("已确认");
                viewHolder.mProccessStatus.setTextColor(mActivity.getResources().getColor(R.color.button_color));
            } else {
                viewHolder.mProccessStatus.setText("跟进中");
                viewHolder.mProccessStatus.setTextColor(mActivity.getResources().getColor(R.color.integral_color));
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so row layout does not shift
            // between items.
            viewHolder.mProccessStatus.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setFeedbacks(List<TestCaseFlow> feedbacks) {
        this.mFeedbacks = feedbacks;
    }


    /**
     * Holds one row's child views; one instance is created per inflated row and stays attached as
     * that row's tag.
     */
    public final class ViewHolder {
        public TextView mFeedbackCaseName;
        public TextView mFeedbackContent, mFeedbackTime, mFeedbackReplyTime, mFeedbackReply, mFeedbackTaskName;
        public LinearLayout mFeedbackReplyTimeLayout;
        public TextView mProccessStatus;
    }

}
