/*
 * Renders guild members' feedback as list rows and lets a guild leader approve or reject them. The
 * caller supplies the feedback list and a shared id-to-checked map through setFeedbacks, which
 * must happen before rows are drawn because getView reads the map. getView binds each TestCaseFlow
 * into a recycled ViewHolder row, builds image thumbnails and attachment links, and shows
 * selection and audit controls by the user's guild identity. Each audit button starts an
 * AuditGuildFeedback task, which shows the shared progress dialog, posts the decision, then
 * refreshes the list. showMore expands one row's content at a time and remembers the last row it
 * touched.
 */
package com.tencent.zb.adapters.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.synctask.DownloadFile;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class GuildFeedbackAdapter extends BaseAdapter {
	public static final String TAG = "GuildFeedbackAdapter";
	/**
	 * Backing list from setFeedbacks; while null the adapter reports zero rows. A successful audit
	 * in unhandled mode removes the item from this same list.
	 */
	public List<TestCaseFlow> mFeedbacks;
	public Activity mActivity;
	public ProgressDialog mLoadingDialog;
	public DisplayImageOptions mOptions;
	public TestUser mUser;
	/**
	 * 0 means the list holds unhandled feedback: audit controls show on every leader row, and a
	 * successful audit removes the row instead of sending a broadcast.
	 */
	public int mHandled = 0;
	/**
	 * Position and root view of the row last passed to showMore, used to collapse that row when
	 * another one is expanded.
	 */
	public int mLastPosition;
	/**
	 * Checkbox state keyed by feedback id, shared with the caller so it can read the selections.
	 * An absent id reads as unchecked.
	 */
	public Map<Long, Boolean> isSelected;
	public View mLastView;

	/**
	 * Sets no data; setFeedbacks must be called before the list is shown.
	 */
	public GuildFeedbackAdapter(Activity context, int handled) {
		this.mActivity = context;
		this.mHandled = handled;
	}

	/**
	 * Dismisses only a dialog that exists and is showing, so it can run even when showProgress
	 * skipped show() for a finishing activity.
	 */
	public void closeProgress() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public int getCount() {
		if (mFeedbacks != null) {
			return mFeedbacks.size();
		} else {
			return 0;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the holder; recycled rows reuse
		// them through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.guild_feedback_item, null);
			holder.mFeedbackContent = (TextView) convertView.findViewById(R.id.feedback_content);
			holder.mFeedbackUser = (TextView) convertView.findViewById(R.id.feedback_user);
			holder.mFeedbackTime = (TextView) convertView.findViewById(R.id.feedback_time);
			holder.mFeedbackResultLayout = (LinearLayout) convertView.findViewById(R.id.feedback_result_layout);
			holder.mFeedbackResultIcon = (ImageView) convertView.findViewById(R.id.feedback_result_icon);
			holder.mFeedbackTaskName = (TextView) convertView.findViewById(R.id.feedback_taskname);
			holder.mFeedbackCaseName = (TextView) convertView.findViewById(R.id.feedback_casename);
			holder.mShowMoreLayout = (LinearLayout) convertView.findViewById(R.id.show_more_layout);
			holder.mBugImageLayout = (LinearLayout) convertView.findViewById(R.id.bug_image_layout);
			holder.mAttachmentLayout = (LinearLayout) convertView.findViewById(R.id.attachment_layout);
			holder.mFeedbackHandle = (LinearLayout) convertView.findViewById(R.id.feedback_handle);
			holder.mGuildFeedbackSystemHandleNotice = (TextView) convertView
					.findViewById(R.id.guild_feedback_system_handle_notice);
			holder.mFeedbackValidBtn = (LinearLayout) convertView.findViewById(R.id.guild_feedback_valid_layout);
			holder.mFeedbackInvalidBtn = (LinearLayout) convertView.findViewById(R.id.guild_feedback_invalid_layout);
			holder.mFeedbackMoreIconLayout = (LinearLayout) convertView.findViewById(R.id.feedback_more_icon_layout);
			holder.mFeedbackMoreIcon = (ImageView) convertView.findViewById(R.id.feedback_more_icon);
			holder.mFeedbackSelect = (SmoothCheckBox) convertView.findViewById(R.id.feedback_select);
			// The current user is reloaded only when a new row is inflated; the audit task later
			// reads this field.
			mUser = UserUtil.getUser(mActivity);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TestCaseFlow feedback = (TestCaseFlow) getItem(position);
		Log.d(TAG, "feedback: " + feedback.toString());
		holder.mFeedbackTaskName.setText(feedback.getTaskName());
		holder.mFeedbackCaseName.setText(feedback.getCaseName());
		String time = String.valueOf(feedback.getCreatedAt());
		// A zero timestamp is shown as an empty time rather than as that text.
		if ("0000-00-00 00:00:00".equals(time)) {
			time = "";
		}
		holder.mFeedbackContent.setText(feedback.getFeedbackContent());
		holder.mFeedbackUser.setText(feedback.getUin());
		holder.mFeedbackTime.setText(time);
		// The listener is removed before setChecked so that restoring a recycled row's state does
		// not fire the previous item's listener and write a wrong value into the map.
		holder.mFeedbackSelect.setOnCheckedChangeListener(null);
		// Map.get returns null for an unseen id, and unboxing that null would throw, hence the
		// null check first.
		holder.mFeedbackSelect.setChecked(isSelected.get(feedback.getId()) != null
				&& isSelected.get(feedback.getId()));
		holder.mFeedbackSelect.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean isChecked) {
				isSelected.put(feedback.getId(), isChecked);
			}
		});
		// 如果是会长显示审核按钮
		if (mUser.getGuild().getIdentity() == 1) {
			// 需要审核且需要会长处理才显示选择框
			if (feedback.isShowCheckBox() && feedback.getNeedProcess() == 1) {
				holder.mFeedbackSelect.setVisibility(View.VISIBLE);
			} else {
				holder.mFeedbackSelect.setVisibility(View.GONE);
			}
			// In the unhandled list every leader row gets the audit buttons; in other lists only
			// rows still needing the leader's review get them.
			if (mHandled == 0) {
				holder.mFeedbackHandle.setVisibility(View.VISIBLE);
			} else {
				// 需要审核且需要会长处理才显示审核反馈按钮
				if (feedback.isShowCheckBox() && feedback.getNeedProcess() == 1) {
					holder.mFeedbackHandle.setVisibility(View.VISIBLE);
				} else {
					holder.mFeedbackHandle.setVisibility(View.GONE);
				}
			}
			// 不需要审核，显示系统自动处理标签
			if (feedback.getNeedProcess() == 0) {
				holder.mGuildFeedbackSystemHandleNotice.setVisibility(View.VISIBLE);
			} else {
				holder.mGuildFeedbackSystemHandleNotice.setVisibility(View.GONE);
			}
		} else {// 普通成员
			// 成员不显示选择框
			holder.mFeedbackSelect.setVisibility(View.GONE);
			// 成员不显示审核按钮
			holder.mFeedbackHandle.setVisibility(View.GONE);
			// 不显示系统自动处理标签
			holder.mGuildFeedbackSystemHandleNotice.setVisibility(View.GONE);
		}
		// The offered buttons depend on the current guild result: 2 (rejected) offers only
		// approve, 1 (approved) offers only reject, and any other value offers both.
		if (feedback.getGuildProcessResult() == 2) {
			holder.mFeedbackValidBtn.setVisibility(View.VISIBLE);
			holder.mFeedbackInvalidBtn.setVisibility(View.GONE);
		} else if (feedback.getGuildProcessResult() == 1) {
			holder.mFeedbackValidBtn.setVisibility(View.GONE);
			holder.mFeedbackInvalidBtn.setVisibility(View.VISIBLE);
		} else {
			holder.mFeedbackValidBtn.setVisibility(View.VISIBLE);
			holder.mFeedbackInvalidBtn.setVisibility(View.VISIBLE);
		}
		// Options are rebuilt on every bind; one loading drawable covers loading, empty URI and
		// failure, and RGB_565 uses half the memory of ARGB_8888 per pixel.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.loading);
		builder.showImageForEmptyUri(R.drawable.loading);
		builder.showImageOnFail(R.drawable.loading);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		mOptions = builder.build();
		final String imageUrl = feedback.getImageUrl();
		// URLs are ';'-separated. For "a.png;b.png" this gives two entries; for "a.png;" Java's
		// split drops the trailing empty string and gives one; an empty string still gives one
		// empty entry, which the checks below reject.
		final String[] selectImages = imageUrl.split(";");
		final List<String> mImgList = Arrays.asList(selectImages);

		Log.d(TAG, "image length: " + selectImages.length + ", image url: " + imageUrl);

		// A recycled row may still hold the previous item's thumbnails, so they are cleared before
		// new ones are added.
		holder.mBugImageLayout.removeAllViews();
		if (selectImages.length != 0 && !"".equals(imageUrl) && imageUrl != null) {
			holder.mBugImageLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < selectImages.length; i++) {
				final String imgUrl = selectImages[i];
				Log.i(TAG, "value of select image " + i + " is:" + imgUrl);
				// Empty segments such as the middle of "a;;b" produce no thumbnail.
				if (imgUrl != null && !"".equals(imgUrl)) {
					View view = LayoutInflater.from(mActivity).inflate(R.layout.guild_feedback_image, null);
					// Size and margins are raw pixels, not dp.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 120);
					params.gravity = Gravity.CENTER_VERTICAL;
					params.leftMargin = 2;
					params.rightMargin = 2;
					view.setLayoutParams(params);
					final ImageView imageView = (ImageView) view.findViewById(R.id.thumbImage);
					// The click listener is attached only once loading completes, so thumbnails
					// still loading or failed do nothing when tapped.
					ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									if (view.equals(imageView)) {
										if (imageUri != null) {
											// The index is the first match in the ';'-split list,
											// so a repeated URL opens at its first occurrence. The
											// pager gets the full string plus this index.
											int index = mImgList.indexOf(imgUrl);
											Log.d(TAG, "image index:" + index + "image url: " + imgUrl);
											// 切换图片查看activity
											Intent intent = new Intent(mActivity, ImagePagerActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("imgType", "");
											// 传送所有图片的url
											bundle.putString("imgList", imageUrl);
											bundle.putInt("imgIndex", index);// 当前点击图片的索引
											intent.putExtras(bundle);
											mActivity.startActivity(intent);
										}
									}
								}
							});
						}
					});
					holder.mBugImageLayout.addView(view);// 将图片添加到线性布局中
				}
			}
		} else {
			holder.mBugImageLayout.setVisibility(View.GONE);
		}
		Log.d(TAG, "image count:" + holder.mBugImageLayout.getChildCount());

		final String attachment = feedback.getAttachment();
		final String[] selectAttachments = attachment.split(";");
		final List<String> mAttaList = Arrays.asList(selectAttachments);
		Log.d(TAG, "attachment length: " + selectAttachments.length + ", attachment url: " + attachment);
		// Clears link views left by the previous item on a recycled row before adding new ones.
		holder.mAttachmentLayout.removeAllViews();
		if (selectAttachments.length != 0 && !"".equals(attachment) && attachment != null) {
			holder.mAttachmentLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < selectAttachments.length; i++) {
				final String attachmentUrl = selectAttachments[i];
				Log.i(TAG, "value of select attachment " + i + " is:" + attachmentUrl);
				if (attachmentUrl != null && !"".equals(attachmentUrl)) {
					View view = LayoutInflater.from(mActivity).inflate(R.layout.guild_feedback_attachment, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.LEFT;
					params.topMargin = 8;
					view.setLayoutParams(params);
					TextView textView = (TextView) view.findViewById(R.id.attachment);
					// The shown name is the last '/' segment, e.g. "files/2/report.txt" gives
					// "report.txt"; a URL ending in '/' would give an empty name.
					String[] data = attachmentUrl.split("/");
					final String fileName = data[data.length - 1];
					textView.setText(fileName);
					textView.setTextColor(mActivity.getResources().getColor(R.color.blue));
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Log.d(TAG, "start to download file: " + attachmentUrl + ", file name: " + fileName);
								// Starting the download can throw, for example if the task is
								// executed twice; the error is only logged.
								new DownloadFile(mActivity, mUser, attachmentUrl, fileName).execute();
							} catch (Exception e) {
								Log.e(TAG, "download file error: " + e.toString());
							}
						}

					});
					holder.mAttachmentLayout.addView(view);// 将附件添加到线性布局中
				}
			}
		} else {
			holder.mAttachmentLayout.setVisibility(View.GONE);
		}
		Log.d(TAG, "attachment count:" + holder.mAttachmentLayout.getChildCount());

		// 审核通过
		holder.mFeedbackValidBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "audit feedback, valid feedback");
				new AuditGuildFeedback(feedback, 1).execute();
			}
		});
		// 审核不通过
		holder.mFeedbackInvalidBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "audit feedback, invalid feedback");
				new AuditGuildFeedback(feedback, 2).execute();
			}
		});
		Log.d(TAG, "guild report result:" + feedback.toString());
		// 会长处理结果或问题反馈系统处理完的处理结果
		if (feedback.getGuildProcessResult() == 0 && feedback.getFeedbackProcessStatus() == 1) {
			Log.d(TAG, "no need show process status");
			holder.mFeedbackResultIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.mFeedbackResultIcon.setVisibility(View.VISIBLE);
			if (feedback.getFeedbackProcessStatus() == 2) {
				holder.mFeedbackResultIcon.setImageResource(R.drawable.crowd_comfirmed);
			} else if (feedback.getFeedbackProcessStatus() == 3) {
				holder.mFeedbackResultIcon.setImageResource(R.drawable.refused);
			} else {
				if (feedback.getGuildProcessResult() == 1) {
					holder.mFeedbackResultIcon.setImageResource(R.drawable.guild_comfirmed);
				} else if (feedback.getGuildProcessResult() == 2) {
					holder.mFeedbackResultIcon.setImageResource(R.drawable.refused);
				}
			}
		}
		// Visibility is recomputed from the real child count, so a URL made only of separators
		// ends up hidden even though the branch above made it visible.
		holder.mBugImageLayout.setVisibility(holder.mBugImageLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		// Rows are always bound collapsed; expansion state lives only in the views changed by
		// showMore.
		holder.mShowMoreLayout.setVisibility(View.GONE);
		holder.mFeedbackContent.setMaxLines(3);
		holder.mFeedbackMoreIcon.setImageResource(R.drawable.fold);
		return convertView;
	}

	/**
	 * One dialog is created lazily and reused by every audit. It cannot be cancelled, and it is
	 * not shown for a finishing activity because showing a window there can fail.
	 */
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(this.mActivity).create();
			mLoadingDialog.setMessage("请稍候...");
			mLoadingDialog.setCancelable(false);
		}
		if (!mActivity.isFinishing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * Caches a row's child views; getView stores it as the row's tag and showMore reads it back.
	 */
	public final class ViewHolder {
		public TextView mFeedbackTitle;
		public TextView mFeedbackContent;
		public TextView mFeedbackType;
		public TextView mFeedbackUser;
		public TextView mFeedbackTime;
		public TextView mFeedbackReply;
		public TextView mFeedbackResultIntegral;
		public LinearLayout mFeedbackResultLayout;
		public ImageView mFeedbackResultIcon;
		public TextView mFeedbackTaskName;
		public TextView mFeedbackCaseName;
		public LinearLayout mShowMoreLayout;
		public LinearLayout mBugImageLayout;
		public LinearLayout mAttachmentLayout;
		public LinearLayout mFeedbackHandle;
		public TextView mGuildFeedbackSystemHandleNotice;
		public LinearLayout mFeedbackValidBtn;
		public LinearLayout mFeedbackInvalidBtn;
		public LinearLayout mFeedbackMoreIconLayout;
		public ImageView mFeedbackMoreIcon;
		public SmoothCheckBox mFeedbackSelect;
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground sends the audit
	 * request off it, and onPostExecute reports the result and closes the dialog.
	 */
	public class AuditGuildFeedback extends AsyncTask<Void, Void, Boolean> {

		public TestCaseFlow mTestCaseFlow;
		public long reportId;
		public int processResult;
		/**
		 * Stays empty unless the server returns a non-zero result, so a network failure shows no
		 * reason after the colon.
		 */
		public String auditGuildFeedbackMsg = "";

		public AuditGuildFeedback(TestCaseFlow flow, int result) {
			this.mTestCaseFlow = flow;
			// The id is captured when the task is created, before any list change.
			this.reportId = flow.getId();
			this.processResult = result;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// The request uses the user and guild id from mUser. A result of 0 means success.
				// Any other result keeps the server's "msg"; a null response or an exception,
				// including a missing key, yields false.
				JSONObject response = GuildHttpRequest.AuditGuildFeedbackFromRemote(mUser, mUser.getGuild().getId(),
						String.valueOf(reportId), processResult);
				if (response != null) {
					Log.d(TAG, "audit guild response: " + response.toString());
					int result = response.getInt("result");
					if (result == 0) {
						Log.d(TAG, "audit guild result: " + result);
						return true;
					} else {
						auditGuildFeedbackMsg = response.getString("msg");
						return false;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "audit guild result: " + e.toString());
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean status) {
			super.onPostExecute(status);
			// doInBackground never returns null, so unboxing status here cannot throw.
			if (status == true) {// 审核请求成功
				Log.d(TAG, "audit guild member feedback true");
				Toast.makeText(mActivity, "审核成功!", Toast.LENGTH_LONG).show();
				// The unhandled list drops the item locally by reference. Other lists send a
				// broadcast with this action so whichever receiver listens can reload.
				if (mHandled == 0) {// 未处理
					mFeedbacks.remove(mTestCaseFlow);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.tencent.zb.guildfeedbacklist");
					mActivity.sendBroadcast(intent);
				}
				GuildFeedbackAdapter.this.notifyDataSetChanged();
			} else {
				Log.d(TAG, "audit guild member feedback failed");
				new AlertDialog.Builder(mActivity).setTitle("审核公会成员反馈").setMessage("审核成员反馈失败: " + auditGuildFeedbackMsg.toString())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
			}
			// Runs after either branch, so the dialog closes on success and on failure.
			closeProgress();
		}
	}

	/**
	 * Stores both references as given, so later changes by the caller show up on the next redraw.
	 */
	public void setFeedbacks(List<TestCaseFlow> feedbacks, Map<Long, Boolean> isSelected) {
		this.mFeedbacks = feedbacks;
		this.isSelected = isSelected;
	}

	@Override
	public TestCaseFlow getItem(int position) {
		return mFeedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an audited item is removed.
		return position;
	}

	/**
	 * Works like an accordion: if another row was last touched and is expanded, it is collapsed
	 * first, then this row toggles. For example, expanding row 2 and then tapping row 5 collapses
	 * 2 and expands 5, and tapping 5 again collapses it.
	 */
	public void showMore(final View rootView, int position) {
		if (mLastView != null && mLastPosition != position) {
			final ViewHolder temp = (ViewHolder) mLastView.getTag();
			if (temp.mShowMoreLayout.getVisibility() == View.VISIBLE) {
				temp.mFeedbackContent.setMaxLines(3);
				temp.mShowMoreLayout.setVisibility(View.GONE);
				temp.mFeedbackMoreIcon.setImageResource(R.drawable.fold);
			}
		}
		this.mLastPosition = position;
		this.mLastView = rootView;
		final ViewHolder holder = (ViewHolder) rootView.getTag();
		// Visibility of the show-more layout holds the row's state: GONE expands to 30 lines,
		// VISIBLE collapses back to 3, and INVISIBLE leaves the row as it is.
		switch (holder.mShowMoreLayout.getVisibility()) {
		case View.VISIBLE:
			holder.mFeedbackContent.setMaxLines(3);
			holder.mShowMoreLayout.setVisibility(View.GONE);
			holder.mFeedbackMoreIcon.setImageResource(R.drawable.fold);
			break;
		case View.GONE:
			holder.mFeedbackContent.setMaxLines(30);
			holder.mShowMoreLayout.setVisibility(View.VISIBLE);
			holder.mFeedbackMoreIcon.setImageResource(R.drawable.unfold);
			break;
		case View.INVISIBLE:
			break;
		default:
			break;
		}
	}
}
