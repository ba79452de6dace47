/*
 * Lets a tester attach images, video, audio or another file to the current test case, uploads each
 * file, has the server check the batch and then submits the report. onCreate reads the user, task
 * and test case, and picks the picker mode and the visible layout from the task subtype. Picker
 * and file-chooser results come back through onActivityResult, which starts uploads on the upload
 * helper. The helper's callback, onUploadResult, records each local path's remote path and
 * refreshes the grid. One shared ProgressEvent counter, posted on EventBus and handled by
 * onProgressEvent, shows or closes the progress dialog. The feedback button runs
 * CheckCollectValid, which gathers per-file metadata and MD5s in the background, sends them for
 * validation and, on success, joins the current files' remote paths and hashes into the report
 * sent by ReportCollectToServer.
 */
package com.tencent.zb.activity.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.zb.AppSettings;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.feedback.GridImageAdapter;
import com.tencent.zb.event.ProgressEvent;
import com.tencent.zb.models.ImageInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.VideoAudioInfo;
import com.tencent.zb.synctask.feedback.ReportCollectToServer;
import com.tencent.zb.utils.CosUploadHelper;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.MediaFileUtil;
import com.tencent.zb.utils.StringUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import file.chooser.lib.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestCaseCollectActivity extends BaseActivity implements View.OnClickListener, CosUploadHelper.OnUploadListener {
    public static final String TAG = "TestCaseCollectActivity";

    /**
     * Semicolon-joined remote paths of the current attachments. It is rebuilt in
     * CheckCollectValid.onPostExecute just before the report is sent.
     */
    public String mAttachmentUrl;
    public RecyclerView mRecyclerImageVideoAudioView;
    public EditText mEditFeedBack;
    public Button mBtnFeedBack;
    public TestCase mTestCase;
    public FullyGridLayoutManager mManagerImageVideoAudio;
    public GridImageAdapter mImageVideoAudioAdapter;
    /**
     * Items from the last picker result. onUploadResult matches finished uploads against these
     * paths, and a non-empty list is what marks a callback as a media upload rather than an
     * other-attachment upload.
     */
    public List<LocalMedia> mSelectImageVideoAudioList = new ArrayList<>();
    /**
     * The items of the current selection whose upload has finished or was done earlier. The grid
     * displays this list, and the picker receives it as its preselection when reopened.
     */
    public List<LocalMedia> mUploadedImageVideoAudioList = new ArrayList<>();
    /**
     * Maps a local file path to the remote path returned by its upload. Entries are never removed,
     * so a file picked again skips re-uploading, and onPostExecute keeps only current files
     * through isCurrentAttachment.
     */
    public HashMap<String, String> mUploadedImageVideoAudioUrl = new HashMap<>();
    /**
     * Local path to MD5, filled in doInBackground and read in onPostExecute so that each remote
     * path is paired with its file's hash.
     */
    public HashMap<String, String> mSelectedFileMd5 = new HashMap<>();
    /**
     * Semicolon-joined MD5s, appended in the same loop and order as mAttachmentUrl.
     */
    public String mUploadedFileMd5;
    /**
     * Grid limit handed to the adapter; the picker itself is configured with the literal 8.
     */
    public int mMaxSelectNum = 8;
    /**
     * The two request codes tell onActivityResult whether the media picker or the system file
     * chooser returned.
     */
    public static final int CHOOSE_REQUEST_IMAGE_VIDEO_AUDIO = 5588;
    public static final int CHOOSE_REQUEST_OTHER = 6384;
    /**
     * Mime filter for the media picker, chosen from the task subtype in onCreate.
     */
    public int mPictureMimeType;
    public TextView mTextView3;
    public TextView mFeedbackTitle;
    public LinearLayout mCollectLayout;
    public LinearLayout mImageVideoAudioLayout;
    public LinearLayout mOtherAttachmentLayout;
    public ImageButton mAddAttachment;
    public TextView mOtherAttachmentValue;
    public CosUploadHelper mCosUploadHelper;
    /**
     * Pending-upload counter shared by onActivityResult and onUploadResult. Each new selection
     * replaces it; every finished upload decrements and reposts it, and the dialog closes once it
     * reaches zero.
     */
    public ProgressEvent mImageVideoAudioProgressEvent;
    public Activity mActivity;
    public LinearLayout mBack;
    public TestTask mTask;
    public TestUser mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate.");

        mActivity = this;

        setContentView(R.layout.test_case_collect);

        try {
            // The user object is the source of both the task and the test case. Any exception in
            // this block is caught at the end and only logged, which leaves the screen partly set
            // up.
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
            getIntent().getExtras();

            mTextView3 = findViewById(R.id.textView3);
            // Label follows the subtype: 300 images, 301 video, 302 audio, and any other value a
            // generic attachment, matching the mime filter chosen below.
            if (mTask.getSubType() == 300) {
                mTextView3.setText("添加图片：");
            } else if (mTask.getSubType() == 301) {
                mTextView3.setText("添加视频：");
            } else if (mTask.getSubType() == 302) {
                mTextView3.setText("添加音频：");
            } else {
                mTextView3.setText("添加附件：");
            }

            // Registration has to come before any upload so that onProgressEvent receives the
            // counter posts; onDestroy undoes it.
            EventBus.getDefault().register(this);

            // A new helper is built only when none exists or its config is missing. This activity
            // is passed as the listener, so results arrive at onUploadResult.
            if (mCosUploadHelper == null || mCosUploadHelper.getCosXmlServiceConfig() == null) {
                Log.d(TAG, "cosUploadHelper is null, create new one");
                mCosUploadHelper = new CosUploadHelper(mActivity, mUser, this);
            }

            // Four columns, the same as imageSpanCount(4) in the picker setup.
            mManagerImageVideoAudio = new FullyGridLayoutManager(this,
                    4, GridLayoutManager.VERTICAL, false);
            mRecyclerImageVideoAudioView = findViewById(R.id.recyclerImageVideoAudio);
            mRecyclerImageVideoAudioView.setLayoutManager(mManagerImageVideoAudio);
            // 限制图片的最多选择和文案的编写
            mImageVideoAudioAdapter = new GridImageAdapter(mActivity, onAddImageVideoAudioClickListener);
            // The adapter starts with the empty selection; after each upload it is given the
            // uploaded list together with the path-to-remote map.
            mImageVideoAudioAdapter.setList(mSelectImageVideoAudioList, mUploadedImageVideoAudioUrl);
            mImageVideoAudioAdapter.setSelectMax(mMaxSelectNum);
            mRecyclerImageVideoAudioView.setAdapter(mImageVideoAudioAdapter);

            mImageVideoAudioAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Position indexes mUploadedImageVideoAudioList, the list the grid shows.
                    if (mUploadedImageVideoAudioList.size() > position) {
                        LocalMedia media = mUploadedImageVideoAudioList.get(position);
                        // The switch handles 1 as image, 2 as video and 3 as audio; any other
                        // value does nothing.
                        int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                        switch (mediaType) {
                            case 1:
                                // 预览图片
                                PictureSelector.create(mActivity).externalPicturePreview(position, mUploadedImageVideoAudioList);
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

            // 根据不同的任务、设置选择文件的选择类型
            if (mTask.getSubType() == 300) {
                mPictureMimeType = PictureMimeType.ofImage();
            } else if (mTask.getSubType() == 301) {
                mPictureMimeType = PictureMimeType.ofVideo();
            } else if (mTask.getSubType() == 302) {
                mPictureMimeType = PictureMimeType.ofAudio();
            } else {
                mPictureMimeType = PictureMimeType.ofAll();
            }

            // 设置附件选择布局
            mImageVideoAudioLayout = findViewById(R.id.image_video_audio_layout);
            mOtherAttachmentLayout = findViewById(R.id.other_attachment_layout);
            mOtherAttachmentValue = findViewById(R.id.attachmentValue);
            mAddAttachment = findViewById(R.id.addAttachment);
            // Any non-media attachment goes through the system file chooser. When no app can
            // handle the intent, the error is only logged.
            mAddAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentChooserFile = Intent.createChooser(FileUtils.createFileChooserIntent(), "选择附件");
                    try {
                        startActivityForResult(intentChooserFile, CHOOSE_REQUEST_OTHER);
                    } catch (ActivityNotFoundException ex) {
                        Log.e(TAG, "choose file error: " + ex.toString());
                    }
                }
            });

            // 设置默认布局
            Log.d(TAG, "task info: " + mTask.toString());
            // Subtypes 300 to 302 show the media grid; every other subtype shows the
            // single-attachment row instead.
            if (mTask.getSubType() == 300
                || mTask.getSubType() == 301
                || mTask.getSubType() == 302) {
                mImageVideoAudioLayout.setVisibility(View.VISIBLE);
                mOtherAttachmentLayout.setVisibility(View.GONE);
            } else {
                mImageVideoAudioLayout.setVisibility(View.GONE);
                mOtherAttachmentLayout.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "task subype: " + mTask.getSubType());

            mEditFeedBack = findViewById(R.id.test_case_feedback_edit);
            mEditFeedBack.setHint(Html.fromHtml("<small>其它附加信息~</small>"));
            mFeedbackTitle = findViewById(R.id.quesDesc);

            mBtnFeedBack = findViewById(R.id.test_feedback);
            mBtnFeedBack.setOnClickListener(this);

            Button btnCancel = findViewById(R.id.test_feedback_cancel);
            btnCancel.setOnClickListener(this);

            mBack = findViewById(R.id.back_layout);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "click back");
                    TestCaseCollectActivity.this.onBackPressed();
                }
            });

            mCollectLayout = findViewById(R.id.collect_layout);
            mOtherAttachmentLayout = findViewById(R.id.other_attachment_layout);
            // For subtype 303, the attachment row is removed and added back to collect_layout,
            // which places it after that layout's other children. The text box is relabelled as
            // the main feedback field.
            if (mTask.getSubType() == 303) {
                mCollectLayout.removeViewInLayout(mOtherAttachmentLayout);
                mCollectLayout.addView(mOtherAttachmentLayout);
                mEditFeedBack.setHint(Html.fromHtml("<small>请填写反馈信息~</small>"));
                mFeedbackTitle.setText("反馈信息");
            }
        } catch (Exception ex) {
            Log.e(TAG, "feedback view init error: " + ex.toString());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d(TAG, "onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState.");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy.");
        // The dialog is closed so it is not left attached to a destroyed activity; unregistering
        // is guarded because registration happens inside the try block of onCreate.
        closeProgress();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_feedback:
                Log.d(TAG, "start to feedback");
                // Validation runs asynchronously. The report is sent only from its onPostExecute,
                // and only when the server returns result 0.
                new CheckCollectValid().execute();
                break;
            case R.id.test_feedback_cancel:
                testEnd();
                break;
            // Taps on the screen or on any other registered view only clear focus from the
            // feedback button.
            case R.id.screen:
                mBtnFeedBack.clearFocus();
                break;
            default:
                mBtnFeedBack.clearFocus();
                break;
        }
    }

    /**
     * Opens the library picker with the subtype's mime filter, multiple selection of up to 8 items
     * and a camera entry. The uploaded list is passed as the preselection, so the returned result
     * is the whole new selection rather than just the additions.
     */
    public GridImageAdapter.onAddPicClickListener onAddImageVideoAudioClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册
            PictureSelector.create(TestCaseCollectActivity.this)
                .openGallery(mPictureMimeType)
                .maxSelectNum(8)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(true) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(mUploadedImageVideoAudioList)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_REQUEST_IMAGE_VIDEO_AUDIO);//结果回调onActivityResult code
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Other attachment: the URI is resolved to a file path and a single upload is started.
            // The path appears in mOtherAttachmentValue only when onUploadResult reports success.
            if (requestCode == CHOOSE_REQUEST_OTHER
                    && resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                Log.i(TAG, "Uri = " + uri.toString());
                String filePath = FileUtils.getPath(this, uri);
                String fileType = MediaFileUtil.getFileType(filePath);
                Log.d(TAG, "file tpye: " + fileType);

                // The count is 1 because exactly one file is uploaded.
                mImageVideoAudioProgressEvent = new ProgressEvent(1);
                EventBus.getDefault().post(mImageVideoAudioProgressEvent);

                mCosUploadHelper.uploadFile(filePath, AppSettings.CosFileTypeReportAttachment);
            } else if (requestCode == CHOOSE_REQUEST_IMAGE_VIDEO_AUDIO
                    && resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    // The whole selection is rebuilt: the uploaded list is emptied, the selection
                    // is replaced by the picker result, and the counter starts at its size. For
                    // example, if 3 files are picked and 1 is already in the map, the counter
                    // drops at once from 3 to 2 and two uploads start; the dialog closes when both
                    // callbacks bring it to 0.
                    mUploadedImageVideoAudioList = new ArrayList<>();
                    mSelectImageVideoAudioList = PictureSelector.obtainMultipleResult(data);
                    mImageVideoAudioProgressEvent = new ProgressEvent(mSelectImageVideoAudioList.size());
                    EventBus.getDefault().post(mImageVideoAudioProgressEvent);

                    for (LocalMedia media : mSelectImageVideoAudioList) {
                        Log.i(TAG, "image: " + media.getPath());
                        Log.i(TAG, "image compressed: " + media.getCompressPath());

                        // Paths uploaded earlier are reused from the map without a new upload and
                        // are shown in the grid straight away.
                        if (mUploadedImageVideoAudioUrl.containsKey(media.getPath())) {
                            mUploadedImageVideoAudioList.add(media);
                            mImageVideoAudioProgressEvent.setSynTaskCnt(mImageVideoAudioProgressEvent.getSynTaskCnt() - 1);
                            EventBus.getDefault().post(mImageVideoAudioProgressEvent);

                            mImageVideoAudioAdapter.setList(mUploadedImageVideoAudioList, mUploadedImageVideoAudioUrl);
                            mImageVideoAudioAdapter.notifyDataSetChanged();
                        } else {
                            // getPath is uploaded rather than the compressed path, and
                            // onUploadResult matches the callback path against getPath.
                            mCosUploadHelper.uploadFile(media.getPath(), AppSettings.CosFileTypeReportAttachment);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures such as a null URI are only logged, and the dialog state is left as it was.
            Log.d(TAG, "choose media error:" + ex.toString());
        }
    }

    @Subscribe
    public void onProgressEvent(ProgressEvent progressEvent) {
        Log.d(TAG, "onProgressEvent: " + progressEvent.toString());

        // Any count at or below zero closes the dialog and a positive count shows it. The same
        // event object is reposted after each decrement, so this runs once per change.
        if (progressEvent.getSynTaskCnt() <= 0) {
            closeProgress();
        } else {
            showProgress();
        }
    }

    @Override
    public void onUploadResult(int resultCode, String localFilePath, String field, String cosPath) {
        // 0 means success. On failure the counter is decremented and the dialog is closed
        // directly.
        if (resultCode == 0) {
            // A non-empty selection list is what separates a media upload callback from an
            // other-attachment callback.
            if (mSelectImageVideoAudioList != null && mSelectImageVideoAudioList.size() > 0) {
                for (int i = 0; i < mSelectImageVideoAudioList.size(); i++) {
                    LocalMedia media = mSelectImageVideoAudioList.get(i);
                    Log.d(TAG, "path: " + localFilePath + ", media path: " + media.getPath());
                    // The callback path is matched against each selected item so that the item is
                    // added to the displayed list and its remote path is recorded.
                    if (media.getPath().equals(localFilePath)) {
                        mUploadedImageVideoAudioList.add(media);
                        mUploadedImageVideoAudioUrl.put(media.getPath(), cosPath);
                    }
                }

                // Each successful media upload lowers the shared counter by one and reposts it,
                // which may close the dialog.
                mImageVideoAudioProgressEvent.setSynTaskCnt(mImageVideoAudioProgressEvent.getSynTaskCnt() - 1);
                EventBus.getDefault().post(mImageVideoAudioProgressEvent);

                mImageVideoAudioAdapter.setList(mUploadedImageVideoAudioList, mUploadedImageVideoAudioUrl);
                mImageVideoAudioAdapter.notifyDataSetChanged();
            } else {
                // A fresh counter of 0 closes the dialog. The map entry lets onPostExecute include
                // this file, because isCurrentAttachment compares keys with the path text set
                // below.
                mImageVideoAudioProgressEvent = new ProgressEvent(0);
                EventBus.getDefault().post(mImageVideoAudioProgressEvent);

                mUploadedImageVideoAudioUrl.put(localFilePath, cosPath);

                // This text is also where CheckCollectValid reads the attachment path from.
                mOtherAttachmentValue.setText(localFilePath);
            }
        } else {
            Toast.makeText(this, "上传文件失败！", Toast.LENGTH_SHORT).show();
            mImageVideoAudioProgressEvent.setSynTaskCnt(mImageVideoAudioProgressEvent.getSynTaskCnt() - 1);
            this.closeProgress();
        }
    }

    //定义检查数据是否合法的异步任务
    public class CheckCollectValid extends AsyncTask<Void, Void, Integer> {
        /**
         * Runs the server check and, only on success, sends the report.
         */
        public static final String TAG = "CheckCollectValid";
        public String mFeedback = "";
        public String mAttachmentPath = "";
        public String checkValidMsg = "";

        /**
         * The constructor runs on the UI thread when the task is created, so both view texts are
         * read there before doInBackground runs off that thread.
         */
        public CheckCollectValid() {
            mFeedback = mEditFeedBack.getText().toString().trim();
            mAttachmentPath = mOtherAttachmentValue.getText().toString();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog shown here is closed at the end of onPostExecute on both outcomes.
            showProgress();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // Starts at -1, and any exception resets it to -1, so onPostExecute then shows the
            // invalid-data dialog.
            int result = -1;
            try {
                JSONArray batchMedia = new JSONArray();
                // Image subtype: every uploaded image adds one object holding its image info
                // fields plus md5, fileSize and taskId.
                if (mTask.getSubType() == 300) {
                    for (int i = 0; i < mUploadedImageVideoAudioList.size(); i++) {
                        String path = mUploadedImageVideoAudioList.get(i).getPath();
                        Map<String, String> map = new HashMap<>();

                        String mFileMd5 = FileUtil.getFileMD5(new File(path));
                        mSelectedFileMd5.put(path, mFileMd5);
                        Log.d(TAG, "file md5: " + mFileMd5);
                        ImageInfo imageInfo = MediaFileUtil.getImageInfo(path);
                        Log.d(TAG, "image info: " + imageInfo.toString());

                        // The length is stored as a double, so String.valueOf gives values such as
                        // "2048.0".
                        double fileSize = new File(path).length();
                        // The map is replaced by the image info fields, and then the three common
                        // keys are added on top.
                        map = StringUtil.obj2Map(imageInfo);
                        map.put("md5", mFileMd5);
                        map.put("fileSize", String.valueOf(fileSize));
                        map.put("taskId", String.valueOf(mTask.getId()));

                        JSONObject obj = new JSONObject();
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (obj.has(entry.getKey())) {
                                continue;
                            }
                            obj.put(entry.getKey(), entry.getValue());
                        }
                        batchMedia.put(obj);
                    }
                } else {
                    if (mTask.getSubType() == 301
                        || mTask.getSubType() == 302) {
                        for (int i = 0; i < mUploadedImageVideoAudioList.size(); i++) {
                            String path = mUploadedImageVideoAudioList.get(i).getPath();
                            Map<String, String> map = new HashMap<>();

                            String mFileMd5 = "";
                            double fileSize = 0;
                            // With a null or empty path, md5 stays "" and fileSize becomes "0.0".
                            if (path != null && !"".equals(path)) {
                                File file = new File(path);
                                mFileMd5 = FileUtil.getFileMD5(file);
                                mSelectedFileMd5.put(path, mFileMd5);
                                Log.d(TAG, "file md5: " + mFileMd5);

                                // Media info is added only for video or audio file types;
                                // otherwise the object holds just the three common keys.
                                if (MediaFileUtil.isVideoFileType(path)
                                    || MediaFileUtil.isAudioFileType(path)) {
                                    VideoAudioInfo videoAudioInfo = MediaFileUtil.getVideoInfo(path);
                                    Log.d(TAG, "video info: " + videoAudioInfo.toString());

                                    map = StringUtil.obj2Map(videoAudioInfo);
                                }

                                fileSize = file.length();
                            }
                            map.put("md5", mFileMd5);
                            map.put("fileSize", String.valueOf(fileSize));
                            map.put("taskId", String.valueOf(mTask.getId()));

                            JSONObject obj = new JSONObject();
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                if (obj.has(entry.getKey())) {
                                    continue;
                                }
                                obj.put(entry.getKey(), entry.getValue());
                            }
                            batchMedia.put(obj);
                        }
                    } else {
                        // Every other subtype sends exactly one object for the chosen file path.
                        // When nothing was chosen, that object still goes out with an empty md5
                        // and a size of "0.0".
                        String path = mAttachmentPath;
                        Map<String, String> map = new HashMap<>();

                        String mFileMd5 = "";
                        double fileSize = 0;
                        if (path != null && !"".equals(path)) {
                            File file = new File(path);
                            mFileMd5 = FileUtil.getFileMD5(file);
                            mSelectedFileMd5.put(path, mFileMd5);
                            Log.d(TAG, "file md5: " + mFileMd5);

                            if (MediaFileUtil.isImageFileType(path)) {
                                ImageInfo imageInfo = MediaFileUtil.getImageInfo(path);
                                Log.d(TAG, "image info: " + imageInfo.toString());

                                map = StringUtil.obj2Map(imageInfo);
                            }

                            // This check runs after the image check, so when both match, the video
                            // and audio info replaces the image fields.
                            if (MediaFileUtil.isVideoFileType(path)
                                    || MediaFileUtil.isAudioFileType(path)) {
                                VideoAudioInfo videoAudioInfo = MediaFileUtil.getVideoInfo(path);
                                Log.d(TAG, "video info: " + videoAudioInfo.toString());

                                map = StringUtil.obj2Map(videoAudioInfo);
                            }

                            fileSize = file.length();
                        }
                        map.put("md5", mFileMd5);
                        map.put("fileSize", String.valueOf(fileSize));
                        map.put("taskId", String.valueOf(mTask.getId()));

                        JSONObject obj = new JSONObject();
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (obj.has(entry.getKey())) {
                                continue;
                            }
                            obj.put(entry.getKey(), entry.getValue());
                        }
                        batchMedia.put(obj);
                    }
                }

                // Request body: the batch of file objects, the task id and the trimmed feedback
                // text. The reply's result and msg drive onPostExecute.
                JSONObject param = new JSONObject();
                param.put("batchMedia", batchMedia);
                param.put("taskId", String.valueOf(mTask.getId()));
                param.put("feedback", mFeedback);

                JSONObject object = TaskHttpRequest.checkCollectValid(mUser, param);
                Log.d(TAG, "CheckCollectValid:" + object);
                // getInt and getString throw when a key is absent; that exception is caught below
                // and turns into -1.
                result = object.getInt("result");
                checkValidMsg = object.getString("msg");
            } catch (Exception ex) {
                result = -1;
                Log.d(TAG, "check collect valid error:" + ex.toString());
            }

            return result;
        }

        /**
         * Because the path map keeps entries from earlier selections, this limits the report to
         * current files: for subtypes 300 to 302 the uploaded list, and for any other subtype the
         * single attachment path.
         */
        private boolean isCurrentAttachment(String path) {
            if (mTask.getSubType() == 300 || mTask.getSubType() == 301 || mTask.getSubType() == 302) {
                for (LocalMedia media : mUploadedImageVideoAudioList) {
                    if (path.equals(media.getPath())) {
                        return true;
                    }
                }
                return false;
            }
            return path.equals(mAttachmentPath);
        }

        @Override
        public void onPostExecute(Integer result) {
            if (result != 0) {
                // The server's message is shown only while the activity is not finishing, so no
                // dialog is attached to a closing window.
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity).setTitle("数据不合格").setMessage("数据不合格。\n" + checkValidMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
                }
            } else {
                mAttachmentUrl = "";
                mUploadedFileMd5 = "";
                // HashMap order is unspecified, but each key's url and md5 are appended in the
                // same pass, so both strings stay in the same order.
                Iterator iter = mUploadedImageVideoAudioUrl.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    if (!isCurrentAttachment(key)) {
                        continue;
                    }
                    String val = mUploadedImageVideoAudioUrl.get(key);
                    String md5 = mSelectedFileMd5.get(key);
                    // For example, two current files give "u1;u2;" and "m1;m2;", and the trailing
                    // semicolon is removed below.
                    mAttachmentUrl += val + ";";
                    mUploadedFileMd5 += md5 + ";";
                }

                // A single trailing semicolon is stripped; an empty string stays empty because the
                // length check fails.
                mAttachmentUrl = mAttachmentUrl.toString().trim();
                int length = mAttachmentUrl.length();
                if (mAttachmentUrl != null && length > 0
                        && ";".equals(mAttachmentUrl.substring(length - 1, length))) {
                    mAttachmentUrl = mAttachmentUrl.substring(0, length - 1);
                }

                mUploadedFileMd5 = mUploadedFileMd5.toString().trim();
                length = mUploadedFileMd5.length();
                if (mUploadedFileMd5 != null && length > 0
                        && ";".equals(mUploadedFileMd5.substring(length - 1, length))) {
                    mUploadedFileMd5 = mUploadedFileMd5.substring(0, length - 1);
                }

                Log.d(TAG, "attachment url: " + mAttachmentUrl);

                // The report carries the feedback text, an empty second field, and the joined
                // remote paths and hashes.
                ReportCollectToServer reportToServer = new ReportCollectToServer((BaseActivity)mActivity, mFeedback, "", mAttachmentUrl, mUploadedFileMd5);
                reportToServer.execute();

                // The report status is set to 10 unless it is already 30.
                if (mTestCase.getReportStatus() != 30) {
                    mTestCase.setReportStatus(10);
                }
            }

            // Reached on both outcomes, closing the dialog opened in onPreExecute.
            closeProgress();
        }
    }
}
