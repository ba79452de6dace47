/*
 * Binds a list of feedback records to rows that show task and case names, times, reply text, a
 * review-result icon, bug screenshots and an attachment link, and lets a tap expand one row at a
 * time. The list comes from setFeedbacks and is read by getCount and getItem. getView rebinds a
 * recycled row through the ViewHolder in its tag, and it ends by hiding the screenshot strip and
 * attachment area, with the reply text already hidden. showMore uses the reply view's visibility
 * as the expanded flag: it collapses the row remembered in mLastView and mLastPosition, then
 * toggles the tapped one.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.synctask.DownloadFile;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.Arrays;
import java.util.List;

public class FeedbackListTaskFragmentAdapter extends BaseAdapter {

	private static final String TAG = "FeedbackListTaskFragmentAdapter";
	/**
	 * Raw list whose elements getItem casts to TestCaseFlow; while it is null, getCount returns 0.
	 */
	private List mFeedbacks;
	Context mContext;
	/**
	 * Position passed to the previous showMore call; it starts at 0 while mLastView is null, so
	 * the first call never collapses anything.
	 */
	private int mLastPosition;// 上一次点击的位置
	private View mLastView;// 上一次点击的view 删除还原之用
	private DisplayImageOptions mOptions;
	/**
	 * Reloaded from preferences on each getView and handed to DownloadFile when an attachment is
	 * tapped.
	 */
	TestUser mUser;

	public FeedbackListTaskFragmentAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mFeedbacks != null ? mFeedbacks.size() : 0;
	}

	@Override
	public TestCaseFlow getItem(int position) {
		return (TestCaseFlow) mFeedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change meaning whenever a different list is set.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Reads the stored "mUser" object from the "zb" preferences every time a row is bound,
		// with null as the default when nothing is stored.
		mUser = (TestUser) new SharedPreferencesUtils(mContext,
				"zb").getObject(
				"mUser", null);
		// Only a fresh inflate looks up the child views and applies the typeface; a recycled row
		// reuses the holder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.feedback_feedback_item, null);
			holder.mFeedbackContent = (TextView) convertView
					.findViewById(R.id.f_feedback_content_tv);
			holder.mFeedbackTime = (TextView) convertView
					.findViewById(R.id.f_feedback_time_tv);
			holder.mFeedbackReply = (TextView) convertView
					.findViewById(R.id.f_feedback_reply_tv);
			holder.mFeedbackReplyImg = (ImageView) convertView
					.findViewById(R.id.f_feedback_reply_img);
			holder.mFeedbackResultLayout = (LinearLayout) convertView
					.findViewById(R.id.f_feedback_result_layout);
			holder.mFeedbackResultIcon = (ImageView) convertView
					.findViewById(R.id.f_feedback_result_icon);
			holder.mFeedbackResultIntegral = (TextView) convertView
					.findViewById(R.id.f_feedback_result_integral);
			holder.mFeedbackTaskName = (TextView) convertView
					.findViewById(R.id.task_name_mine_detail_tv);
			holder.mFeedbackCaseName = (TextView) convertView
					.findViewById(R.id.case_name_mine_detail_tv);
			holder.mFeedbackReplyTime = (TextView) convertView
					.findViewById(R.id.time_title_feed_tv);
			holder.mFeedbackReplyTimeLayout = (LinearLayout) convertView
					.findViewById(R.id.reply_time_layout);
			holder.mBugImageLayout = (LinearLayout) convertView
					.findViewById(R.id.bug_img_layout);
			holder.mAttachmentLayout = (LinearLayout) convertView
					.findViewById(R.id.attachment_layout);
			holder.mAttachmentTextView = (TextView) convertView
					.findViewById(R.id.attachment_textview);
			TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TestCaseFlow item = (TestCaseFlow) this.getItem(position);
		holder.mFeedbackTaskName.setText(item.getTaskName());
		holder.mFeedbackCaseName.setText(item.getCaseName());
		String dStr = String.valueOf(item.getCreatedAt());// 反馈时间
		String rStr = String.valueOf(item.getRedPointTime());// 回复时间
		// A zero datetime string means the feedback time is unset, so it is shown blank.
		if ("0000-00-00 00:00:00".equals(dStr)) {
			dStr = "";
		}
		// Reset to visible first because a recycled row may have hidden it; it is hidden again
		// when the reply time is zero or equals the creation time, which is treated as no reply
		// yet.
		holder.mFeedbackReplyTimeLayout.setVisibility(View.VISIBLE);
		if ("0000-00-00 00:00:00".equals(rStr)
				|| String.valueOf(item.getCreatedAt()).equals(
						String.valueOf(item.getRedPointTime()))) {
			rStr = "";// 未回复
			holder.mFeedbackReplyTimeLayout.setVisibility(View.GONE);
		}
		holder.mFeedbackContent.setText(item.getFeedbackContent());
		holder.mFeedbackTime.setText(dStr);
		holder.mFeedbackReplyTime.setText(rStr);
		if (item.getFeedbackReply() == null || ("").equals(item.getFeedbackReply())) {
			holder.mFeedbackReplyImg.setVisibility(View.INVISIBLE);
			holder.mFeedbackReply.setText("");
		} else {
			holder.mFeedbackReply.setText("【回复】:" + "\n" + item.getFeedbackReply());
			holder.mFeedbackReplyImg.setVisibility(View.VISIBLE);
		}
		// The reply text is filled but hidden here; showMore reveals it when the row is expanded.
		holder.mFeedbackReply.setVisibility(View.GONE);
		holder.mFeedbackResultIntegral.setVisibility(View.INVISIBLE);
		// Result value 1 or 2 shows the result icon; process status 3 then picks the "no" icon, 2
		// picks "yes" and shows the integral label only when the extra integral is above 0, and
		// any other status picks the unknown icon.
		if ((item.getResultValue() == 1)
				|| (item.getResultValue() == 2)) {

			holder.mFeedbackResultLayout.setVisibility(View.VISIBLE);
			holder.mFeedbackResultIcon.setVisibility(View.VISIBLE);
			if (item.getFeedbackProcessStatus() == 3) {
				holder.mFeedbackResultIcon
						.setImageResource(R.drawable.uard_item_result_no);

			} else if (item.getFeedbackProcessStatus() == 2) {
				holder.mFeedbackResultIcon
						.setImageResource(R.drawable.uard_item_result_yes);

				if (item.getFeedbackIntegral() > 0) {
					Log.d(TAG, "" + "extra integral:" + item.getFeedbackIntegral());
					holder.mFeedbackResultIntegral
							.setVisibility(View.VISIBLE);
				} else {
					holder.mFeedbackResultIntegral
							.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mFeedbackResultIcon
						.setImageResource(R.drawable.uard_item_result_unknown);
				holder.mFeedbackResultIntegral.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.mFeedbackResultLayout.setVisibility(View.INVISIBLE);
			holder.mFeedbackResultIcon.setVisibility(View.INVISIBLE);
			holder.mFeedbackResultIntegral.setVisibility(View.INVISIBLE);

		}
		// This sets the reply icon's final visibility, replacing what the earlier reply check set:
		// it shows only when a non-empty reply exists and process status is not 1.
		if ((item.getFeedbackProcessStatus() != 1)
				&& item.getFeedbackReply() != null
				&& !"".equals(item.getFeedbackReply())) {
			holder.mFeedbackReplyImg.setVisibility(View.VISIBLE);
		}else {
			holder.mFeedbackReplyImg.setVisibility(View.INVISIBLE);
		}
		
		// The loading image is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and decoded as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		final String imgSrcString = item.getImageUrl();
		// Cleared before rebuilding so a recycled row does not keep the previous item's
		// thumbnails.
		holder.mBugImageLayout.removeAllViews();
		if (!TextUtils.isEmpty(imgSrcString) && imgSrcString != null) {
			// Image URLs are separated by ';'; for example "a.png;;b.png" gives three entries, and
			// the empty middle one is skipped below, so it gets no thumbnail.
			String[] imgArray = imgSrcString.split(";");
			final List imgList = Arrays.asList(imgArray);
			holder.mBugImageLayout.removeAllViews();
			if ((imgArray.length != 0) && !"".equals(imgSrcString)
					&& imgSrcString != null) {
				holder.mBugImageLayout.setVisibility(View.VISIBLE);
				for (int n = 0; n < imgArray.length; ++n) {
					final String imgUrl = imgArray[n];
					if (imgUrl != null && !"".equals(imgUrl)) {
						final View plane1 = (View) LayoutInflater.from(mContext)
								.inflate(R.layout.circular_bug_screenshot_layout,
										null);
						// Each thumbnail is 150 by 150 pixels, since LayoutParams take pixels,
						// with 2 pixel side margins and vertical centring.
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
								150, 150);
						para.gravity = Gravity.CENTER_VERTICAL;
						para.leftMargin = 2;
						para.rightMargin = 2;
						plane1.setLayoutParams(para);
						final ImageView mImgview = (ImageView) plane1
								.findViewById(R.id.image);
						ImageLoader.getInstance().displayImage(imgUrl, mImgview,
								mOptions, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											final String imageUri, View view,
											Bitmap loadedImage) {
										// The tap handler is attached only when the image finishes
										// loading, so a thumbnail that is still loading or failed
										// opens nothing.
										mImgview.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (v.equals(mImgview)
														&& imageUri != null) {
													// The index comes from the full split list, so empty
													// entries still count and a repeated URL resolves to
													// its first occurrence; with "a.png;;b.png", tapping
													// b.png sends index 2.
													int intdex = imgList.indexOf(imgUrl);
													Log.d(TAG, "" + "img index:" + intdex
															+ "image url: "
															+ imgUrl);
													Intent intent = new Intent(
															mContext,
															ImagePagerActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("imgType",
															"");
													// The pager receives the whole ';'-joined string
													// rather than the list, along with an empty image
													// type.
													bundle.putString("imgList",
															imgSrcString);
													bundle.putInt("imgIndex",
															intdex);

													intent.putExtras(bundle);
													mContext.startActivity(intent);
												}

											}

										});
									}
								});
						holder.mBugImageLayout.addView(plane1);
					}
				}
			} else {
				holder.mBugImageLayout.setVisibility(View.GONE);
			}
		}

		// Comparing with "" first means a null attachment passes the first test and then fails the
		// null check, so null and empty both reach the else branch.
		if (!"".equals(item.getAttachment())
				&& item.getAttachment() != null) {
			holder.mAttachmentLayout.setVisibility(View.VISIBLE);
			String[] attachmentUrlStrings = item.getAttachment().split("/");
			// The text after the last '/' becomes the file name, e.g. "files/report.zip" gives
			// "report.zip"; a value without '/' is used whole.
			final String fileNameString = attachmentUrlStrings[attachmentUrlStrings.length - 1];
			holder.mAttachmentTextView.setText(fileNameString + "   " + "查看");
			holder.mAttachmentTextView.setTextColor(mContext.getResources().getColor(R.color.item_view_feedback));
			holder.mAttachmentTextView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					try {
						Log.d(TAG, "" + "start to download file: " + item.getAttachment()
								+ ", file name: " + fileNameString);
						
						// mContext must be an Activity here, or the cast throws and the catch only
						// logs it.
						new DownloadFile(((Activity) mContext), mUser,
								item.getAttachment(), fileNameString)
								.execute();
					} catch (Exception e) {
						Log.e(TAG, "" + "download file error: " + e.toString());
					}
					
				}
				
			});
		} else {
			holder.mAttachmentLayout.setVisibility(View.GONE);
			// Text and listener are cleared so a recycled row cannot start a download for an
			// earlier item.
			holder.mAttachmentTextView.setText("");
			holder.mAttachmentTextView.setOnClickListener(null);
		}

		// Every bound row ends collapsed, whatever the branches above set; only showMore makes
		// these areas visible.
		holder.mBugImageLayout.setVisibility(View.GONE);
		holder.mAttachmentLayout.setVisibility(View.GONE);
		return convertView;
	}

	final class ViewHolder {

		public TextView mFeedbackTitle;
		public TextView mFeedbackContent;
		public TextView mFeedbackType;
		public TextView mFeedbackTime;

		public ImageView mFeedbackResultIcon;
		public TextView mFeedbackResultIntegral;
		public LinearLayout mFeedbackResultLayout;
		public TextView mFeedbackTaskName;
		public TextView mFeedbackCaseName;

		public LinearLayout mFeedbackReplyTimeLayout;
		public TextView mFeedbackReplyTime;
		// 回复相关字段
		public TextView mFeedbackReply;
		public ImageView mFeedbackReplyImg;

		LinearLayout mBugImageLayout;
		public LinearLayout mAttachmentLayout;
		public TextView mAttachmentTextView;

	}

	public void setFeedbacks(List Feedbacks) {
		this.mFeedbacks = Feedbacks;
	}

	/**
	 * view must be a row returned by getView, since its tag is read as a ViewHolder.
	 */
	public void showMore(View view, int position) {
		// A different row left expanded is collapsed first, so taps through this method keep at
		// most one row open.
		if (mLastView != null && mLastPosition != position) {
			switch (((ViewHolder) (mLastView.getTag())).mFeedbackReply
					.getVisibility()) {
			case View.GONE:
				break;
			case View.VISIBLE:
				((ViewHolder) (mLastView.getTag())).mFeedbackReply
						.setVisibility(View.GONE);
				((ViewHolder) (mLastView.getTag())).mFeedbackContent
						.setMaxLines(2);
				((ViewHolder) (mLastView.getTag())).mBugImageLayout
						.setVisibility(View.GONE);
				((ViewHolder) (mLastView.getTag())).mAttachmentLayout.setVisibility(View.GONE);
				break;

			}
		}

		// 设置 上次的选中position
		mLastPosition = position;

		// 设置 上次的选中view
		mLastView = view;

		switch (((ViewHolder) (view.getTag())).mFeedbackReply.getVisibility()) {
		// Collapsed row: show the reply, allow up to 30 lines of content, and reveal screenshots
		// and attachment.
		case View.GONE:
			((ViewHolder) (view.getTag())).mFeedbackReply
					.setVisibility(View.VISIBLE);
			((ViewHolder) (view.getTag())).mFeedbackContent.setMaxLines(30);
			((ViewHolder) (view.getTag())).mBugImageLayout
					.setVisibility(View.VISIBLE);
			((ViewHolder) (view.getTag())).mAttachmentLayout.setVisibility(View.VISIBLE);
			break;

		// Expanded row: a second tap restores the two-line collapsed state.
		case View.VISIBLE:
			((ViewHolder) (view.getTag())).mFeedbackReply
					.setVisibility(View.GONE);
			((ViewHolder) (view.getTag())).mFeedbackContent.setMaxLines(2);
			((ViewHolder) (view.getTag())).mBugImageLayout
					.setVisibility(View.GONE);
			((ViewHolder) (view.getTag())).mAttachmentLayout.setVisibility(View.GONE);
			break;
		}
	}

}
