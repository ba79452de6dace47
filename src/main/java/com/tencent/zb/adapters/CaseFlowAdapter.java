/*
 * Backs a list of TestCaseFlow feedback entries with feedback_item rows showing time, status,
 * points, bug thumbnails, attachments and per-collect results. getView reloads the user and task
 * from the "zb" shared preferences on each call, fills the row, and then collapses every detail
 * section. showMore later expands or collapses a tapped row and closes the row it expanded before,
 * tracked through mLastView and mLastPosition. Thumbnails load through ImageLoader, whose
 * completion listeners attach handlers that open ImagePagerActivity; attachment links get handlers
 * that start DownloadFile. Those helper classes read mActivity and mUser directly.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.ReportCollect;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CaseFlowAdapter extends BaseAdapter {

	private static final String TAG = "CaseFlowAdapter";
	/**
	 * Package-private so the listener classes can start activities and downloads from it.
	 */
	Activity mActivity;
	/**
	 * Reassigned on each getView from shared preferences and read by the download handlers at tap
	 * time; null until the first getView.
	 */
	TestUser mUser;
	/**
	 * Starts as an empty list so getCount is 0 before setTestCaseFlow; setTestCaseFlow swaps the
	 * reference rather than copying.
	 */
	private List mCaseFlows;
	/**
	 * Position and view from the previous showMore call, so the next call on a different position
	 * can collapse that row.
	 */
	private int mLastPosition;
	private View mLastView;
	/**
	 * Refreshed from mUser in every getView and also read by showMore, which therefore needs
	 * getView to have run first.
	 */
	private TestTask mTask;
	private DisplayImageOptions mOptions;

	public CaseFlowAdapter(Activity activity) {
		super();
		mActivity = activity;
		mCaseFlows = new LinkedList();
	}

	@Override
	public int getCount() {
		return mCaseFlows.size();
	}

	@Override
	public Object getItem(int position) {

		return mCaseFlows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the entry, when the list
		// is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "case flow adpter get view");
		// User and task are read again on every bind, so a task saved under the "mUser" key takes
		// effect on the next getView; that entry must exist for mTask to be read.
		SharedPreferencesUtils spu = new SharedPreferencesUtils(mActivity, "zb");
		mUser = (TestUser) spu.getObject("mUser", null);
		mTask = mUser.getTestTask();
		ViewHolder holder = null;
		// Child views are looked up only for a new row. A recycled convertView brings its
		// ViewHolder in the tag, and any field not reassigned below keeps what the previous item
		// set.
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = View.inflate(mActivity, R.layout.feedback_item, null);
			holder.result = (TextView) convertView.findViewById(R.id.result);
			holder.caseStatus = (TextView) convertView.findViewById(R.id.feedback_status);
			holder.integral = (TextView) convertView.findViewById(R.id.case_integral);
			holder.time = (TextView) convertView.findViewById(R.id.case_time);
			holder.integralWords = (TextView) convertView.findViewById(R.id.task_integral_words);

			holder.feedbackResultStatus = (TextView) convertView.findViewById(R.id.case_flow_status);
			holder.testRankIntegralValExtra = (TextView) convertView
					.findViewById(R.id.case_integral_extra);

			holder.caseFlowItemReply = (ViewGroup) convertView
					.findViewById(R.id.case_flow_item_reply);
			holder.feedbackReply = (TextView) convertView.findViewById(R.id.feedback_reply);

			holder.caseFlowItemSubmit = (ViewGroup) convertView
					.findViewById(R.id.case_flow_item_submit);
			holder.feedbackSubmit = (TextView) convertView.findViewById(R.id.feedback_submit);
			holder.feedbackReplyTime = (TextView) convertView.findViewById(R.id.feedback_reply_time);
			holder.bugImageLayout = (LinearLayout) convertView
					.findViewById(R.id.bug_image_linear_layout);
			holder.attachmentLayout = (LinearLayout) convertView.findViewById(R.id.attachment_layout);
			holder.attachmentTextView = (TextView) convertView.findViewById(R.id.attachment_bug);
			holder.resultImageLayout = (LinearLayout) convertView
					.findViewById(R.id.result_image_linear_layout);
			holder.replyDivision = (View) convertView.findViewById(R.id.case_reply_division);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TestCaseFlow testCaseFlow = (TestCaseFlow) getItem(position);
		Log.d(TAG, "test case flow: " + testCaseFlow.toString());
		holder.time.setText(testCaseFlow.getCreatedAt());
		holder.feedbackSubmit.setText(testCaseFlow.getFeedbackContent());
		holder.feedbackReply.setText(testCaseFlow.getFeedbackReply());
		holder.feedbackReplyTime.setText("处理时间: " + testCaseFlow.getUpdatedAt());
		// Fixed text meaning the execution points were granted; it stays hidden unless the
		// approved branch finds zero integral.
		holder.integralWords.setText("执行分已赠送");
		holder.integralWords.setVisibility(View.GONE);

		// show feedback extra integral
		if (testCaseFlow.getFeedbackIntegral() > 0) {
			holder.testRankIntegralValExtra.setText("+"
					+ String.valueOf(testCaseFlow.getFeedbackIntegral()));
		}

		// Result value 2 hides the status label with INVISIBLE, which keeps its space so the row
		// does not shift.
		if (testCaseFlow.getResultValue() == 2) {
			holder.caseStatus.setVisibility(View.INVISIBLE);
		} else {
			holder.caseStatus.setVisibility(View.VISIBLE);
		}

		// The same placeholder covers loading, an empty URI and failure. RGB_565 stores two bytes
		// per pixel instead of four, and both memory and disk caching are on.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_zhanwei) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.ic_zhanwei) // resource or
																// drawable
				.showImageOnFail(R.drawable.ic_zhanwei) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// for bugs images start
		final String imageUrlString = testCaseFlow.getImageUrl();
		// Example: "u1;u2" splits into ["u1","u2"]. An empty string splits into [""], length 1, so
		// the check below must also test for the empty string. The full array, empty segments
		// included, is what the click handler searches for the tapped URL.
		String[] imageUrls = imageUrlString.split(";");
		final List imgList = Arrays.asList(imageUrls);

		// Cleared first, because a recycled row still holds the thumbnails of its previous item.
		holder.bugImageLayout.removeAllViews();
		if (imageUrls.length != 0 && !"".equals(imageUrlString) && imageUrlString != null) {

			holder.bugImageLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < imageUrls.length; i++) {

				final String imgUrl = imageUrls[i];

				Log.i(TAG, "value of select image " + i + " is:" + imgUrl);

				// Empty segments, such as the one between ";;", get no thumbnail.
				if (imgUrl != null && !"".equals(imgUrl)) {
					View mView = LayoutInflater.from(mActivity).inflate(
							R.layout.case_flow_bug_image_item, null);
					// Fixed 150 by 150 size with 2-pixel side margins, in raw pixels rather than
					// dp.
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(150, 150);
					mParams.gravity = Gravity.CENTER_VERTICAL;
					mParams.leftMargin = 2;
					mParams.rightMargin = 2;
					mView.setLayoutParams(mParams);
					ImageView imgView = (ImageView) mView.findViewById(R.id.case_flow_bug_image);

					// The listener receives this URL plus the whole list and joined string, so a
					// later tap can open the pager at this image. The tap handler is attached only
					// after loading completes.
					ImageLoader.getInstance().displayImage(imgUrl, imgView, mOptions,
							new BugImageLoadingListener(this, imgView, imgList, imgUrl, imageUrlString));

					holder.bugImageLayout.addView(mView);

				}
			}

		} else {
			holder.bugImageLayout.setVisibility(View.GONE);
		}
		// for bugs images end

		// for attachment start
		if (!"".equals(testCaseFlow.getAttachment()) && testCaseFlow.getAttachment() != null) {
			holder.attachmentLayout.setVisibility(View.VISIBLE);
			String[] urls = testCaseFlow.getAttachment().split("/");
			final String fileName = urls[urls.length - 1];
			holder.attachmentTextView.setText("" + fileName + "   查看");
			holder.attachmentTextView.setTextColor(mActivity.getResources().getColor(
					R.color.purple_1));
			holder.attachmentTextView.setOnClickListener(new AttachmentClickListener(this, testCaseFlow,
					fileName));
		} else {
			holder.attachmentLayout.setVisibility(View.GONE);
		}
		// for attachment end

		if (mTask.getExecuteType() == 1) {
			holder.testRankIntegralValExtra.setVisibility(View.GONE);
			holder.feedbackResultStatus.setVisibility(View.GONE);

			holder.integralWords.setVisibility(View.GONE);

			holder.bugImageLayout.setVisibility(View.GONE);

			holder.result.setVisibility(View.GONE);

			Log.d(TAG, "show integral testCaseFlow: " + testCaseFlow.toString());

			// feedback status text color, text
			if (testCaseFlow.getCaseStatus().equals("审核中")) {

				holder.caseStatus.setTextColor(Color.rgb(0xff, 0x94, 0x70));
				holder.caseStatus.setText("审核中");
			} else {

				holder.caseStatus.setTextColor(Color.rgb(0x75, 0xc7, 0x51));
				holder.caseStatus.setText("审核完毕");
			}

			// integral extra show
			if (testCaseFlow.getFeedbackIntegral() > 0) {

				// In this branch the main points field shows the feedback integral; zero or less
				// hides it but keeps its space.
				holder.integral.setText("+" + String.valueOf(testCaseFlow.getFeedbackIntegral()));
				holder.integral.setVisibility(View.VISIBLE);
			} else {
				holder.integral.setVisibility(View.INVISIBLE);
			}

			// 图片
			holder.resultImageLayout.removeAllViews();
			ArrayList<ReportCollect> imageCollects = (ArrayList<ReportCollect>) testCaseFlow
					.getCollectResult();

			// 保存执行结果图片地址的数组
			ArrayList<String> imgUrls = new ArrayList<String>();

			// The first pass gathers every collect URL, so each thumbnail's listener gets the full
			// list and its joined form for the pager.
			for (int i = 0; i < imageCollects.size(); i++) {
				ReportCollect reportCollect = imageCollects.get(i);
				imgUrls.add(reportCollect.getCollectUrl());
			}

			// Joined with ";", the same separator the pager receives for bug images.
			final String imgUrls_string = StringUtil.listToString(imgUrls, ";");

			for (int i = 0; i < imageCollects.size(); i++) {

				final ReportCollect reportCollect = imageCollects.get(i);

				View viewResult = LayoutInflater.from(mActivity).inflate(
						R.layout.feedback_result_image_item, null, false);

				LinearLayout attachmentLayoutResult = (LinearLayout) viewResult
						.findViewById(R.id.result_attachment_layout);
				TextView attachmentTextViewResult = (TextView) viewResult
						.findViewById(R.id.result_attachment);
				ImageView imageResult = (ImageView) viewResult.findViewById(R.id.result_image);
				TextView isValid = (TextView) viewResult.findViewById(R.id.case_result_invalid);
				TextView invalidTypeDesc = (TextView) viewResult.findViewById(R.id.result_invalid_desc);

				// Sub type 300 shows each collect URL as an image; any other sub type shows it as
				// a downloadable file link with a view label.
				if (mTask.getSubType() == 300) {
					attachmentLayoutResult.setVisibility(View.GONE);
					imageResult.setVisibility(View.VISIBLE);

					final String result_string = reportCollect.getCollectUrl();
					ImageLoader.getInstance().displayImage(result_string, imageResult,
							mOptions,
							new ResultImageLoadingListener(this, imageResult, imgUrls, result_string, imgUrls_string));

				} else {
					attachmentLayoutResult.setVisibility(View.VISIBLE);
					imageResult.setVisibility(View.GONE);
					// for attachment
					if (!"".equals(reportCollect.getCollectUrl()) && reportCollect.getCollectUrl() != null) {
						attachmentLayoutResult.setVisibility(View.VISIBLE);
						String[] urls = reportCollect.getCollectUrl().split("/");
						final String fileName = urls[urls.length - 1];
						attachmentTextViewResult.setText("" + fileName + "   查看");
						attachmentTextViewResult.setTextColor(mActivity.getResources().getColor(
								R.color.purple_1));
						attachmentTextViewResult.setOnClickListener(new ResultAttachmentClickListener(this,
								reportCollect, fileName));
					} else {
						attachmentLayoutResult.setVisibility(View.GONE);
					}
					// for attachment end
				}

				invalidTypeDesc.setText(String.valueOf(reportCollect.getInvalidTypeDesc()));

				// Processed value 2 settles the verdict: valid 1 gives qualified in green, valid 0
				// gives unqualified in orange. Anything else shows under review in orange; for
				// example, valid 1 with processed 1 falls through to under review.
				if (reportCollect.getIsValid() == 1 && reportCollect.getIsProcessed() == 2) {
					isValid.setText("合格");
					isValid.setTextColor(Color.rgb(0x75, 0xc7, 0x51));
				} else if (reportCollect.getIsValid() == 0 && reportCollect.getIsProcessed() == 2) {
					isValid.setText("不合格");
					isValid.setTextColor(Color.rgb(0xff, 0x94, 0x70));
				} else {
					isValid.setText("审核中");
					isValid.setTextColor(Color.rgb(0xff, 0x94, 0x70));
				}

				// Inserted at index i so entries keep the order of the collect list.
				holder.resultImageLayout.addView(viewResult, i);
			}

		} else {
			// feedback status text color, text
			if (testCaseFlow.getCaseStatus().equals("审核中")) {

				holder.caseStatus.setTextColor(Color.rgb(0xff, 0x94, 0x70));
				holder.caseStatus.setText("审核中");
			} else if (testCaseFlow.getCaseStatus().equals("审核不通过")
					|| testCaseFlow.getCaseStatus().equals("未知")) {

				// Both not-approved and unknown statuses display as not passed, in gray.
				holder.caseStatus.setTextColor(Color.rgb(0xa6, 0xa6, 0xa6));
				holder.caseStatus.setText("未通过");
			} else if (testCaseFlow.getCaseStatus().equals("审核通过")) {

				holder.caseStatus.setTextColor(Color.rgb(0x75, 0xc7, 0x51));

				// An approved entry with zero integral shows the granted-points text instead of a
				// "+0".
				if (testCaseFlow.getIntegral() == 0) {
					holder.integralWords.setVisibility(View.VISIBLE);
					holder.integral.setVisibility(View.INVISIBLE);
				} else {
					holder.integralWords.setVisibility(View.GONE);
					holder.integral.setVisibility(View.VISIBLE);
				}
				holder.caseStatus.setText("已通过");
			}

			// basic integral
			holder.result.setText(testCaseFlow.getResult());
			holder.result.setTextColor(mActivity.getResources().getColor(R.color.deep_gray));
			// Always prefixed with "+", e.g. integral 5 shows "+5". The status branch above
			// decides whether it is visible.
			holder.integral.setText("+" + String.valueOf(testCaseFlow.getIntegral()));

			// extra integral
			holder.testRankIntegralValExtra.setVisibility(View.INVISIBLE);

			// Result values 1 and 2 color the result orange and show the feedback process status
			// in parentheses. Extra points appear only when that status is 2 and the feedback
			// integral is positive.
			if (testCaseFlow.getResultValue() == 1 || testCaseFlow.getResultValue() == 2) {
				holder.feedbackResultStatus.setVisibility(View.VISIBLE);
				holder.result.setTextColor(mActivity.getResources().getColor(R.color.orange_1));

				if (testCaseFlow.getFeedbackProcessStatus() == 3) {
					// 已拒绝
					holder.feedbackResultStatus.setText("(已拒绝)");

				} else if (testCaseFlow.getFeedbackProcessStatus() == 2) {
					// 已确认
					holder.feedbackResultStatus.setText("(已确认)");
					if (testCaseFlow.getFeedbackIntegral() > 0) {

						Log.d(TAG, "extra integral:" + testCaseFlow.getFeedbackIntegral());
						holder.testRankIntegralValExtra.setVisibility(View.VISIBLE);
					} else {
						holder.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
					}
				} else {
					// 跟进中
					holder.feedbackResultStatus.setText("(跟进中)");
					holder.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.feedbackResultStatus.setVisibility(View.INVISIBLE);
				holder.testRankIntegralValExtra.setVisibility(View.INVISIBLE);
			}

		}

		// Every detail section is collapsed at the end of each bind, overriding any visibility set
		// above. So a row, recycled or new, always starts collapsed, and only showMore expands it.
		holder.caseFlowItemSubmit.setVisibility(View.GONE);
		holder.bugImageLayout.setVisibility(View.GONE);
		holder.attachmentLayout.setVisibility(View.GONE);
		holder.caseFlowItemReply.setVisibility(View.GONE);
		holder.feedbackReply.setVisibility(View.GONE);
		holder.resultImageLayout.setVisibility(View.GONE);
		holder.feedbackReplyTime.setVisibility(View.GONE);
		holder.replyDivision.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Replaces the backing list by reference; this method does not call notifyDataSetChanged, so
	 * the list view refreshes only when that is done elsewhere.
	 */
	public void setTestCaseFlow(List feedbackList) {
		mCaseFlows = feedbackList;
	}

	/**
	 * Toggles the detail sections of a tapped row. The view must be a row built by getView,
	 * because its tag is read as a ViewHolder.
	 */
	public void showMore(final View view, int position) {

		Log.d(TAG, "show more feedback");

		// When a different position is tapped, the row expanded before is collapsed first, so
		// expanding one row closes the previous one.
		if (mLastView != null && mLastPosition != position) {

			ViewHolder holder = (ViewHolder) mLastView.getTag();
			// The submit section's visibility marks whether a row is expanded; an already
			// collapsed row needs no change.
			switch (holder.caseFlowItemSubmit.getVisibility()) {
			case View.VISIBLE:

				holder.caseFlowItemReply.setVisibility(View.GONE);
				holder.caseFlowItemSubmit.setVisibility(View.GONE);
				holder.bugImageLayout.setVisibility(View.GONE);
				holder.feedbackReply.setVisibility(View.GONE);
				holder.resultImageLayout.setVisibility(View.GONE);
				holder.feedbackReplyTime.setVisibility(View.GONE);
				holder.replyDivision.setVisibility(View.GONE);
				holder.attachmentLayout.setVisibility(View.GONE);
				break;
			case View.GONE:
				break;

			}

		}

		// Recorded before the toggle, so tapping the same row again skips the collapse step and
		// the switch below closes it instead.
		mLastPosition = position;
		mLastView = view;
		TestCaseFlow testCaseFlow = (TestCaseFlow) getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// VISIBLE collapses every section and GONE expands; INVISIBLE reaches default and changes
		// nothing.
		switch (holder.caseFlowItemSubmit.getVisibility()) {

		case View.VISIBLE:
			holder.caseFlowItemSubmit.setVisibility(View.GONE);
			holder.caseFlowItemReply.setVisibility(View.GONE);
			holder.feedbackReply.setVisibility(View.GONE);
			holder.resultImageLayout.setVisibility(View.GONE);
			holder.feedbackReplyTime.setVisibility(View.GONE);
			holder.bugImageLayout.setVisibility(View.GONE);
			holder.replyDivision.setVisibility(View.GONE);
			holder.attachmentLayout.setVisibility(View.GONE);
			break;

		case View.GONE:
			holder.caseFlowItemSubmit.setVisibility(View.VISIBLE);

			// These are switched on, then each is reset below by its own content check.
			holder.bugImageLayout.setVisibility(View.VISIBLE);
			holder.resultImageLayout.setVisibility(View.VISIBLE);

			holder.caseFlowItemReply.setVisibility(View.GONE);
			holder.replyDivision.setVisibility(View.GONE);
			holder.feedbackReplyTime.setVisibility(View.GONE);

			holder.feedbackSubmit.setVisibility(View.VISIBLE);
			// Empty feedback content hides the submitted text; getFeedbackContent must not return
			// null, since equals is called on it.
			if (testCaseFlow.getFeedbackContent().equals("")) {
				holder.feedbackSubmit.setVisibility(View.GONE);
			}

			holder.bugImageLayout.setVisibility(View.VISIBLE);
			// Bug images and attachments stay hidden for execute type 1, matching getView, which
			// lists collect results for that type.
			if (testCaseFlow.getImageUrl().equals("") || mTask.getExecuteType() == 1) {

				holder.bugImageLayout.setVisibility(View.GONE);
			}

			holder.attachmentLayout.setVisibility(View.VISIBLE);
			if (testCaseFlow.getAttachment().equals("") || mTask.getExecuteType() == 1) {

				holder.attachmentLayout.setVisibility(View.GONE);
			}

			holder.feedbackReply.setVisibility(View.GONE);
			// A non-empty reply reveals the reply block, its divider, the reply text and the
			// processing time.
			if (!(testCaseFlow.getFeedbackReply() == null) && !"".equals(testCaseFlow.getFeedbackReply())) {
				holder.caseFlowItemReply.setVisibility(View.VISIBLE);
				holder.replyDivision.setVisibility(View.VISIBLE);
				holder.feedbackReply.setVisibility(View.VISIBLE);
				holder.feedbackReplyTime.setVisibility(View.VISIBLE);
			}

			holder.resultImageLayout.setVisibility(View.GONE);
			// A non-empty collect list also reveals the reply block, so the result entries appear
			// inside it even without a reply.
			if ((!(testCaseFlow.getCollectResult() == null) && !"".equals(testCaseFlow
					.getCollectResult())) && (testCaseFlow.getCollectResult().size() > 0)) {
				holder.caseFlowItemReply.setVisibility(View.VISIBLE);
				holder.replyDivision.setVisibility(View.VISIBLE);
				holder.resultImageLayout.setVisibility(View.VISIBLE);
				holder.feedbackReplyTime.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;

		}

	}
}
