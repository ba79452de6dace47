/*
 * Runs the screen where a tester reports a test case result: pick an outcome, write a description,
 * attach images and other media, then submit through ReportResultToServer. onCreate loads the
 * user, task and case, reads log parameters from the intent extras, binds the views and builds two
 * media grids plus a CosUploadHelper. Picked media comes back in onActivityResult, which reuses
 * earlier uploads and starts the rest; onUploadResult records each returned path and lowers a
 * ProgressEvent counter, posted on EventBus to onProgressEvent, which shows or closes the progress
 * dialog. The submit branch of onClick joins the uploaded paths, checks fields for the chosen
 * outcome and sends the report.
 */
package com.tencent.zb.activity.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.zb.AppSettings;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.TestFloatWindowManager;
import com.tencent.zb.activity.message.DynamicFragmentActivity;
import com.tencent.zb.adapters.feedback.GridImageAdapter;
import com.tencent.zb.event.ProgressEvent;
import com.tencent.zb.models.Pickers;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.synctask.feedback.ReportResultToServer;
import com.tencent.zb.utils.CosUploadHelper;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.widget.FullyGridLayoutManager;
import com.tencent.zb.widget.PickerScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles the submit and cancel buttons through its own onClick(View), and receives upload
 * completions as the CosUploadHelper listener. All state is kept in the public fields below and
 * changes only on the main-thread callbacks.
 */
@SuppressLint({"UseSparseArrays", "NewApi"})
public class TestCaseFeedbackActivity extends BaseActivity implements OnClickListener, CosUploadHelper.OnUploadListener {
	public static final String TAG = "TestCaseFeedbackActivity";

	// Request codes passed to forResult by the two picker listeners; onActivityResult switches on
	// them to tell image picks from attachment picks.
	public static final int CHOOSE_REQUEST_IMG = 6688;
	public static final int CHOOSE_REQUEST_ATTACHMENT = 6699;

	public Activity mActivity;

	public Button mBtnFeedBack;
	public Button mBtnBack;
	public Button mBtnYes;
	public RelativeLayout mPickerRel;

	public RadioGroup mFeedResult;
	public RadioButton mResultFail;
	public RadioButton mResultPass;
	public RadioButton mCaseProblem;
	public PickerScrollView mPickerScrollview;
	public EditText mEditFeedBack;
	public TextView mQuesDesc;
	public LinearLayout mResultTitleLayout;
	public LinearLayout mFeedbackTitleLayout;
	public RelativeLayout mFeedbackContent;
	public LinearLayout mImageTitleLayout;
	public LinearLayout mAttachmentTitleLayout;
	public LinearLayout mExcellentBug;
	public TextView mResultLable;
	public TextView mScrollchoose;
	public LinearLayout mReasonLayout;
	public LinearLayout mScrollchooseLayout;
	public ImageButton mImgScrollchoose;
	public String mSelectedContent;
	public LinearLayout mIsClearLayout;
	public CheckBox mChkFeedBack;

	public GridImageAdapter mImgAdapter;
	public FullyGridLayoutManager mManagerImg;
	public RecyclerView mRecyclerImgView;
	// Images picked in the latest selection; onUploadResult searches it to map a finished upload
	// back to its LocalMedia.
	public List<LocalMedia> mSelectImgList = new ArrayList<>();
	// Images whose upload finished or was reused; the grid, the picker preselection and the submit
	// URL string all read this list.
	public List<LocalMedia> mUploadedImgList = new ArrayList<>();
	// Maps an image's original path (getPath, not the compressed path) to its uploaded path;
	// entries are never removed, so a reselected image is not uploaded again.
	public HashMap<String, String> mUploadedImgUrl = new HashMap<>();
	// Counts uploads still pending for the current image selection; it is created with the
	// selection size and lowered once per reused or finished item.
	public ProgressEvent mImgProgressEvent;

	public GridImageAdapter mAttachmentAdapter;
	public FullyGridLayoutManager mManagerAttachment;
	public RecyclerView mRecyclerAttachmentView;
	public List<LocalMedia> mSelectAttachmentList = new ArrayList<>();
	public List<LocalMedia> mUploadedAttachmentList = new ArrayList<>();
	// Same role as mUploadedImgUrl for attachments, keyed by the original path, which is also the
	// path uploaded.
	public HashMap<String, String> mUploadedAttachmentUrl = new HashMap<>();
	public ProgressEvent mAttachmentProgressEvent;

	public CosUploadHelper mCosUploadHelper;
	public ImageView mBack;

	// Passed to both adapters as their selection limit; the picker builders use their own literal
	// 8.
	public int mMaxSelectNum = 8;
	public String mAttachmentUrl;
	public String mImageUrl;

	public View mFeedBack;
	public TestUser mUser;
	public TestTask mTask;
	public TestCase mTestCase;

	// When 1, updateUI disables the pass and fail choices and preselects the third option.
	public int mIsQuesFeedback;
	// The start and end log values and the log path come from the intent extras and are passed
	// unchanged to ReportResultToServer.
	public long mSHandleLog = 0;
	public long mEHandleLog = 0;
	public String mLogUrl = "";

	public String mContent = "";
	public String mReason = "";
	public int mResult = 0;
	public int mIsClear = 0;

	// The fail choice inserts this text into an empty box; the other two choices clear the box
	// only while it still equals this text. The submit check repeats the same literal.
	public String mFeedbackTemplateContent;

	// Opens the gallery for images only and preselects mUploadedImgList, so earlier uploads stay
	// ticked; the picked set returns to onActivityResult under CHOOSE_REQUEST_IMG.
	public GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
		@Override
		public void onAddPicClick() {
			PictureSelector.create(TestCaseFeedbackActivity.this)
					.openGallery(PictureMimeType.ofImage())
					.maxSelectNum(8)// 最大图片选择数量
					.minSelectNum(1)// 最小选择数量
					.imageSpanCount(4)// 每行显示个数
					.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
					.previewImage(true)// 是否可预览图片
					.previewVideo(true)// 是否可预览视频
					.enablePreviewAudio(true) // 是否可播放音频
					.isCamera(true)// 是否显示拍照按钮
					.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
					.enableCrop(false)// 是否裁剪
					.compress(true)// 是否压缩
					.synOrAsy(true)//同步true或异步false 压缩 默认同步
					.glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
					.withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
					.hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
					.isGif(true)// 是否显示gif图片
					.freeStyleCropEnabled(false)// 裁剪框是否可拖拽
					.circleDimmedLayer(false)// 是否圆形裁剪
					.showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
					.showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
					.openClickSound(false)// 是否开启点击声音
					.selectionMedia(mUploadedImgList)// 是否传入已选图片
					.minimumCompressSize(100)// 小于100kb的图片不压缩
					.forResult(CHOOSE_REQUEST_IMG);//结果回调onActivityResult code
		}
	};

	// Same picker as for images but for any media type, preselecting mUploadedAttachmentList and
	// returning under CHOOSE_REQUEST_ATTACHMENT.
	public GridImageAdapter.onAddPicClickListener onAddVideoAudioClickListener = new GridImageAdapter.onAddPicClickListener() {
		@Override
		public void onAddPicClick() {
			PictureSelector.create(TestCaseFeedbackActivity.this)
					.openGallery(PictureMimeType.ofAll())
					.maxSelectNum(8)// 最大图片选择数量
					.minSelectNum(1)// 最小选择数量
					.imageSpanCount(4)// 每行显示个数
					.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
					.previewImage(true)// 是否可预览图片
					.previewVideo(true)// 是否可预览视频
					.enablePreviewAudio(true) // 是否可播放音频
					.isCamera(true)// 是否显示拍照按钮
					.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
					.enableCrop(false)// 是否裁剪
					.compress(true)// 是否压缩
					.synOrAsy(true)//同步true或异步false 压缩 默认同步
					.glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
					.withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
					.hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
					.isGif(true)// 是否显示gif图片
					.freeStyleCropEnabled(false)// 裁剪框是否可拖拽
					.circleDimmedLayer(false)// 是否圆形裁剪
					.showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
					.showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
					.openClickSound(false)// 是否开启点击声音
					.selectionMedia(mUploadedAttachmentList)// 是否传入已选图片
					.minimumCompressSize(100)// 小于100kb的图片不压缩
					.forResult(CHOOSE_REQUEST_ATTACHMENT);//结果回调onActivityResult code
		}
	};

	// Fills the reason picker with five entries, pairing each text with the id at the same index;
	// entry 0 is the placeholder that the submit code turns into an empty reason.
	public void initScrollChooseData() {
		ArrayList<Pickers> pickerslist = new ArrayList<>();
		String arrid[] = {"0","1","2","3","4"};
		String arrcontent[] = {"--选择无法执行原因--", "任务描述看不懂", "被测应用无法启动", "无法找到入口", "其它"};
		for (int i = 0; i < arrcontent.length; i++) {
			pickerslist.add(new Pickers(arrcontent[i], arrid[i]));
		}
		mPickerScrollview.setData(pickerslist);
		mPickerScrollview.setSelected(0);
	}

	// Selecting a row only stores its text and keeps the panel open; the visible text view changes
	// only when the confirm button is pressed.
	public PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
		@Override
		public void onSelect(Pickers pickers) {
			mPickerRel.setVisibility(View.VISIBLE);
			mSelectedContent = pickers.getShowContent();
			Log.d(TAG, "选择：" + pickers.getShowId() + "--无法执行原因--：" + pickers.getShowContent());
		}
	};

	// The reason text, its row and its arrow button all do the same thing: take focus, hide the
	// keyboard, scroll the picker to the stored choice and open the panel. Confirm copies the
	// stored choice into the text view, and back closes the panel without copying.
	public OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mScrollchoose) {
				mScrollchoose.setFocusable(true);
				mScrollchoose.setFocusableInTouchMode(true);  // 设置textview获取焦点
				mScrollchoose.requestFocus();
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mScrollchoose.getWindowToken(), 0); //强制隐藏键盘
				mPickerScrollview.setSelected(mSelectedContent);
				mPickerRel.setVisibility(View.VISIBLE);
				mPickerRel.setClickable(true);
			}
			else if (v == mScrollchooseLayout) {
				mScrollchoose.setFocusable(true);
				mScrollchoose.setFocusableInTouchMode(true);  // 设置textview获取焦点
				mScrollchoose.requestFocus();
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mScrollchoose.getWindowToken(), 0); //强制隐藏键盘
				mPickerScrollview.setSelected(mSelectedContent);
				mPickerRel.setVisibility(View.VISIBLE);
				mPickerRel.setClickable(true);
			}
			else if (v == mBtnYes) {
				mPickerRel.setVisibility(View.GONE);
				mPickerRel.setClickable(false);
				Log.d(TAG, "selectedContent:" + mSelectedContent);
				mScrollchoose.setText(mSelectedContent);
			}
			else if (v == mBtnBack) {
				mPickerRel.setVisibility(View.GONE);
				mPickerRel.setClickable(false);
			}
			else if (v == mImgScrollchoose) {
				mScrollchoose.setFocusable(true);
				mScrollchoose.setFocusableInTouchMode(true);  // 设置textview获取焦点
				mScrollchoose.requestFocus();
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mScrollchoose.getWindowToken(), 0); //强制隐藏键盘
				mPickerScrollview.setSelected(mSelectedContent);
				mPickerRel.setVisibility(View.VISIBLE);
				mPickerRel.setClickable(true);
			}
		}
	};

	// For each request code on RESULT_OK, the uploaded list is rebuilt from the new selection, so
	// deselected items drop out. The counter starts at the selection size and is posted to show
	// progress. Items already in the URL map are added at once and the counter is lowered; the
	// others are uploaded, and onUploadResult finishes them. Example: pick 3 images where 1 was
	// uploaded earlier; the counter goes 3, then 2, and two uploads stay pending. Exceptions are
	// only logged.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CHOOSE_REQUEST_IMG: // 图片选择结果回调
				try {
					if (resultCode == RESULT_OK) {
						// A new list rather than a clear, so the adapter gets a fresh reference
						// through setList; the upload callbacks add to this same list.
						mUploadedImgList = new ArrayList<>();
						mSelectImgList = PictureSelector.obtainMultipleResult(data);
						mImgProgressEvent = new ProgressEvent(mSelectImgList.size());
						EventBus.getDefault().post(mImgProgressEvent);
						for (LocalMedia media : mSelectImgList) {
							Log.i(TAG, "image: " + media.getPath());
							Log.i(TAG, "image compressed: " + media.getCompressPath());
							// The reuse check uses the original path because onUploadResult stores
							// the URL under getPath even though the upload sent the compressed
							// file.
							if (mUploadedImgUrl.containsKey(media.getPath())) {
								mUploadedImgList.add(media);
								mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt()-1);
								EventBus.getDefault().post(mImgProgressEvent);
								mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
								mImgAdapter.notifyDataSetChanged();
								continue;
							}
							// Images upload their compressed file; onUploadResult matches them
							// back by getCompressPath.
							mCosUploadHelper.uploadFile(media.getCompressPath(), AppSettings.CosFileTypeReportImg);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "choose media error:" + e.toString());
				}
				break;
			case CHOOSE_REQUEST_ATTACHMENT:
				try {
					if (resultCode == RESULT_OK) {
						mUploadedAttachmentList = new ArrayList<>();
						mSelectAttachmentList = PictureSelector.obtainMultipleResult(data);
						mAttachmentProgressEvent = new ProgressEvent(mSelectAttachmentList.size());
						EventBus.getDefault().post(mAttachmentProgressEvent);
						for (LocalMedia media : mSelectAttachmentList) {
							Log.i(TAG, "attachment: " + media.getPath());
							if (mUploadedAttachmentUrl.containsKey(media.getPath())) {
								mUploadedAttachmentList.add(media);
								mAttachmentProgressEvent.setSynTaskCnt(mAttachmentProgressEvent.getSynTaskCnt()-1);
								EventBus.getDefault().post(mAttachmentProgressEvent);
								mAttachmentAdapter.setList(mUploadedAttachmentList, mUploadedAttachmentUrl);
								mAttachmentAdapter.notifyDataSetChanged();
								continue;
							}
							// Attachments upload their original file, and onUploadResult matches
							// them by getPath.
							mCosUploadHelper.uploadFile(media.getPath(), AppSettings.CosFileTypeReportAttachment);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "choose media error:" + e.toString());
				}
				break;
		}
	}

	// Setup runs inside one try block, so an exception at any step, for example missing intent
	// extras, is logged and the remaining views stay unbound. Views are bound before updateUI,
	// which relies on all of them.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		mActivity = this;
		setContentView(R.layout.test_case_feedback);

		try {
			mUser = UserUtil.getUser(mActivity);
			mTask = mUser.getTestTask();
			if (mTask != null) {
				Log.d(TAG, "task info:" + mTask.toString());
			}
			mTestCase = mUser.getTestCase();
			if (mTestCase != null) {
				Log.d(TAG, "case info: " + mTestCase.toString());
			}

			Log.d(TAG, "start to get params from bundle");
			// The keys isQuesFeedback, sHandleLog, eHandleLog and logUrl must match what the
			// starting intent puts; missing numeric keys read as 0.
			Bundle info = getIntent().getExtras();
			mIsQuesFeedback = info.getInt("isQuesFeedback");
			mSHandleLog = info.getLong("sHandleLog");
			mEHandleLog = info.getLong("eHandleLog");
			mLogUrl = info.getString("logUrl");
			Log.d(TAG, "isQuesFeedback: " + mIsQuesFeedback + ", sHandleLog: " + mSHandleLog + ", eHandleLog: " + mEHandleLog + ", logUrl: " + mLogUrl);

			mResultTitleLayout = (LinearLayout) findViewById(R.id.result_title_layout);
			mFeedbackTitleLayout = (LinearLayout) findViewById(R.id.feedback_title_layout);
			mFeedbackContent = (RelativeLayout) findViewById(R.id.feedback_content);
			mImageTitleLayout = (LinearLayout) findViewById(R.id.image_title_layout);
			mAttachmentTitleLayout = (LinearLayout) findViewById(R.id.attachment_title_layout);
			mExcellentBug = (LinearLayout) findViewById(R.id.excellent_bug);
			// Opens the excellent-feedback list, passing the user and selectKind 2.
			mExcellentBug.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), DynamicFragmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);
					bundle.putString("title", "优秀反馈");
					bundle.putInt("selectKind", 2);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			mFeedResult = (RadioGroup) findViewById(R.id.feed_result);
			mResultLable = (TextView) findViewById(R.id.result_lable);
			mResultLable.setVisibility(View.VISIBLE);
			mResultFail = (RadioButton) findViewById(R.id.feed_result_fail);
			mResultPass = (RadioButton) findViewById(R.id.feed_result_pass);
			mCaseProblem = (RadioButton) findViewById(R.id.case_problem);

			mScrollchooseLayout = (LinearLayout) findViewById(R.id.scrollchoose_layout);
			mScrollchoose = (TextView) findViewById(R.id.tv_scrollchoose);
			mPickerRel = (RelativeLayout) findViewById(R.id.picker_rel);
			mPickerScrollview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
			mBtnYes = (Button) findViewById(R.id.picker_yes);
			mBtnBack = (Button) findViewById(R.id.picker_back);
			mImgScrollchoose = (ImageButton) findViewById(R.id.img_scrollchoose);

			mScrollchooseLayout.setOnClickListener(onClickListener);
			mScrollchoose.setOnClickListener(onClickListener);
			// Selection events go to pickerListener, clicks to the shared onClickListener.
			mPickerScrollview.setOnSelectListener(pickerListener);
			mBtnYes.setOnClickListener(onClickListener);
			mBtnBack.setOnClickListener(onClickListener);
			mImgScrollchoose.setOnClickListener(onClickListener);

			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mScrollchoose.getWindowToken(), 0); //强制隐藏键盘
			// Filled after the listeners are set, so the picker starts on the placeholder entry at
			// index 0.
			initScrollChooseData();

			mIsClearLayout = (LinearLayout) findViewById(R.id.test_isclear_ly);
			mChkFeedBack = (CheckBox) findViewById(R.id.test_case_isclear_flag);
			mReasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
			// The isClear row and the reason row start hidden; the outcome radio listeners in
			// updateUI show them.
			mIsClearLayout.setVisibility(View.GONE);
			mReasonLayout.setVisibility(View.GONE);

			mFeedBack = findViewById(R.id.test_case_feedback);
			setupHideKewyboard(mActivity, mFeedBack);

			mQuesDesc = (TextView) findViewById(R.id.quesDesc);
			mEditFeedBack = (EditText) findViewById(R.id.test_case_feedback_edit);
			mEditFeedBack.setHint(Html.fromHtml("<small>无需打字，按住麦克风说话就可以哦~</small>"));

			// Registered before any upload can post a ProgressEvent; onDestroy unregisters it.
			EventBus.getDefault().register(this);

			// On a fresh activity the field is null, so a helper is always built here, with this
			// activity as its upload listener.
			if (mCosUploadHelper == null || mCosUploadHelper.getCosXmlServiceConfig() == null) {
				Log.d(TAG, "cosUploadHelper is null, create new one");
				mCosUploadHelper = new CosUploadHelper(mActivity, mUser, this);
			}

			// 反馈图片
			mManagerImg = new FullyGridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
			// Four-column image grid; the adapter first gets the empty selected list, and after
			// that onActivityResult and onUploadResult give it the uploaded list.
			mRecyclerImgView = (RecyclerView) findViewById(R.id.recyclerImg);
			mRecyclerImgView.setLayoutManager(mManagerImg);
			mImgAdapter = new GridImageAdapter(mActivity, onAddPicClickListener);
			mImgAdapter.setList(mSelectImgList, mUploadedImgUrl);
			mImgAdapter.setSelectMax(mMaxSelectNum);
			mRecyclerImgView.setAdapter(mImgAdapter);
			mImgAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position, View v) {
					// The position indexes the uploaded list the adapter shows.
					if (mUploadedImgList.size() > position) {
						LocalMedia media = mUploadedImgList.get(position);
						// Type 1 is an image, 2 a video and 3 audio, as the preview comments show;
						// any other value does nothing.
						int type = PictureMimeType.pictureToVideo(media.getPictureType());
						switch (type) {
							case 1:
								// 预览图片
								PictureSelector.create(mActivity).externalPicturePreview(position, mUploadedImgList);
								break;
							case 2:
								// 预览视频
								PictureSelector.create(mActivity).externalPictureVideo(media.getPath());
								break;
							case 3:
								// 预览音频
								PictureSelector.create(mActivity).externalPictureAudio(media.getPath());
								break;
						}
					}
				}
			});

			// 反馈附件
			mManagerAttachment = new FullyGridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
			mRecyclerAttachmentView = (RecyclerView) findViewById(R.id.recyclerAttachment);
			mRecyclerAttachmentView.setLayoutManager(mManagerAttachment);
			mAttachmentAdapter = new GridImageAdapter(mActivity, onAddVideoAudioClickListener);
			mAttachmentAdapter.setList(mSelectAttachmentList, mUploadedAttachmentUrl);
			mAttachmentAdapter.setSelectMax(mMaxSelectNum);
			mRecyclerAttachmentView.setAdapter(mAttachmentAdapter);
			mAttachmentAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position, View v) {
					// Positions at or past the uploaded list size are ignored, so a tap with no
					// uploaded item at that position opens no preview.
					if (mUploadedAttachmentList.size() > position) {
						LocalMedia media = mUploadedAttachmentList.get(position);
						int type = PictureMimeType.pictureToVideo(media.getPictureType());
						switch (type) {
							case 1:
								// 预览图片
								PictureSelector.create(mActivity).externalPicturePreview(position, mUploadedAttachmentList);
								break;
							case 2:
								// 预览视频
								PictureSelector.create(mActivity).externalPictureVideo(media.getPath());
								break;
							case 3:
								// 预览音频
								PictureSelector.create(mActivity).externalPictureAudio(media.getPath());
								break;
						}
					}
				}
			});

			// Submit and cancel are both routed to this class's onClick(View), which switches on
			// the view id.
			mBtnFeedBack = (Button) findViewById(R.id.test_feedback);
			mBtnFeedBack.setOnClickListener(this);
			((Button) findViewById(R.id.test_feedback_cancel)).setOnClickListener(this);

			mBack = (ImageView) findViewById(R.id.back);
			mBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d(TAG, "click back");
					onBackPressed();
				}
			});
			mFeedbackTemplateContent = "前提条件：\n重现步骤：\n问题描述：\n其他信息：";

			// Subtype 100 adds the guide image over R.id.screen before the result controls are set
			// up.
			if (mTask.getSubType() == 100) {
				addGuideImage(R.id.screen, R.drawable.guide4);
			}
			updateUI();

		} catch (Exception e) {
			Log.e(TAG, "feedback view init error: " + e.toString());
		}
	}

	// Ends the EventBus registration from onCreate, closes any open progress, disables the
	// floating test window, stops TestFloatService and cancels the notification.
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy.");
		EventBus.getDefault().unregister(this);
		closeProgress();
		TestFloatWindowManager.setEnable(mActivity, false);
		stopService(new Intent(TestCaseFeedbackActivity.this, TestFloatService.class));
		cancelNotification();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.");
	}

	// Receives both the image and the attachment counters. The dialog follows whichever event was
	// posted last: a positive count shows it and zero or less closes it. Example: 2 images pending
	// show it; after both finish the count is 0 and it closes.
	@Subscribe
	public void onProgressEvent(ProgressEvent event) {
		Log.d(TAG, "onProgressEvent: " + event.toString());
		if (event.getSynTaskCnt() <= 0) {
			closeProgress();
		}
		else {
			showProgress();
		}
	}

	// Restores the description saved under feedbackText by onSaveInstanceState; the two keys must
	// stay the same.
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		Log.d(TAG, "onRestoreInstanceState");
		mEditFeedBack.setText(savedInstanceState.getString("feedbackText"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is killed and restarted.
		Log.d(TAG, "onSaveInstanceState");
		outState.putString("feedbackText", mEditFeedBack.getText().toString());
	}

	// A result of 0 is success and fileKind selects the list. Images are matched by their
	// compressed path but stored under their original path, which is the key the reuse check and
	// the submit join read; every matching entry is added. Each callback lowers that kind's
	// counter once, posts it and refreshes the grid with the uploaded list.
	@Override
	public void onUploadResult(int result, String localFilePath, String fileKind, String cosPath) {
		if (result == 0) { // upload success
			if (AppSettings.CosFileTypeReportImg.equals(fileKind)) {
				for (int i = 0; i < mSelectImgList.size(); i++) {
					LocalMedia media = mSelectImgList.get(i);
					if (media.getCompressPath().equals(localFilePath)) {
						mUploadedImgList.add(media);
						mUploadedImgUrl.put(media.getPath(), cosPath);
					}
				}
				mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt()-1);
				EventBus.getDefault().post(mImgProgressEvent);
				mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
				mImgAdapter.notifyDataSetChanged();
			}
			else if (AppSettings.CosFileTypeReportAttachment.equals(fileKind)) {
				for (int i = 0; i < mSelectAttachmentList.size(); i++) {
					LocalMedia media = mSelectAttachmentList.get(i);
					if (media.getPath().equals(localFilePath)) {
						mUploadedAttachmentList.add(media);
						mUploadedAttachmentUrl.put(media.getPath(), cosPath);
					}
				}
				mAttachmentProgressEvent.setSynTaskCnt(mAttachmentProgressEvent.getSynTaskCnt()-1);
				EventBus.getDefault().post(mAttachmentProgressEvent);
				mAttachmentAdapter.setList(mUploadedAttachmentList, mUploadedAttachmentUrl);
				mAttachmentAdapter.notifyDataSetChanged();
			}
		}
		else {
			Toast.makeText(TestCaseFeedbackActivity.this, "上传文件失败！", Toast.LENGTH_SHORT).show();
			// A failure carries no file kind, so the pending count that is still open is lowered.
			if (mImgProgressEvent != null && mImgProgressEvent.getSynTaskCnt() > 0) {
				mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt()-1);
			}
			else if (mAttachmentProgressEvent != null && mAttachmentProgressEvent.getSynTaskCnt() > 0) {
				mAttachmentProgressEvent.setSynTaskCnt(mAttachmentProgressEvent.getSynTaskCnt()-1);
			}
			// Progress closes at once even if other uploads are still pending; a later success
			// posts a counter above zero and onProgressEvent shows it again.
			closeProgress();
		}
	}

	// R.id.screen and unknown ids only clear focus from the submit button; cancel calls testEnd;
	// submit validates the form and sends the report.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.screen:
				mBtnFeedBack.clearFocus();
				break;
			case R.id.test_feedback_cancel: {
				testEnd();
				break;
			}
			case R.id.test_feedback:
				Log.d(TAG, "feedback result: " + mFeedResult.getCheckedRadioButtonId());
				// A RadioGroup returns -1 when no button is checked, so nothing is sent without an
				// outcome.
				if (mFeedResult.getCheckedRadioButtonId() == -1) {
					Toast.makeText(TestCaseFeedbackActivity.this, "请选择测试结果", Toast.LENGTH_SHORT).show();
					break;
				}
				RadioButton checked = (RadioButton) findViewById(mFeedResult.getCheckedRadioButtonId());
				Log.d(TAG, "feedback result: " + checked.getText());

				mContent = mEditFeedBack.getText().toString().trim();
				// The reason comes from the text view, which keeps the placeholder until a choice
				// is confirmed.
				mReason = mScrollchoose.getText().toString().trim();
				Log.d(TAG, "feedback content: " + mContent + ", feedback reason: " + mReason + ", attachment: " + mAttachmentUrl);
				if (mReason.equals("--选择无法执行原因--")) {
					mReason = "";
				}

				// Joins the URLs with ";" and drops the trailing separator. For example, URLs a
				// and b give "a;b;" and then "a;b". Only items in the uploaded lists are sent,
				// in the order of those lists.
				mImageUrl = "";
				for (LocalMedia media : mUploadedImgList) {
					String val = mUploadedImgUrl.get(media.getPath());
					mImageUrl += val + ";";
				}
				// Trimming leaves the trailing ";" in place, so the check below still removes it.
				mImageUrl = mImageUrl.toString().trim();
				int len = mImageUrl.length();
				if (mImageUrl != null && len > 0 && ";".equals(mImageUrl.substring(len - 1, len))) {
					mImageUrl = mImageUrl.substring(0, len - 1);
				}
				mAttachmentUrl = "";
				for (LocalMedia media : mUploadedAttachmentList) {
					String val = mUploadedAttachmentUrl.get(media.getPath());
					mAttachmentUrl += val + ";";
				}
				mAttachmentUrl = mAttachmentUrl.toString().trim();
				len = mAttachmentUrl.length();
				if (mAttachmentUrl != null && len > 0 && ";".equals(mAttachmentUrl.substring(len - 1, len))) {
					mAttachmentUrl = mAttachmentUrl.substring(0, len - 1);
				}
				Log.d(TAG, "image url:" + mImageUrl + ", attachment url: " + mAttachmentUrl);

				// The outcome comes from the button text, not from the tags set in updateUI.
				// "发现问题" gives 1 and needs a description other than the template and at least one
				// uploaded image. The isClear flag is read only here, so other outcomes keep its
				// earlier value.
				if ("发现问题".equals(checked.getText())) {
					mResult = 1;
					if ("".equals(mContent) || "前提条件：\n重现步骤：\n问题描述：\n其他信息：".equals(mContent)) {
						Toast.makeText(TestCaseFeedbackActivity.this, "请描述问题出现的步骤和详情，积分审核更快哦！",Toast.LENGTH_SHORT).show();
						return;
					}
					if ("".equals(mImageUrl) || mImageUrl == null) {
						Toast.makeText(TestCaseFeedbackActivity.this, "上传截图，信息更全，积分审核更快哦！",Toast.LENGTH_SHORT).show();
						return;
					}
					mIsClear = mChkFeedBack.isChecked() ? 1 : 0;
					Log.d(TAG, "isClear:" + (mIsClear == 1));
				}
				else if ("无法执行".equals(checked.getText())) {
					// "无法执行" gives 2. The reason is required only while the reason row is visible;
					// break and return both leave without sending.
					mResult = 2;
					if (mReasonLayout.getVisibility() == View.VISIBLE && mReason.equals("")) {
						Toast.makeText(TestCaseFeedbackActivity.this, "请选择无法执行原因", Toast.LENGTH_SHORT).show();
						mScrollchoose.requestFocus(); // 已选框获取焦点
						break;
					}
					if ("".equals(mContent)) {
						Toast.makeText(TestCaseFeedbackActivity.this, "请详细描述无法执行原因", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else {
					// Any other label gives 0 and skips all checks.
					mResult = 0;
				}

				ReportResultToServer reportResultToServer = new ReportResultToServer((BaseActivity) mActivity,
						mContent,
						mReason,
						mResult,
						mIsClear,
						mLogUrl,
						mImageUrl,
						mAttachmentUrl,
						mSHandleLog,
						mEHandleLog);
				// The request runs asynchronously; the lines below run as soon as it has started,
				// before any server reply.
				reportResultToServer.execute();

				Log.d(TAG, "feedback success, start to update testCase report status, report status:" + mTestCase.getReportStatus());
				// Marks the case as reported with 10 unless it is already 30.
				if (mTestCase.getReportStatus() != 30) {
					mTestCase.setReportStatus(10);
				}
				break;
			default:
				mBtnFeedBack.clearFocus();
				break;
		}
	}

	// Shows every section, hides the optional rows and sets each outcome button's listener. Fail
	// shows the isClear row and puts the template into an empty box; the other two hide that row
	// and clear the box only if it still holds the unchanged template. The third option also shows
	// the reason row.
	public void updateUI() {
		mResultTitleLayout.setVisibility(View.VISIBLE);
		mFeedbackTitleLayout.setVisibility(View.VISIBLE);
		mFeedbackContent.setVisibility(View.VISIBLE);
		mImageTitleLayout.setVisibility(View.VISIBLE);
		mAttachmentTitleLayout.setVisibility(View.VISIBLE);
		mExcellentBug.setVisibility(View.VISIBLE);

		mFeedResult.setVisibility(View.VISIBLE);
		mIsClearLayout.setVisibility(View.GONE);
		mReasonLayout.setVisibility(View.GONE);
		mResultPass.setTag(0);
		mResultPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsClearLayout.setVisibility(View.GONE);
				mReasonLayout.setVisibility(View.GONE);
				mQuesDesc.setText("意见反馈或建议：");
				String content = mEditFeedBack.getText().toString().trim();
				Log.d(TAG, "feedback content:" + content);
				if (mFeedbackTemplateContent.equals(content)) {
					mEditFeedBack.setText("");
				}
			}
		});
		mResultFail.setTag(1);
		mResultFail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mQuesDesc.setText("问题描述（*必填）：");
				mIsClearLayout.setVisibility(View.VISIBLE);
				mReasonLayout.setVisibility(View.GONE);
				String content = mEditFeedBack.getText().toString().trim();
				Log.d(TAG, "feedback content:" + content);
				if ("".equals(content)) {
					mEditFeedBack.setText(mFeedbackTemplateContent);
				}
			}
		});
		mCaseProblem.setTag(2);
		mCaseProblem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsClearLayout.setVisibility(View.GONE);
				mReasonLayout.setVisibility(View.VISIBLE);
				mQuesDesc.setText("问题描述（*必填）：");
				String content = mEditFeedBack.getText().toString().trim();
				Log.d(TAG, "feedback content:" + content);
				if (mFeedbackTemplateContent.equals(content)) {
					mEditFeedBack.setText("");
				}
			}
		});

		// In question-feedback mode pass and fail are disabled and greyed, and the third option is
		// checked with the reason row shown, so the reason check on submit applies.
		if (mIsQuesFeedback == 1) {
			mIsClearLayout.setVisibility(View.GONE);
			mResultPass.setEnabled(false);
			mResultFail.setEnabled(false);
			mResultPass.setTextColor(Color.GRAY);
			mResultFail.setTextColor(Color.GRAY);
			mCaseProblem.setVisibility(View.VISIBLE);
			mReasonLayout.setVisibility(View.VISIBLE);
			mCaseProblem.requestFocus();
			mCaseProblem.setChecked(true);
		}
	}
}
