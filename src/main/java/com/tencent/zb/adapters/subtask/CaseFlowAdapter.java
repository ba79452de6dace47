/*
 * Shows the flow records of a test case (time, result, review status, integral and feedback state)
 * as rows laid out according to the current user's test task. It starts with an empty LinkedList,
 * so getCount works before setTestCaseFlow is called. Each getView reloads the user through
 * UserUtil and reads the task's execute type. Type 1 shows review status and feedback integral
 * only; any other type adds the result text, feedback processing status and extra integral. Rows
 * are recycled through a ViewHolder tag, so each bind must set every visibility it depends on.
 */
package com.tencent.zb.adapters.subtask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.zb.R;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;

import java.util.LinkedList;
import java.util.List;

public class CaseFlowAdapter extends BaseAdapter {

    public static final String TAG = "CaseFlowAdapter";

    public Activity mActivity;

    public List<TestCaseFlow> mCaseFlows;

    public DisplayImageOptions mOptions;

    public TestUser mUser;

    public TestTask mTask;


    public CaseFlowAdapter(Activity activity) {
        this.mActivity = activity;
        // The empty list lets getCount return 0 without a null check; setTestCaseFlow later
        // replaces it, and passing null there makes getCount throw.
        mCaseFlows = new LinkedList<TestCaseFlow>();
    }

    @Override
    public int getCount() {
        return mCaseFlows.size();
    }

    @Override
    public Object getItem(int position) {
        // LinkedList.get walks the list from the nearer end, so each lookup costs time in
        // proportion to the position.
        return mCaseFlows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView");
        final ViewHolder viewHodler;
        // User and task are read again on every bind, so a change to the stored user appears on
        // the next redraw; both are used without null checks.
        mUser = UserUtil.getUser(mActivity);
        mTask = mUser.getTestTask();
        if (convertView == null) {
            viewHodler = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.case_flow_item, null);
            viewHodler.result = (TextView) convertView.findViewById(R.id.test_result_val);
            viewHodler.caseStatus = (TextView) convertView.findViewById(R.id.test_case_status_val);
            viewHodler.integral = (TextView) convertView.findViewById(R.id.test_rank_integral_val);
            viewHodler.time = (TextView) convertView.findViewById(R.id.test_time);
            viewHodler.integralWords = (TextView) convertView.findViewById(R.id.test_rank_name);
            viewHodler.feedbackResultStatus = (TextView) convertView.findViewById(R.id.feedback_result_status);
            viewHodler.testRankIntegralValExtra = (TextView) convertView.findViewById(R.id.test_rank_integral_val_extra);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }
        TestCaseFlow testCaseFlow = (TestCaseFlow) getItem(position);
        Log.d(TAG, "test case flow: " + testCaseFlow.toString());
        viewHodler.time.setText(testCaseFlow.getCreatedAt());
        // This label is a default that later branches may overwrite or hide.
        if (testCaseFlow.getNeedExecuteIntegral() == 0) {
            viewHodler.integralWords.setText("体验");
        } else {
            viewHodler.integralWords.setText("");
        }
        viewHodler.integralWords.setVisibility(View.GONE);
        // The text is set only for a positive feedback integral. Every later branch shows this
        // view only in that same case, so stale text left on a recycled row is never displayed.
        if (testCaseFlow.getFeedbackIntegral() > 0) {
            viewHodler.testRankIntegralValExtra.setText("+" + String.valueOf(testCaseFlow.getFeedbackIntegral()));
        }
        // These visibilities are a baseline. The execute-type branches below may change integral
        // and integralWords again, but caseStatus visibility is decided only here, so a result
        // value of 2 always hides the status.
        if (testCaseFlow.getResultValue() == 2) {
            viewHodler.caseStatus.setVisibility(View.INVISIBLE);
            viewHodler.integralWords.setVisibility(View.INVISIBLE);
            viewHodler.integral.setVisibility(View.INVISIBLE);
        } else {
            viewHodler.caseStatus.setVisibility(View.VISIBLE);
            viewHodler.integral.setVisibility(View.VISIBLE);
            viewHodler.integralWords.setVisibility(View.VISIBLE);
        }

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnFail(R.drawable.loading);
        optionsBuilder.showImageOnLoading(R.drawable.loading);
        optionsBuilder.showImageForEmptyUri(R.drawable.loading);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = optionsBuilder.build();
        // Execute type 1 hides the result, feedback status, label and extra value, leaving the
        // review status and the feedback integral; every other type uses the fuller layout in the
        // else branch.
        if (mTask.getExecuteType() == 1) {
            viewHodler.testRankIntegralValExtra.setVisibility(View.GONE);
            viewHodler.feedbackResultStatus.setVisibility(View.GONE);
            viewHodler.integralWords.setVisibility(View.GONE);
            viewHodler.result.setVisibility(View.GONE);
            Log.d(TAG, "show integral testCaseFlow: " + testCaseFlow.toString());
            // Only status 10 gets the 审核中 text in orange (0xff9470); any other status reads 审核完毕
            // in green (0x75c751).
            if (testCaseFlow.getCaseStatus() == 10) {
                viewHodler.caseStatus.setTextColor(Color.rgb(0xff, 0x94, 0x70));
                viewHodler.caseStatus.setText("审核中");
            } else {
                viewHodler.caseStatus.setTextColor(Color.rgb(0x75, 0xc7, 0x51));
                viewHodler.caseStatus.setText("审核完毕");
            }
            // In this layout the integral slot shows the feedback integral, not getIntegral; for
            // example, feedback 3 shows "+3". Zero or less keeps the slot's space but hides it.
            if (testCaseFlow.getFeedbackIntegral() > 0) {
                viewHodler.integral.setText("+" + String.valueOf(testCaseFlow.getFeedbackIntegral()));
                viewHodler.integral.setVisibility(View.VISIBLE);
            } else {
                viewHodler.integral.setVisibility(View.INVISIBLE);
            }
        } else {
            // Statuses 10, 20 and 30 each get their own label. Any other value falls through to
            // the same 不通过 label as 20 but, unlike 20, leaves integral visibility as set by the
            // baseline above.
            if (testCaseFlow.getCaseStatus() == 10) {
                viewHodler.caseStatus.setTextColor(mActivity.getResources().getColor(R.color.integral_color));
                viewHodler.caseStatus.setText("审核中");
                viewHodler.integral.setVisibility(View.INVISIBLE);
            } else if (testCaseFlow.getCaseStatus() == 20) {
                viewHodler.caseStatus.setTextColor(mActivity.getResources().getColor(R.color.gray));
                viewHodler.caseStatus.setText("不通过");
                viewHodler.integral.setVisibility(View.INVISIBLE);
            } else if (testCaseFlow.getCaseStatus() == 30) {
                viewHodler.caseStatus.setTextColor(mActivity.getResources().getColor(R.color.button_color));
                viewHodler.caseStatus.setText("已通过");
                // A passed case with zero integral says why: the label tells whether execute
                // integral is not given (need flag 0) or was already given, and the number is
                // hidden. A nonzero integral hides the label and shows the number set below.
                if (testCaseFlow.getIntegral() == 0) {
                    if (testCaseFlow.getNeedExecuteIntegral() == 0) {
                        viewHodler.integralWords.setText("不赠送执行积分(体验)");
                    } else {
                        viewHodler.integralWords.setText("执行积分已赠送");
                    }
                    viewHodler.integralWords.setVisibility(View.VISIBLE);
                    viewHodler.integral.setVisibility(View.INVISIBLE);
                } else {
                    viewHodler.integralWords.setText("");
                    viewHodler.integralWords.setVisibility(View.GONE);
                    viewHodler.integral.setVisibility(View.VISIBLE);
                }
            } else {
                viewHodler.caseStatus.setTextColor(mActivity.getResources().getColor(R.color.gray));
                viewHodler.caseStatus.setText("不通过");
            }
            viewHodler.result.setText(testCaseFlow.getResult());
            viewHodler.result.setTextColor(mActivity.getResources().getColor(R.color.gray));
            // Set after the branches, so the text is always "+N" from getIntegral even when the
            // view is hidden; for example, integral 20 shows "+20" for a passed case.
            viewHodler.integral.setText("+" + String.valueOf(testCaseFlow.getIntegral()));
            viewHodler.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
            // Result values 1 and 2 carry feedback. Processing status 3 shows 已拒绝, 2 shows 已确认 and
            // reveals a positive extra integral, and any other status shows 跟进中. Other result
            // values hide both the feedback line and the extra value.
            if (testCaseFlow.getResultValue() == 1
                    || testCaseFlow.getResultValue() == 2) {
                viewHodler.feedbackResultStatus.setVisibility(View.VISIBLE);
                viewHodler.result.setTextColor(mActivity.getResources().getColor(R.color.black));
                if (testCaseFlow.getFeedbackProcessStatus() == 3) {
                    viewHodler.feedbackResultStatus.setText("(已拒绝)");
                } else if (testCaseFlow.getFeedbackProcessStatus() == 2) {
                    viewHodler.feedbackResultStatus.setText("(已确认)");
                    if (testCaseFlow.getFeedbackIntegral() > 0) {
                        Log.d(TAG, "extra integral:" + testCaseFlow.getFeedbackIntegral());
                        viewHodler.testRankIntegralValExtra.setVisibility(View.VISIBLE);
                    } else {
                        viewHodler.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHodler.feedbackResultStatus.setText("(跟进中)");
                    viewHodler.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHodler.feedbackResultStatus.setVisibility(View.INVISIBLE);
                viewHodler.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }


    /**
     * Replaces the held list without copying; the caller's later edits appear here too.
     */
    public void setTestCaseFlow(List<TestCaseFlow> caseFlows) {
        this.mCaseFlows = caseFlows;
    }


    public final class ViewHolder {
        public TextView caseStatus;
        public TextView time;
        public TextView result;
        public TextView integral;
        public TextView integralWords;
        public TextView feedbackResultStatus;
        public TextView testRankIntegralValExtra;
    }
}
