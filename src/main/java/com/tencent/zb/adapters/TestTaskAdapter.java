/*
 * Shows a task's test cases as rows with a 1-based number, a title, step text with clickable
 * links, an integral and a result icon. The case list starts empty and is replaced by
 * setTestCases. getView inflates testcase_item once per row, keeps its views in a
 * TestTaskViewHolder, and rebuilds the text and listeners on every bind. The result icon appears
 * only for cases with status 1, picks its image from the report status, and opens a fixed guide
 * dialog when tapped.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.AlertDialog.Builder;
import com.tencent.zb.widget.OnUrlClickSpan;
import com.tencent.zb.widget.TextViewFixTouchConsume;
import com.tencent.zb.widget.TextViewFixTouchConsume.LocalLinkMovementMethod;

import java.util.ArrayList;
import java.util.List;

public class TestTaskAdapter extends BaseAdapter {

	private static final String TAG = "TestTaskAdapter";

	Activity mActivity;
	private TestUser mUser;
	/**
	 * Starts empty so that getCount works before setTestCases. getTestCases returns this same list
	 * object.
	 */
	private List mCases = new ArrayList();

	public TestTaskAdapter(Activity activity, TestUser user) {
		this.mActivity = activity;
		this.mUser = user;
	}

	@Override
	public int getCount() {
		return mCases.size();
	}

	@Override
	public Object getItem(int position) {
		return mCases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List getTestCases() {
		return mCases;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "TestTaskAdapter getView start.");
		TestTaskViewHolder holder;
		View task = null;
		if (convertView == null) {
			holder = new TestTaskViewHolder(this);
			task = View.inflate(mActivity, R.layout.testcase_item, null);
			holder.number = (TextView) task
					.findViewById(R.id.case_item_num_desc);
			holder.title = (TextView) task.findViewById(R.id.case_title);
			holder.desc = (TextViewFixTouchConsume) task
					.findViewById(R.id.case_desc);
			holder.result = (ImageView) task.findViewById(R.id.case_result);
			holder.integral = (TextView) task
					.findViewById(R.id.case_item_integral_num);
			task.setTag(holder);
			convertView = task;
		} else {
			holder = (TestTaskViewHolder) convertView.getTag();
		}

		TestCase testCase = (TestCase) getItem(position);
		Log.d(TAG, "testCase:" + testCase.toString());

		holder.number.setText(mActivity.getString(R.string.case_title,
				position + 1));
		holder.title.setText(testCase.getName());

		// Line breaks become <br> before HTML parsing, with \r\n replaced first so that no \r is
		// left. The step must be non-null.
		String testCaseStep = testCase.getStep().replaceAll("\r\n", "<br>")
				.replaceAll("\n", "<br>");
		CharSequence charSequence = Html.fromHtml(testCaseStep);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				charSequence);
		URLSpan urlSpans[] = builder.getSpans(0, charSequence.length(),
				URLSpan.class);
		// Each URLSpan is replaced by an OnUrlClickSpan over the same range with the same flags,
		// so taps are handled with the current user. The array is taken before the loop, so
		// removals do not disturb it.
		for (URLSpan span : urlSpans) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			int mFlags = builder.getSpanFlags(span);
			String url = span.getURL();
			Log.d(TAG, "link url: " + url);
			ClickableSpan mClickableSpan = new OnUrlClickSpan(mActivity, url, mUser);
			builder.setSpan(mClickableSpan, start, end, mFlags);
			builder.removeSpan(span);
		}
		holder.desc.setLinksClickable(true);
		// desc is a TextViewFixTouchConsume and is paired with its own LocalLinkMovementMethod so
		// that the spans respond to taps.
		holder.desc.setMovementMethod(LocalLinkMovementMethod.getInstance());
		holder.desc.setText(builder);

		holder.integral.setText(String.valueOf(testCase.getIntegral()));
		// A new listener is set on every bind and replaces the one left on a recycled row. The
		// dialog's single button only dismisses it.
		holder.result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "task guide on click!");
				new Builder(mActivity)
						.setTitle("任务执行攻略")
						.setMessage(
								"1.请先进入任务“执行步骤”指定的操作入口，再点击【开始执行】，审核范围更准确，更易通过；\n2.执行过程中多做各种路径的探索，发现更多问题，积分大大滴有~")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

			}
		});
		// Report status 30, 20 and 10 choose the ok, wrong and problem icons. Any other value
		// clears the image.
		if (testCase.getStatus() == 1) {
			if (testCase.getReportStatus() == 30) {
				holder.result.setImageResource(R.drawable.ico_task_result_ok);
			} else if (testCase.getReportStatus() == 20) {
				holder.result.setImageResource(R.drawable.ico_task_result_wrong);
			} else if (testCase.getReportStatus() == 10) {
				holder.result
						.setImageResource(R.drawable.ico_task_result_problem);
			} else {
				holder.result.setImageDrawable(null);
			}
			holder.result.setVisibility(View.VISIBLE);
		} else {
			// When the status is not 1, the icon is gone, so it can be neither seen nor tapped.
			holder.result.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Takes the given list without copying it. The list must be non-null because its size is
	 * logged, and no change notification is sent here.
	 */
	public void setTestCases(List cases) {
		this.mCases = cases;
		Log.d(TAG, "TestTaskAdapter case count: " + mCases.size());
	}
}
