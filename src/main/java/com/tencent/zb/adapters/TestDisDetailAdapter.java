/*
 * Binds test cases to list rows that show a numbered title, an optional notice, the steps and
 * expected result, optional per-case statistics and an image strip. getView inflates
 * discase_detail once per row and keeps its views in a TestDisDetailViewHolder. On every bind it
 * parses each HTML text into spans and swaps their links for OnUrlClickSpan. Statistics come from
 * a map keyed by case id and appear only for classify 1 tasks with isDrawed 1. Images appear only
 * when the list holds exactly one case, and tapping a loaded image opens ImagePagerActivity at
 * that image's index.
 */
package com.tencent.zb.adapters;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.models.guild.GuildCaseStatics;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.OnUrlClickSpan;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TestDisDetailAdapter extends BaseAdapter {

	private static final String TAG = "TestDisDetailAdapter";

	BaseActivity mActivity;
	private List mCases;
	/**
	 * Maps case id to GuildCaseStatics. The three-argument constructor leaves it null, so the
	 * statistics branch of getView and setTestCasesStaitcs need the five-argument constructor.
	 */
	private Map mGuildCaseStaticsMap;
	/**
	 * Statistics are drawn only when this is 1, and the three-argument constructor leaves it 0.
	 */
	private int isDrawed;
	private TestUser mUser;
	private DisplayImageOptions mOptions;
	/**
	 * Scratch state shared by the three text blocks in getView. Each block overwrites builder,
	 * urlSpans and charSequence, so between calls they hold only the expected-result block's
	 * values.
	 */
	private SpannableStringBuilder builder;
	private URLSpan urlSpans[];
	private CharSequence charSequence;
	/**
	 * Holds the ";"-split image list of the current bind; null when its detailImgs is null or empty.
	 */
	private List imagelist;

	/**
	 * Leaves the statistics map null and isDrawed 0, so rows built by this adapter never show
	 * statistics.
	 */
	public TestDisDetailAdapter(BaseActivity activity, List cases,
			TestUser user) {
		this.mActivity = activity;
		this.mCases = cases;
		this.mUser = user;
	}

	public TestDisDetailAdapter(BaseActivity activity, List cases,
			Map staticsMap, int isDrawed, TestUser user) {
		this.mActivity = activity;
		this.mCases = cases;
		this.mUser = user;
		this.mGuildCaseStaticsMap = staticsMap;
		this.isDrawed = isDrawed;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView still need a non-null list.
		return (mCases != null) ? mCases.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(11)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TestDisDetailViewHolder holder;
		View detailContent = null;
		if (convertView == null) {
			// A row is built only when none is recycled. The holder keeps the looked-up views, and
			// the typeface is applied only at inflation, so a recycled row keeps it.
			holder = new TestDisDetailViewHolder(this);
			detailContent = View.inflate(mActivity, R.layout.discase_detail,
					null);
			holder.num = (TextView) detailContent
					.findViewById(R.id.test_case_num_desc);
			holder.title = (TextView) detailContent
					.findViewById(R.id.test_case_title);
			holder.notice = (TextView) detailContent
					.findViewById(R.id.test_case_notice_content);
			holder.step = (TextView) detailContent
					.findViewById(R.id.test_case_step);
			holder.result = (TextView) detailContent
					.findViewById(R.id.test_case_result);
			holder.noticeTitle = (TextView) detailContent
					.findViewById(R.id.test_case_notice_desc);
			holder.noticeBorderAbove = (View) detailContent
					.findViewById(R.id.test_case_notice_border_above);
			holder.caseStatics = (LinearLayout) detailContent
					.findViewById(R.id.case_statics_container);
			holder.passUinCnt = (TextView) detailContent
					.findViewById(R.id.case_pass_uin_count);
			holder.notProcessNum = (TextView) detailContent
					.findViewById(R.id.case_discuss_count);

			TypefaceUtil.setTypeFace(mActivity,
					(ViewGroup) detailContent);

			detailContent.setTag(holder);
			convertView = detailContent;
		} else {
			holder = (TestDisDetailViewHolder) convertView.getTag();
		}

		TestCase testCase = (TestCase) getItem(position);

		// Numbers are 1-based, so position 0 reads as case 1, and the trailing spaces pad the
		// label before the title.
		holder.num.setText(mActivity.getString(R.string.case_title,
				position + 1) + "   ");
		holder.num.setTextColor(mActivity.getResources().getColor(
				R.color.zx_red));
		holder.title.setText(testCase.getName());
		// A null or empty notice hides both the notice and its heading.
		if (testCase.getNotice() != null
				&& !"".equals(testCase.getNotice())) {
			holder.notice.setVisibility(View.VISIBLE);
			holder.noticeTitle.setVisibility(View.VISIBLE);

			// The border above the notice is hidden in both branches.
			holder.noticeBorderAbove.setVisibility(View.GONE);

			// Raw line breaks become <br> before parsing because Html.fromHtml treats newlines as
			// plain whitespace. \r\n is replaced before \n so that no stray \r is left.
			charSequence = Html.fromHtml(testCase.getNotice()
					.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
			builder = new SpannableStringBuilder(charSequence);
			urlSpans = builder.getSpans(0, charSequence.length(),
					URLSpan.class);
			// Each URLSpan is swapped for an OnUrlClickSpan over the same range with the same
			// flags, so a tap is handled by OnUrlClickSpan with the current user. The span array
			// is taken before the loop, so removing spans does not disturb the iteration.
			for (URLSpan span : urlSpans) {
				int start = builder.getSpanStart(span);
				int end = builder.getSpanEnd(span);
				int mFlags = builder.getSpanFlags(span);
				String url = span.getURL();
				Log.d(TAG, "link url: " + url);
				ClickableSpan mClickableSpan = new OnUrlClickSpan(mActivity,
						url, mUser);
				builder.setSpan(mClickableSpan, start, end, mFlags);
				builder.removeSpan(span);
			}
			holder.notice.setLinksClickable(true);
			// LinkMovementMethod is what lets the clickable spans react to taps.
			holder.notice.setMovementMethod(LinkMovementMethod.getInstance());
			holder.notice.setText(builder);
		} else {
			holder.notice.setVisibility(View.GONE);
			holder.noticeTitle.setVisibility(View.GONE);
			holder.noticeBorderAbove.setVisibility(View.GONE);
		}

		// Steps and expected result have no null check, so each case must supply both. They get
		// the same line-break and link conversion as the notice.
		charSequence = Html.fromHtml(testCase.getStep()
				.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
		builder = new SpannableStringBuilder(charSequence);
		urlSpans = builder
				.getSpans(0, charSequence.length(), URLSpan.class);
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
		holder.step.setLinksClickable(true);
		holder.step.setMovementMethod(LinkMovementMethod.getInstance());
		holder.step.setText(builder);

		charSequence = Html
				.fromHtml(testCase.getExpectResult()
						.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
		builder = new SpannableStringBuilder(charSequence);
		urlSpans = builder
				.getSpans(0, charSequence.length(), URLSpan.class);
		for (URLSpan span : urlSpans) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			int mFlags = builder.getSpanFlags(span);
			String url = span.getURL();
			Log.d(TAG, "link url: " + url);
			ClickableSpan mClickableSpan = new OnUrlClickSpan(mActivity,
					url, mUser);
			builder.setSpan(mClickableSpan, start, end, mFlags);
			builder.removeSpan(span);
		}
		holder.result.setLinksClickable(true);
		holder.result.setMovementMethod(LinkMovementMethod.getInstance());
		holder.result.setText(builder);

		// Statistics need a task with classify 1 and isDrawed 1, and mUser.getTestTask() must be
		// non-null. A case missing from the map hides the block.
		if (mUser.getTestTask().getClassify() == 1 && isDrawed == 1) {

			GuildCaseStatics statics = (GuildCaseStatics) mGuildCaseStaticsMap
					.get(testCase.getId());
			if (statics == null) {
				holder.caseStatics.setVisibility(View.GONE);
			} else {
				holder.caseStatics.setVisibility(View.VISIBLE);
				// Shows passed users over executed users, so 4 passed of 6 executed gives "4/6".
				holder.passUinCnt.setText(String.valueOf(statics
						.getPassUinCnt())
						+ "/"
						+ String.valueOf(statics.getExecUinCnt()));
				// Shows unprocessed over the total of unprocessed plus processed, so 3 and 5 give
				// "3/8".
				holder.notProcessNum.setText(String.valueOf(statics
						.getNotProcessNum())
						+ "/"
						+ String.valueOf((statics.getNotProcessNum() + statics
								.getProcessNum())));
			}
		} else {
			holder.caseStatics.setVisibility(View.GONE);
		}

		Log.d(TAG, "case count in task:" + getCount());
		final View images_layout = convertView
				.findViewById(R.id.test_item__images_layout);
		Log.d(TAG, "testCase:" + testCase);

		final String detailImgs = testCase.getDetailImgs();
		// Images are shown only when the list holds exactly one case, and any other count hides
		// the strip.
		if (getCount() == 1) {
			// An empty string hides the strip. A null value falls into the else branch, where
			// imagelist becomes null and no image is added.
			if ("".equals(detailImgs)) {
				Log.d(TAG, "set image visible gone");
				images_layout.setVisibility(View.GONE);
			} else {

				images_layout.setVisibility(View.VISIBLE);

				ViewGroup image_content = (ViewGroup) convertView
						.findViewById(R.id.test_item_images_content);
				// Old image views are removed first because a recycled row may still hold the
				// images of an earlier bind.
				image_content.removeAllViews();
				if (detailImgs == null) {
					Log.d(TAG, "image list is null.");
				}

				if (detailImgs != null && !"".equals(detailImgs)) {
					// The split keeps inner empty entries and drops trailing ones. For example,
					// "a.jpg;;b.jpg" gives [a.jpg, , b.jpg], and "a.jpg;" gives [a.jpg].
					imagelist = Arrays.asList(detailImgs
							.trim().split(";"));
				} else {
					imagelist = null;
				}
				boolean mImgExist = false;
				if (imagelist != null && imagelist.size() > 0) {
					for (int i = 0; i < imagelist.size(); i++) {
						String imgUrl = (String) imagelist.get(i);

						// Empty entries are skipped, but i still counts them. In the example
						// above, b.jpg gets index 2, which matches its place in the full string
						// passed to ImagePagerActivity.
						if (!"".equals(imgUrl)) {
							mImgExist = true;
						} else {
							continue;
						}

						View images_items = (LinearLayout) View.inflate(
								mActivity, R.layout.test_item_images_item,
								null);
						final ImageView image_item = (ImageView) images_items
								.findViewById(R.id.test_item_image);

						// Every item after list index 0 gets a left margin of 20, in pixels,
						// including the first shown image when earlier entries were empty.
						if (i > 0) {
							MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
									image_item.getLayoutParams());
							margin.setMargins(20, 0, 0, 0);// 4个参数按顺序分别是左.上.右.下
							LayoutParams layoutParams = new LinearLayout.LayoutParams(
									margin);
							image_item.setLayoutParams(layoutParams);
						}
						// One placeholder drawable covers loading, an empty URI and failure.
						// Images are cached in memory and on disk and decoded as RGB_565, which
						// uses two bytes per pixel.
						mOptions = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.testcase_image_default)
								.showImageForEmptyUri(R.drawable.testcase_image_default)
								.showImageOnFail(R.drawable.testcase_image_default)
								.resetViewBeforeLoading(true)
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();

						// These final copies let the load listener and the click handler use this
						// iteration's index and URL.
						final int imgIndex = i;

						final String imgUrlFinal = imgUrl;

						ImageLoader.getInstance().displayImage(imgUrl,
								image_item, mOptions,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											final String imageUri,
											View view, Bitmap loadedImage) {
										// The click handler is set only after a successful load
										// and after the disk cache lookup. If that lookup throws,
										// the exception is only logged and the image gets no click
										// handler.
										try {
											File cache = ImageLoader
													.getInstance()
													.getDiscCache().get(
															imgUrlFinal);
											File cacheFile = cache
													.getAbsoluteFile();

											image_item
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// Opens the pager with the whole detailImgs string
															// and this image's index in the split list.
															if (v.equals(image_item)) {
																Intent intent = new Intent(
																		mActivity,
																		ImagePagerActivity.class);

																Bundle bundle = new Bundle();
																bundle.putString(
																		"imgList",
																		detailImgs);
																bundle.putInt(
																		"imgIndex",
																		imgIndex);
																intent.putExtras(bundle);
																mActivity
																		.startActivity(intent);
															}
														}
													});

											Log.d(TAG,
													"onLoadingComplete: "
															+ imageUri
															+ ";cache file:"
															+ cacheFile
																	.toString());

										} catch (Exception e) {
											Log.d(TAG,
													"onLoadingComplete exception: "
															+ e);
										}
									}
								});

						image_content.addView(images_items);
					}
					if (mImgExist) {
						images_layout.setVisibility(View.VISIBLE);
					}
				}

			}
		} else {
			Log.d(TAG, "set image visible gone");
			images_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Empties the current list in place before taking the new one. The old list must therefore be
	 * non-null, and the new list must not be the same object. No change notification is sent here.
	 */
	public void setTestCases(List cases) {
		mCases.clear();
		mCases = null;
		this.mCases = cases;
	}

	/**
	 * Follows the same pattern for statistics: the old map is cleared in place, so it must be
	 * non-null and a different object from the new map.
	 */
	public void setTestCasesStaitcs(Map maps) {
		mGuildCaseStaticsMap.clear();
		mGuildCaseStaticsMap = null;
		this.mGuildCaseStaticsMap = maps;
	}

}
