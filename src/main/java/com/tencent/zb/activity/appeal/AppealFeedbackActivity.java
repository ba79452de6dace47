/*
 * Lets the user file an appeal on a report by picking images and other media, uploading each pick
 * through CosUploadHelper and submitting the returned URLs with a text. Each upload result comes
 * back to onUploadResult, which records the URL under the file's local path, lowers a
 * ProgressEvent count and redraws the grid. ProgressEvents posted on EventBus return to
 * onProgressEvent, which shows or hides the progress view. On submit, the URLs are joined. For
 * tasks with execute type 0, GetAndUploadLog first collects and zips logs, and the log's upload
 * callback starts AppealFeedbackToServer; other tasks submit at once. A successful submit posts an
 * AppealReportEvent and a RefreshFeedbackListEvent.
 */
package com.tencent.zb.activity.appeal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.zb.AppSettings;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.TestFloatWindowManager;
import com.tencent.zb.adapters.feedback.GridImageAdapter;
import com.tencent.zb.event.AppealReportEvent;
import com.tencent.zb.event.ProgressEvent;
import com.tencent.zb.event.RefreshFeedbackListEvent;
import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.utils.CosUploadHelper;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.LogUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.AppealHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Registered as the CosUploadHelper listener, so every upload started here reports back to
 * onUploadResult on this instance.
 */
public class AppealFeedbackActivity extends BaseActivity implements View.OnClickListener, CosUploadHelper.OnUploadListener{
    public static final String TAG = "AppealFeedbackActivity";
    public RecyclerView mRecyclerImgView, mRecyclerAttachmentView;
    public GridImageAdapter mImgAdapter, mAttachmentAdapter;
    public FullyGridLayoutManager mManagerImg, mManagerAttachment;
    public ImageView mBack;
    public View mFeedBack;
    public EditText mEditFeedBack;
    public Button mBtnFeedBack;
    public Activity mActivity;
    public CosUploadHelper mCosUploadHelper = null;
    /**
     * Holds the latest picker result for images. Upload callbacks find an image in it by its
     * compressed path.
     */
    public List<LocalMedia> mSelectImgList = new ArrayList<>();
    /**
     * Holds the images that are shown and submitted: those whose upload succeeded or whose URL was
     * already known. It is also handed back to the picker as the preselection.
     */
    public List<LocalMedia> mUploadedImgList = new ArrayList<>();
    /**
     * Maps an image's original local path to its uploaded URL. It is not reset when a new pick
     * replaces the lists, so an image picked again is not uploaded twice.
     */
    public HashMap<String, String> mUploadedImgUrl = new HashMap<>();
    /**
     * Holds the latest picker result for attachments. Attachments are matched by original path,
     * because they are uploaded uncompressed.
     */
    public List<LocalMedia> mSelectAttachmentList = new ArrayList<>();
    public List<LocalMedia> mUploadedAttachmentList = new ArrayList<>();
    /**
     * Maps an attachment's original local path to its uploaded URL and outlives each pick, like
     * the image map.
     */
    public HashMap<String, String> mUploadedAttachmentUrl = new HashMap<>();
    public AppConfig mConfig;
    /**
     * Holds the semicolon-joined URL strings sent with the appeal. Image and attachment URLs are
     * rebuilt on each submit. The log URL is set only by a successful log upload.
     */
    public String mImageUrl = "";
    public String mAttachmentUrl = "";
    public String mLogUrl = "";
    /**
     * Passed to both grid adapters as their limit. The picker calls use their own literal maximum
     * of 8.
     */
    public int mMaxSelectNum = 8;
    /**
     * Counts the uploads still open for the current image and attachment picks. Each starts at the
     * pick size and is null until the first pick.
     */
    public ProgressEvent mImgProgressEvent = null;
    public ProgressEvent mAttachmentProgressEvent = null;
    public String mFeedbackContent = "";
    /**
     * Read from the "reportId" extra, which defaults to 0. It is sent with the appeal and names
     * the log directory and zip.
     */
    public long mReportId = 0;
    public TestUser mUser;
    public TestTask mTask;

    /**
     * These request codes tell onActivityResult which picker returned, so the result goes to the
     * image lists or the attachment lists.
     */
    public static final int CHOOSE_REQUEST_IMG = 6688;
    public static final int CHOOSE_REQUEST_ATTACHMENT = 6699;

    public GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Opens the gallery for images only, with multi-select of 1 to 8 items and compression
            // on. The current uploaded images are preselected, so the returned selection is the
            // user's whole new set and not only the additions.
            PictureSelector.create(AppealFeedbackActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(8)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(2)// 多选 or 单选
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
                    .forResult(CHOOSE_REQUEST_IMG);
        }
    };

    public GridImageAdapter.onAddPicClickListener onAddVideoAudioClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Opens the gallery for every media type with the same options. The current uploaded
            // attachments are preselected, and the result comes back under
            // CHOOSE_REQUEST_ATTACHMENT.
            PictureSelector.create(AppealFeedbackActivity.this)
                    .openGallery(PictureMimeType.ofAll())
                    .maxSelectNum(8)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(2)// 多选 or 单选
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
                    .forResult(CHOOSE_REQUEST_ATTACHMENT);
        }
    };

    /**
     * The picker returns the complete selection, so the shown list is rebuilt from it. A progress
     * count starts at the selection size. Each item with a known URL is reused and lowers the
     * count at once; each other item starts an upload and is lowered later by onUploadResult. For
     * example, with 3 picked and 1 already uploaded, the count goes 3 → 2 here, then to 0 after
     * two callbacks, when onProgressEvent hides the progress view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CHOOSE_REQUEST_IMG:
            case CHOOSE_REQUEST_ATTACHMENT:
                try {
                    if (resultCode == RESULT_OK) {
                        if (CHOOSE_REQUEST_IMG == requestCode) {
                            // Starting from an empty list drops images the user deselected. Only
                            // reused or newly uploaded items get back in.
                            mUploadedImgList = new ArrayList<>();
                            mSelectImgList = PictureSelector.obtainMultipleResult(data);
                            mImgProgressEvent = new ProgressEvent(mSelectImgList.size());
                            EventBus.getDefault().post(mImgProgressEvent);
                            for (LocalMedia media : mSelectImgList) {
                                Log.i(TAG, "image: " + media.getPath());
                                Log.i(TAG, "image compressed: " + media.getCompressPath());
                                // The lookup uses the original path while the upload uses the
                                // compressed path. The map is keyed by original path in both
                                // places, so the two stay consistent.
                                if (mUploadedImgUrl.containsKey(media.getPath())) {
                                    mUploadedImgList.add(media);
                                    mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt() - 1);
                                    EventBus.getDefault().post(mImgProgressEvent);
                                    mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
                                    mImgAdapter.notifyDataSetChanged();
                                    continue;
                                }
                                // Images are uploaded from their compressed file, and
                                // onUploadResult matches the callback's source file against
                                // getCompressPath.
                                mCosUploadHelper.uploadFile(media.getCompressPath(), AppSettings.CosFileTypeReportImg);
                            }
                        } else {
                            // Rebuilt in the same way as the image list, so deselected attachments
                            // disappear from the grid and from the submitted URLs.
                            mUploadedAttachmentList = new ArrayList<>();
                            mSelectAttachmentList = PictureSelector.obtainMultipleResult(data);
                            mAttachmentProgressEvent = new ProgressEvent(mSelectAttachmentList.size());
                            EventBus.getDefault().post(mAttachmentProgressEvent);
                            for (LocalMedia media : mSelectAttachmentList) {
                                Log.i(TAG, "attachment: " + media.getPath());
                                if (mUploadedAttachmentUrl.containsKey(media.getPath())) {
                                    mUploadedAttachmentList.add(media);
                                    mAttachmentProgressEvent.setSynTaskCnt(mAttachmentProgressEvent.getSynTaskCnt() - 1);
                                    EventBus.getDefault().post(mAttachmentProgressEvent);
                                    mAttachmentAdapter.setList(mUploadedAttachmentList, mUploadedAttachmentUrl);
                                    mAttachmentAdapter.notifyDataSetChanged();
                                    continue;
                                }
                                // Attachments are uploaded from their original path, which is also
                                // what onUploadResult compares against.
                                mCosUploadHelper.uploadFile(media.getPath(), AppSettings.CosFileTypeReportAttachment);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors from reading the picker result or starting uploads are only logged.
                    // Any counts already posted stay as they are.
                    Log.d(TAG, "choose media error:" + e.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the root view, the cancel button and the submit button, which onCreate registers
        // with this listener.
        switch(v.getId()) {
            case R.id.screen:
                mBtnFeedBack.clearFocus();
                break;
            case R.id.test_feedback_cancel:
                finish();
                break;
            case R.id.test_feedback:
                // The trimmed text is kept in a field because AppealFeedbackToServer reads it
                // later on a background thread.
                mFeedbackContent = mEditFeedBack.getText().toString().trim();
                mImageUrl = "";
                // The URL of each image shown in the grid is joined, in the order the images were
                // added. For example, "a" and "b" become "a;b;", and the last semicolon is then
                // removed to give "a;b".
                for(LocalMedia media : mUploadedImgList) {
                    String urlStr = mUploadedImgUrl.get(media.getPath());
                    mImageUrl += urlStr + ";";
                }
                mImageUrl = mImageUrl.toString().trim();
                int len = mImageUrl.length();
                // Only one trailing semicolon is removed, and an empty string is left alone.
                if (mImageUrl != null && len > 0) {
                    String tmp = mImageUrl.substring(len-1, len);
                    if (";".equals(tmp)) {
                        mImageUrl = mImageUrl.substring(0, len-1);
                    }
                }

                mAttachmentUrl = "";
                // Joined the same way as the image URLs. An empty list leaves an empty string.
                for(LocalMedia attachment : mUploadedAttachmentList) {
                    String attachmentStr = mUploadedAttachmentUrl.get(attachment.getPath());
                    mAttachmentUrl += attachmentStr + ";";
                }
                mAttachmentUrl = mAttachmentUrl.toString().trim();
                len = mAttachmentUrl.length();
                if (mAttachmentUrl!= null && len > 0) {
                    String tmp = mAttachmentUrl.substring(len-1, len);
                    if (";".equals(tmp)) {
                        mAttachmentUrl = mAttachmentUrl.substring(0, len-1);
                    }
                }

                Log.d(TAG, "image url:" + mImageUrl + ", attachment url: " + mAttachmentUrl);
                // Execute type 0 gathers and uploads logs before submitting. Any other type
                // submits with mLogUrl as it currently stands.
                if (mTask.getExecuteType() == 0) {
                    new GetAndUploadLog().execute();
                } else
                    new AppealFeedbackToServer().execute();
                break;
            default:
                mBtnFeedBack.clearFocus();
                break;
        }
    }

    /**
     * Reads the user, report id and task, then wires both grids, the buttons and the back arrow. A
     * missing task triggers onBackPressed, but the rest of this method still runs. Any exception
     * during setup is logged, and setup stops at that point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate.");
        mActivity = this;
        setContentView(R.layout.appeal_feedback);

        try {
            mUser = UserUtil.getUser(mActivity);
            Intent intent = getIntent();
            mReportId = intent.getLongExtra("reportId", 0);
            mTask = (TestTask) intent.getSerializableExtra("task");
            Log.d(TAG, "report id: " + mReportId);
            if (null == mTask) {
                Log.d(TAG, "task is null, return");
                onBackPressed();
            } else
                Log.d(TAG, "task info: " + mTask.toString());

            mFeedBack = findViewById(R.id.appeal_feedback);
            setupHideKewyboard(mActivity, mFeedBack);

            mEditFeedBack = (EditText)findViewById(R.id.test_case_feedback_edit);
            // Registering here lets onProgressEvent receive the ProgressEvents this screen posts.
            // onDestroy unregisters it.
            EventBus.getDefault().register(this);
            mCosUploadHelper = new CosUploadHelper(mActivity, mUser, this);
            mManagerImg = new FullyGridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
            mRecyclerImgView = (RecyclerView)findViewById(R.id.recyclerImg);
            mRecyclerImgView.setLayoutManager(mManagerImg);
            mImgAdapter = new GridImageAdapter(mActivity, onAddPicClickListener);
            // At start the adapter shows the empty selection list. From the first pick onward it
            // is switched to the uploaded list.
            mImgAdapter.setList(mSelectImgList, mUploadedImgUrl);
            mImgAdapter.setSelectMax(mMaxSelectNum);
            mRecyclerImgView.setAdapter(mImgAdapter);
            mImgAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The position indexes the shown list, and the same index is used for the
                    // preview.
                    if (mUploadedImgList.size() > 0) {
                        // Positions are taken from the uploaded list, which is the list the
                        // adapter shows after the first pick.
                        LocalMedia media = mUploadedImgList.get(position);
                        switch (PictureMimeType.pictureToVideo(media.getPictureType())) {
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

            mManagerAttachment = new FullyGridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
            mRecyclerAttachmentView = (RecyclerView)findViewById(R.id.recyclerAttachment);
            mRecyclerAttachmentView.setLayoutManager(mManagerAttachment);
            mAttachmentAdapter = new GridImageAdapter(mActivity, onAddVideoAudioClickListener);
            mAttachmentAdapter.setList(mSelectAttachmentList, mUploadedAttachmentUrl);
            mAttachmentAdapter.setSelectMax(mMaxSelectNum);
            mRecyclerAttachmentView.setAdapter(mAttachmentAdapter);
            mAttachmentAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Preview works the same way as for images, using the uploaded attachment list
                    // and its positions.
                    if (mUploadedAttachmentList.size() > 0) {
                        LocalMedia media = mUploadedAttachmentList.get(position);
                        switch (PictureMimeType.pictureToVideo(media.getPictureType())) {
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

            // Submit and cancel go through this activity's onClick, where their view ids select
            // the branch.
            mBtnFeedBack = (Button) findViewById(R.id.test_feedback);
            mBtnFeedBack.setOnClickListener(this);
            
            Button btnClose = (Button) findViewById(R.id.test_feedback_cancel);
            btnClose.setOnClickListener(this);

            mBack = (ImageView)findViewById(R.id.back);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "click back");
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "feedback view init error: " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Tears down the screen's ties: it leaves EventBus, hides progress, disables the float window,
     * stops TestFloatService and cancels the notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        EventBus.getDefault().unregister(this);
        closeProgress();
        TestFloatWindowManager.setEnable(mActivity, false);
        Intent i = new Intent(this, TestFloatService.class);
        stopService(i);
        cancelNotification();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        // Puts back the feedback text saved under "feedbackText" in onSaveInstanceState.
        mEditFeedBack.setText(savedInstanceState.getString("feedbackText"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState.");
        // Only the feedback text is saved. The picked and uploaded media lists are not stored in
        // the bundle.
        outState.putString("feedbackText", mEditFeedBack.getText().toString());
    }

    /**
     * Image and attachment counts both arrive here, so the most recently posted event decides. A
     * count of zero or less hides the progress view, and anything else shows it.
     */
    @Subscribe
    public void onProgressEvent(ProgressEvent progressEvent) {
        Log.d(TAG, "onProgressEvent: " + progressEvent.toString());
        if (progressEvent.getSynTaskCnt() <=0)
            closeProgress();
        else
            showProgress();
    }

    @Override
    public void onUploadResult(int result, String srcFile, String fileType, String dstUrl) {
        // Result 0 means success. A failure carries no file type, so it lowers the pending image
        // or attachment count if one is open. A failed log upload sends the appeal straight away
        // with whatever URLs and log URL are already set.
        if (0 == result) {
            // A successful image upload is matched by compressed path. Every selected item with
            // that path is added, and its URL is stored under its original path.
            if (AppSettings.CosFileTypeReportImg.equals(fileType)) {
                for (int i = 0; i < mSelectImgList.size(); i++) {
                    LocalMedia media = mSelectImgList.get(i);
                    if (media.getCompressPath().equals(srcFile)) {
                        mUploadedImgList.add(media);
                        mUploadedImgUrl.put(media.getPath(), dstUrl);
                    }
                }
                // Lowered once per callback, whether or not an item matched. When the count
                // reaches 0, onProgressEvent closes the progress view.
                mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt()-1);
                EventBus.getDefault().post(mImgProgressEvent);
                mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
                mImgAdapter.notifyDataSetChanged();
            } else if (AppSettings.CosFileTypeReportAttachment.equals(fileType)) {
                for (int i = 0; i < mSelectAttachmentList.size(); i++) {
                    LocalMedia media = mSelectAttachmentList.get(i);
                    if (media.getPath().equals(srcFile)) {
                        mUploadedAttachmentList.add(media);
                        mUploadedAttachmentUrl.put(media.getPath(), dstUrl);
                    }
                }
                mAttachmentProgressEvent.setSynTaskCnt(mAttachmentProgressEvent.getSynTaskCnt()-1);
                EventBus.getDefault().post(mAttachmentProgressEvent);
                mAttachmentAdapter.setList(mUploadedAttachmentList, mUploadedAttachmentUrl);
                mAttachmentAdapter.notifyDataSetChanged();
            } else if (AppSettings.CosFileTypeReportLog.equals(fileType)) {
                Log.d(TAG, "log url: " + dstUrl);
                mLogUrl = dstUrl;
                new AppealFeedbackToServer().execute();
            }
        } else if (mImgProgressEvent != null && mImgProgressEvent.getSynTaskCnt() > 0) {
            mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt()-1);
            EventBus.getDefault().post(mImgProgressEvent);
        } else if (mAttachmentProgressEvent != null && mAttachmentProgressEvent.getSynTaskCnt() > 0) {
            mAttachmentProgressEvent.setSynTaskCnt(mAttachmentProgressEvent.getSynTaskCnt()-1);
            EventBus.getDefault().post(mAttachmentProgressEvent);
        } else {
            new AppealFeedbackToServer().execute();
        }
    }

    /**
     * Sends the appeal with the fields set by onClick and onUploadResult, keeping the progress
     * view up while it runs. A non-zero "result" in the reply stores "msg" for the failure dialog.
     * An exception gives false with an empty message.
     */
    public class AppealFeedbackToServer extends AsyncTask<Void, Void, Boolean> {
        public String msg = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean ret = false;
            try {
                JSONObject jsonRet = AppealHttpRequest.AppealFeedback(mActivity, mUser, mReportId, mFeedbackContent, mImageUrl, mAttachmentUrl, mLogUrl);
                Log.d(TAG, "report case result: " + jsonRet.toString());
                if (0 != jsonRet.getInt("result")) {
                    msg = jsonRet.getString("msg");
                } else
                    ret = true;
            } catch (Exception e) {
                Log.d(TAG, "report to server error:" + e.toString());
            }
            return ret;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.i(TAG, "Task result: " + result);
            closeProgress();
            if (result) {
                // The dialog is built only while the activity is not finishing. Confirming it
                // closes the screen.
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("提交申诉成功！").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
                }
                // These events are posted even when no dialog is shown because the activity is
                // finishing.
                EventBus.getDefault().post(new AppealReportEvent(7, "申诉中"));
                EventBus.getDefault().post(new RefreshFeedbackListEvent());
            } else
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("提交申诉失败，原因：" + msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
        }
    }

    /**
     * Collects the product's logs into a per-report directory, zips them and returns a code that
     * onPostExecute acts on. Code 0 uploads mUploadFile as the log. Code 4007 asks the user first
     * and then submits without a log. Any other code submits without a log at once.
     */
    public class GetAndUploadLog extends AsyncTask<Void, Void, Integer> {
        public String msg = "";
        public String mUploadFile = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Integer doInBackground(Void... params) {
            Log.d(TAG, "start to get and upload log to cos");
            int ret = 0;
            try {
                Log.d(TAG, "get product config from config map, product: " + mTask.getPackageName()
                        + ", version: " + mTask.getVersion());
                TestApplication application = (TestApplication)mActivity.getApplication();
                // The product config is looked up by the task's package name and version, and
                // gives the source log path and the size limit.
                mConfig = application.getProductConfig(mTask.getPackageName(), mTask.getVersion());
                if (null != mConfig)
                    Log.d(TAG, "get config from server: " + mConfig.toString());
                String srcLogPath = mConfig.getLogPath();
                long productLogSize = mConfig.getAppealLogSize();
                // An appeal log size of 0 means the product wants no log, and it returns the same
                // code 0 as a finished zip.
                if (productLogSize == 0) {
                    Log.d(TAG, "no need upload log");
                    ret = 0;
                } else if (null == srcLogPath || "".equals(srcLogPath)) {
                    Log.d(TAG, "src log config is null");
                    ret = 4010;
                } else {
                    String zipLogPath = DeviceUtil.getAppealPath(mActivity);
                    // The working directory is <appeal path>/<uin>/<reportId>, so each user and
                    // report collects into its own folder.
                    String tmpLogPath = zipLogPath + "/" + mUser.getUin() + "/" + mReportId;
                    File tmpLogPathObj = new File(tmpLogPath);
                    long logSize = 0;
                    // The directory is created if missing and then passed to LogUtil.clearPath
                    // before the logs are collected into it.
                    if (!tmpLogPathObj.exists())
                        tmpLogPathObj.mkdirs();
                    if (tmpLogPathObj.exists()) {
                        Log.d(TAG, "dst dir exist, delete: " + tmpLogPath);
                        LogUtil.clearPath(tmpLogPathObj);
                    }
                    logSize = LogUtil.collectLog(srcLogPath, "", tmpLogPathObj, 0, 0, null);
                    // collectLog returns -1 when no log is found, which maps to code 3111.
                    if (-1 == logSize) {
                        Log.d(TAG, "log is empty");
                        ret = 3111;
                    } else if (logSize > productLogSize*1024) {
                        Log.d(TAG, "log is too big");
                        ret = 4007;
                    } else {
                        Log.d(TAG, "log size: " + logSize + ", trace file size: " + LogUtil.getTraceLog(tmpLogPathObj));
                        // The zip name joins the report id with the current time in milliseconds,
                        // so each submission of the same report writes a different file.
                        mUploadFile = zipLogPath + "/" + mUser.getUin() + "/appeal_" + mReportId + "_" + String.valueOf(System.currentTimeMillis()) + "_log.zip";
                        Log.d(TAG, "start to zip file, dstDir is: " + tmpLogPathObj.getAbsolutePath().toString()
                            + ", update file name is: " + mUploadFile);
                        // The zip result is only logged, and the code stays 0 either way.
                        boolean success = LogUtil.fileToZip(tmpLogPathObj.getAbsolutePath(), mUploadFile);
                        Log.d(TAG, "zip result: " + success);
                    }
                }
            } catch (Exception e) {
                // An exception leaves ret at the value it held when the exception was thrown, and
                // that value is returned.
                Log.e(TAG, "report to server error:" + e.toString());
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.i(TAG, "result: " + result);
            // A 0 result hands the zip to the upload helper. Its callback in onUploadResult then
            // submits the appeal.
            if (0 == result.intValue())
                mCosUploadHelper.uploadFile(mUploadFile, AppSettings.CosFileTypeReportLog);
            else if (4007 == result) {
                if (!mActivity.isFinishing()) {
                    // The user has to confirm before the appeal is sent without its log. If the
                    // activity is finishing, no dialog is shown and nothing is sent.
                    new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("由于日志文件太大，本次申诉将不上传日志。如果您提交的申诉信息不足以定位问题，后续会有工作人员联系您补充信息！").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new AppealFeedbackToServer().execute();
                        }
                    }).create().show();
                }
            } else
                new AppealFeedbackToServer().execute();
        }
    }
}
