/*
 * Feeds a task's test cases to a list view, turning each TestCase into a test_task_item row. Each
 * row shows a 1-based number, the case name, the step text rendered as HTML with its links
 * rerouted through OnUrlClickSpan, the integral value and a review-state label. Rows are recycled
 * through a ViewHolder kept in the view tag. The list starts empty and setTestCases only swaps the
 * reference, so the caller must refresh the view itself.
 */
package com.tencent.zb.adapters.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.OnUrlClickSpan;
import com.tencent.zb.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class TaskCasesListAdapter extends BaseAdapter {
    public static final String TAG = "TaskCasesListAdapter";

    public Activity mActivity;
    /**
     * Starts as an empty list so getCount returns 0 before setTestCases runs; getTestCases returns
     * this same list object.
     */
    public List<TestCase> mCases = new ArrayList<TestCase>();
    public TestUser mUser;

    public TaskCasesListAdapter(Activity activity, TestUser user) {
        mActivity = activity;
        mUser = user;
    }

    @Override
    public int getCount() {
        return mCases.size();
    }

    @Override
    public Object getItem(int i) {
        return mCases.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable across data changes.
        return i;
    }

    public List<TestCase> getTestCases() {
        return mCases;
    }

    /**
     * Caches the child views of one inflated row so findViewById runs once per row, not on every
     * bind.
     */
    public final class ViewHolder {
        public TextView number;
        public TextView title;
        public TextViewFixTouchConsume desc;
        public ImageView result;
        public TextView resultValue;
        public TextView integral;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Log.d(TAG, "TaskCasesListAdapter getView start.");
        ViewHolder holder;
        // A new row is inflated and its views looked up only when the list has no recycled view;
        // otherwise the holder comes back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.test_task_item, null);
            holder.number = (TextView) view.findViewById(R.id.test_task_number);
            holder.title = (TextView) view.findViewById(R.id.test_task_title);
            holder.desc = (TextViewFixTouchConsume) view.findViewById(R.id.test_task_desc);
            holder.result = (ImageView) view.findViewById(R.id.test_task_result_icon);
            holder.resultValue = (TextView) view.findViewById(R.id.result_text);
            holder.integral = (TextView) view.findViewById(R.id.test_task_integral);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TestCase testCase = (TestCase) getItem(i);

        Log.d(TAG, "testCase:" + testCase.toString());

        // The number comes from the position, not the case: position 0 shows 1, position 4 shows
        // 5.
        holder.number.setText(mActivity.getString(R.string.test_case_number, i + 1));
        holder.title.setText(testCase.getName());

        // CRLF is replaced before bare LF because Html.fromHtml collapses raw line breaks; if LF
        // went first, "a\r\nb" would become "a\r<br>b" instead of "a<br>b".
        String replaceStr = testCase.getStep().replaceAll("\r\n", "<br>");
        CharSequence fromHtml = Html.fromHtml(replaceStr.replaceAll("\n", "<br>"));
        // The parsed text is copied into a mutable builder so its link spans can be swapped.
        SpannableStringBuilder builder = new SpannableStringBuilder(fromHtml);
        URLSpan[] urlSpans = builder.getSpans(0, fromHtml.length(), URLSpan.class);
        // 将链接替换为自定义的点击处理
        for (URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            String url = urlSpan.getURL();
            Log.d(TAG, "link url: " + url);
            // The replacement keeps the same range and flags; the original URLSpan is then removed
            // so only OnUrlClickSpan, which also gets the user, handles the tap.
            builder.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
            builder.removeSpan(urlSpan);
        }

        holder.desc.setLinksClickable(true);
        // Without a link movement method, the clickable spans would not receive taps.
        holder.desc.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        holder.desc.setText(builder);

        holder.integral.setText(String.valueOf(testCase.getIntegral()));
        // Tapping the result icon opens a two-point execution guide dialog, which its confirm
        // button dismisses.
        holder.result.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                Log.d(TAG, "task guide on click!");
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity)
                        .setTitle("任务执行攻略")
                        .setMessage("1.请先进入任务“执行步骤”指定的操作入口，再点击【开始执行】，审核范围更准确，更易通过；\n" +
                                "2.执行过程中多做各种路径的探索，发现更多问题，积分大大滴有~")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                b.create().show();
            }
        });

        // The label shows only for status 1. Report status 30, 20 and 10 show passed, not passed
        // and under review, each in its own color, and any other value shows empty text.
        // Visibility is set in both branches because recycled rows carry the previous state.
        if(testCase.getStatus() == 1) {
            holder.resultValue.setVisibility(View.VISIBLE);
            if(testCase.getReportStatus() == 30) {// 测试通过
                holder.resultValue.setText("已通过");
                holder.resultValue.setTextColor(mActivity.getResources()
                        .getColor(R.color.button_color));
            } else if(testCase.getReportStatus() == 20) {
                holder.resultValue.setText("不通过");
                holder.resultValue.setTextColor(mActivity.getResources()
                        .getColor(R.color.colorText));
            } else if(testCase.getReportStatus() == 10) {
                holder.resultValue.setText("审核中");
                holder.resultValue.setTextColor(mActivity.getResources()
                        .getColor(R.color.integral_color));
            } else {
                holder.resultValue.setText("");
            }
        } else {
            holder.resultValue.setVisibility(View.GONE);
        }

        // Runs for every row after the listener is attached, so the result icon ends up hidden.
        holder.result.setVisibility(View.GONE);
        return view;
    }

    /**
     * Only replaces the reference and logs the size; a null list would fail at size().
     */
    public void setTestCases(List<TestCase> cases) {
        mCases = cases;
        Log.d(TAG, "TestTaskAdapter case count: " + mCases.size());
    }
}
