/*
 * Screen for sending user feedback. The user picks a category and types text, and may attach up to
 * six screenshots chosen in ImageSelectorMainActivity. The screenshots appear in a row of slot
 * views inside mLayBugImage. Each slot's tag holds an integer key, and mImages maps that key to a
 * file path, so mImages.size() is both the image count and the index of the next free slot. On
 * submit the text and category are kept in fields, and SyncSubmitFeedback sends them in the
 * background with the image paths joined by ";". It shows a progress dialog while it runs and
 * closes the screen on success.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.a.a;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.zb.imageselector.ImageSelectorMainActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.StringUtil;
import com.tencent.zb.utils.http.FeedbackHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class TestFeedbackActivity extends BaseActivity  {

	// 添加bug图片打开相册request code
	private final static int REQUEST_IMAGE_CHOOSER = 1234;
	private final static String TAG = "TestFeedbackActivity";

	// 用户信息
	TestUser mUser;
	/**
	 * Set by the submit handler before the task starts and read in doInBackground, so it holds the
	 * text of the latest submit.
	 */
	String mfeedback;
	/**
	 * Stays "0" unless the checked radio button's text matches one of the two labels tested in the
	 * submit handler.
	 */
	String feedbackType = "0";
	ImageButton mAddImageButton;
	RadioGroup mFeedResult;
	TextView mFeedbackContent;
	Button mFeedbackBtn;
	@SuppressWarnings("rawtypes")
	HashMap mImages;
	LinearLayout mLayBugImage;
	private ProgressDialog mLoadingDialog;
	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Elapsed-realtime stamp of the last accepted tap on the add-image button, used to ignore
	 * repeat taps.
	 */
	long mLastClickTime = 0;
	private ImageButton mBack;
	Activity mActivity;

	private DisplayImageOptions mOptions;

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("UseSparseArrays") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.test_feedback);

		setupHideKewyboard(mActivity, getWindow().getDecorView()
				.findViewById(android.R.id.content));
		// 获取传递过来的Bundle
		@SuppressWarnings("unused")
		Bundle bundle = getIntent().getExtras();

		Log.d(TAG, "get user from share");
		SharedPreferencesUtils share = new SharedPreferencesUtils(mActivity,
				"zb");
		// The user is read back as an object stored under "mUser" in the "zb" preferences, with
		// null as the fallback.
		mUser = (TestUser) share.getObject("mUser", null);

		// 获取返回按钮
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 处理textView的hint
		mFeedbackContent = (TextView) findViewById(R.id.et_feedback_content);
		mFeedbackContent.setHint(Html
				.fromHtml("<small>意见反馈一经采纳将获得丰厚的积分奖励哦~</small>"));
		// 处理半角转全角
		mFeedbackContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the Enter key-down event triggers this: the whole text is replaced by
				// StringUtil.ToSBC of itself. Returning false lets the key go on to its normal
				// handling.
				if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String ss = mFeedbackContent.getText().toString();
					mFeedbackContent.setText("");
					mFeedbackContent.append(StringUtil.ToSBC(ss));
				}
				return false;
			}
		});

		mFeedResult = (RadioGroup) findViewById(R.id.rb_sex);
		mFeedbackBtn = (Button) findViewById(R.id.submit_feed_back);
		mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 添加全角转半角转换
				final String sFeedback = StringUtil.ToDBC(mFeedbackContent
						.getText().toString()).trim();
				Log.d(TAG, "sFeedback string:" + sFeedback);
				// The category is checked before the text, so an empty form reports the missing
				// category first.
				if (mFeedResult.getCheckedRadioButtonId() == -1) {
					Toast.makeText(mActivity, "请选择反馈类别", Toast.LENGTH_SHORT)
							.show();

				} else if (sFeedback.equals("")) {
					Toast.makeText(mActivity, "反馈内容不能为空", Toast.LENGTH_SHORT)
							.show();
					// 请求获得焦点
					mFeedbackBtn.requestFocus();
				} else {
					RadioButton radioButton = (RadioButton) findViewById(mFeedResult
							.getCheckedRadioButtonId());
					// The checked button is found by id and its label mapped to a type code: "1"
					// or "2"; any other label keeps the previous value.
					if ("产品建议".equals(radioButton.getText())) {
						feedbackType = "1";
					} else if ("问题反馈".equals(radioButton.getText())) {
						feedbackType = "2";
					}
					mfeedback = sFeedback;
					// 异步回报测试错误
					SyncSubmitFeedback ssf = new SyncSubmitFeedback();
					ssf.execute();
					// The task and a 60000 ms limit go to taskSetTimeout right after the task is
					// started.
					taskSetTimeout(mActivity, ssf, 60000);
				}

			}
		});

		// 用户添加的bug图片
		mImages = new HashMap<Integer, String>();
		mLayBugImage = (LinearLayout) findViewById(R.id.iv_report_bug_pic_layout);

		// 异步加载图片，需要设置显示选项
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_empty_list)
				.showImageForEmptyUri(R.drawable.img_empty_list)
				.showImageOnFail(R.drawable.img_empty_list)
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// 添加图片的ImageButton
		mAddImageButton = (ImageButton) findViewById(R.id.ibtn_report_add_bug_pic);
		mAddImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps less than 1000 ms apart are dropped: a tap at 5000 ms followed by one at
				// 5600 ms opens the chooser only once.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if (mImages.size() >= 6) {
					Toast.makeText(mActivity, "最多添加6张截图", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// 打开图片选择界面
				Intent intent = new Intent(mActivity,
						ImageSelectorMainActivity.class);
				Bundle selectImgsBundle = new Bundle();
				// The chooser receives the paths already picked and how many more it may add, e.g.
				// 2 images picked gives leftImgNum 4.
				selectImgsBundle.putStringArrayList("imageSelected",
						(ArrayList<String>) (new ArrayList<String>(mImages
								.values())));
				selectImgsBundle.putInt("leftImgNum", 6 - mImages.size());
				intent.putExtras(selectImgsBundle);
				startActivityForResult(intent, REQUEST_IMAGE_CHOOSER);
			}
		});

		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEnableGesture(true);
		// A 250-pixel edge zone starts the swipe-back gesture.
		mSwipeBackLayout.setEdgeSize(250);
		// 左侧边缘滑动返回
		mSwipeBackLayout.setEdgeTrackingEnabled(1);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mOptions = null;
		mAddImageButton = null;
		mImages = null;
		// Passing true dismisses the dialog rather than only hiding it.
		closeProgress(true);
	}

	// 加载圈
	@Override
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(this).create();
		}
		mLoadingDialog.show();
	}

	@Override
	public void closeProgress(boolean kill) {
		if (mLoadingDialog != null) {
			// A dialog that is showing is only hidden when kill is false, so showProgress can show
			// the same instance again; otherwise it is dismissed.
			if (kill || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}

	// 返回选择到的截图
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_IMAGE_CHOOSER:
			if (resultCode == RESULT_OK) {
				// The chooser returns the full selection, not just additions, so the slots are
				// cleared first and rebuilt from this list.
				ArrayList<String> output = data
						.getStringArrayListExtra("imageSelected");

				// clear LinearLayout first
				clearImages();
				for (int i = 0; i < output.size(); i++) {
					Log.i("Value of select image " + i + " is:", output.get(i));
					String imageFilePath = output.get(i);
					Log.d(TAG, "FilePath:" + imageFilePath);
					// Null paths and paths for which a.a returns false are skipped and take no
					// slot.
					if (imageFilePath != null && a.a(imageFilePath)) {
						mLayBugImage.setVisibility(View.VISIBLE);
						final View laySelectedImage = LayoutInflater
								.from(mActivity).inflate(
										R.layout.report_upload_add_bug_pic,
										null, false);
						// The base width of 1 is replaced by the 0.25 layout weight, so slots
						// share the row width by weight.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								1, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f);
						lp.gravity = Gravity.LEFT;
						lp.leftMargin = 10;
						lp.rightMargin = 10;

						laySelectedImage.setLayoutParams(lp);

						// 选之后以文件加载
						final ImageView imageView = (ImageView) laySelectedImage
								.findViewById(R.id.iv_report_bug_pic);
						// The file path is prefixed with "file:/" to make the URI the image loader
						// reads; caching follows mOptions.
						ImageLoader.getInstance().displayImage(
								"file:/" + imageFilePath, imageView, mOptions,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// 点击放大功能
										imageView.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												if (v.equals(imageView)
														&& imageFilePath != null
														&& a
																.a(imageFilePath)) {
													Intent intent = new Intent(
															mActivity,
															ImageViewActivity.class);
													Bundle bundle = new Bundle();
													Log
															.d(
																	TAG,
																	"output image:"
																			+ imageFilePath);
													bundle.putString("IMG",
															imageFilePath);
													intent.putExtras(bundle);
													startActivity(intent);
												}
											}
										});

										Log
												.d(TAG, "onLoadingComplete: "
														+ imageUri
														+ ";cache file:"
														+ "file:/"
														+ imageFilePath);
									}
								});

						imageView.setTag(imageFilePath);

						// With two images already placed, imgPosition is 2; the tag of the
						// placeholder at child 2 is parsed as the key and copied to the new view
						// so the remove button can find it later.
						int imgPosition = mImages.size();
						final int key = Integer.parseInt(mLayBugImage
								.getChildAt(imgPosition).getTag().toString());
						Log.d(TAG, "add images at:" + key);
						laySelectedImage.setTag(mLayBugImage
								.getChildAt(imgPosition).getTag());
						mImages.put(key, imageFilePath);

						// 设置删除图片按钮
						final ImageButton ibtnReportRemoveBugPic = (ImageButton) laySelectedImage
								.findViewById(R.id.ibtn_report_remove_bug_pic);
						ibtnReportRemoveBugPic
								.setBackgroundResource(R.drawable.report_delete_a_bug_picture);
						ibtnReportRemoveBugPic
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 移除的时候如果图片数量大于等于6的话，将添加按钮显示出来
										if (mImages.size() >= 6)
											mAddImageButton
													.setBackgroundResource(R.drawable.report_main_add_a_bug_picture);
										mLayBugImage
												.removeView((RelativeLayout) ibtnReportRemoveBugPic
														.getParent());
										// The key is read from the removed slot, which is still
										// the button's parent after removeView.
										int key = Integer
												.parseInt(((View) ibtnReportRemoveBugPic
														.getParent()).getTag()
														.toString());

										// 添加临时占位图片
										View tmpImage = LayoutInflater.from(
												mActivity).inflate(
												R.layout.report_upload_add_bug_pic,
												null, false);
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
												1, LinearLayout.LayoutParams.MATCH_PARENT,
												0.25f);
										lp.gravity = Gravity.LEFT;
										lp.leftMargin = 10;
										lp.rightMargin = 10;

										tmpImage.setLayoutParams(lp);
										tmpImage
												.setTag(((View) ibtnReportRemoveBugPic
														.getParent()).getTag());
										// mImages still holds the removed entry here. With three
										// images, the placeholder goes in at index 2, right after
										// the two remaining filled slots, and carries the removed
										// slot's tag so that key can be reused.
										mLayBugImage.addView(tmpImage, mImages
												.size() - 1);

										Log.d(TAG, "parent image:" + key);
										mImages.remove(key);

									}
								});

						// 如果是第6张图片，则隐藏添加按钮
						if (imgPosition == 5) {
							mAddImageButton
									.setBackgroundResource(R.drawable.report_main_add_a_bug_picture_inviable);
							Log.d(TAG, "remove button.");
						}
						// 移除掉一张图片的位置放入
						mLayBugImage.removeViewAt(imgPosition);

						Log
								.d(TAG, "add a image and remove tmpImage:"
										+ imgPosition);
						mLayBugImage.addView(laySelectedImage, imgPosition);
					}
				}

			}
			break;

		default:
			break;
		}
	}

	// 移除所有图片
	private void clearImages() {
		mImages.clear();
		// The last child is skipped. The others are emptied rather than removed, so the slot views
		// and their tags stay in place.
		int totalChildrenCount = mLayBugImage.getChildCount() - 1;
		for (int i = 0; i < totalChildrenCount; i++) {
			View v = mLayBugImage.getChildAt(i);
			ViewGroup container = (ViewGroup) v;
			container.removeAllViews();
		}
		mAddImageButton
				.setBackgroundResource(R.drawable.report_main_add_a_bug_picture);
	}

	//异步提交反馈内容
	class SyncSubmitFeedback extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncSubmitFeedback start");
			try {
				// Only the user, type, text and ";"-joined image paths are given; the other fields
				// are sent as empty strings.
				JSONObject jsonObject = FeedbackHttpRequest.reportFeedback(
						mActivity, mUser, feedbackType, "", "", "", mfeedback,
						"", StringUtil.listToString(new ArrayList<String>(mImages.values()), ";"));
				// A non-zero result is logged and the task returns false, as it does for an
				// exception such as a missing "result" field.
				int result = jsonObject.getInt("result");
				if (result != 0) {
					Log.d(TAG, "SyncSubmitFeedback result failed" + result);
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "SyncSubmitFeedback response is unknow", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On false a failure message is shown and the loading dialog is closed.
			if (result) {
				new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(
						"感谢您的宝贵意见^-^").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								finish();
							}
						}).create().show();
				Log.d(TAG, "SyncSubmitFeedback success");
			} else {
				Toast.makeText(mActivity, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Runs on both outcomes, so the loading dialog never stays open after the task ends.
			closeProgress(true);
		}

	}
}
