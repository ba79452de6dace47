/*
 * Screen for sending feedback: a required text body, up to five tags and images, all submitted
 * together by a background task. Tags come from clickable preset labels or from text typed into an
 * edit field, and each becomes a removable chip kept in step with mAddTags. Picked images are
 * uploaded one by one through CosUploadHelper and come back through onUploadResult. A shared
 * ProgressEvent counts the uploads still pending and is posted on EventBus so onProgressEvent can
 * show or close the progress. Submitting joins the tag texts and the URLs of the currently chosen
 * images and sends them with the text through FeedbackHttpRequest.
 */
package com.tencent.zb.activity.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.zb.AppSettings;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.feedback.GridImageAdapter;
import com.tencent.zb.event.ProgressEvent;
import com.tencent.zb.models.TagItem;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.CosUploadHelper;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.StringUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.FeedbackHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.FlowLayout;
import com.tencent.zb.widget.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class CrowdFeedbackActivity extends BaseActivity implements CosUploadHelper.OnUploadListener{
    public static final String TAG="TestFeedbackFragment";
    /**
     * Sent as the feedback type argument of every submission.
     */
    public String feedbackType = "0";
    public LinearLayout mBack;
    public LinearLayout mMyFeedback;
    public Activity mActivity;
    public FlowLayout mTagLayout;
    public FlowLayout mAddTagLayout;
    public EditText mEditText;
    /**
     * Cap on mAddTags: doAddText refuses a sixth tag and hides mEditText once the fifth is added.
     */
    public int MAX_TAG_CNT = 5;
    /**
     * Tags chosen so far, in the same order as the first children of mAddTagLayout, because
     * doAddText inserts each chip at an index equal to the list size and doDelText removes the
     * view at the matching list index.
     */
    public ArrayList<TagItem> mAddTags = new ArrayList<>();
    /**
     * Scratch list that the submit task rebuilds from mAddTags before joining.
     */
    public ArrayList<String> mAddedTags = new ArrayList<>();
    public String mTags = "";
    /**
     * Preset tag labels. A label's array index is also its child index in mTagLayout, which
     * doDelText uses to turn the label off.
     */
    public String[] mTextStr = {};

    public String mfeedback;
    public TextView mFeedbackContent;
    public Button mFeedbackBtn;
    public TestUser mUser;
    public String mImageUrl;

    public RecyclerView mRecyclerImgView;
    public GridImageAdapter mImgAdapter;
    public FullyGridLayoutManager mManagerImg;
    /**
     * Result of the latest picker run; onUploadResult searches it by compressed path.
     */
    public List<LocalMedia> mSelectImgList = new ArrayList<>();
    /**
     * Images of the current selection whose URL is known, either cached or just uploaded. It is
     * rebuilt on each picker result and passed back to the picker as the preselection.
     */
    public List<LocalMedia> mUploadedImgList = new ArrayList<>();
    /**
     * Original local path mapped to uploaded URL. It decides whether an image needs uploading, and
     * its values for images still in mUploadedImgList are joined for submission.
     */
    public HashMap<String, String> mUploadedImgUrl = new HashMap<>();
    /**
     * Maximum shown by the adapter; it matches the picker's maxSelectNum of 8.
     */
    public int mMaxSelectNum = 8;
    public CosUploadHelper mCosUploadHelper;

    /**
     * Request code checked in onActivityResult; the picker call passes the same literal 1234.
     */
    public static final int CHOOSE_REQUEST_IMG = 1234;

    /**
     * Shared counter of uploads still pending for the current selection. Each finished or skipped
     * image decrements it and posts it again.
     */
    public ProgressEvent mImgProgressEvent;
    /**
     * Handed to GridImageAdapter, which calls it to open the multi-image picker.
     */
    public GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

                // Preselecting mUploadedImgList keeps earlier images checked, and compress(true)
                // produces the compressed path that onActivityResult uploads.
                PictureSelector.create(CrowdFeedbackActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(8)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(2)
                        .previewImage(true)
                        .previewVideo(true)
                        .enablePreviewAudio(true) // 是否可播放音频
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(false)
                        .compress(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(false)
                        .isGif(true)
                        .freeStyleCropEnabled(false)//裁剪框是否可拖拽
                        .circleDimmedLayer(false)
                        .showCropFrame(true)
                        .showCropGrid(true)
                        .openClickSound(false)
                        .selectionMedia(mUploadedImgList)
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(1234);//结果回调onActivityResult code

        }
    };


    /**
     * Adds a tag chip and returns true; for a tag already present it only updates that entry.
     * Returns false when five tags exist, so callers such as the preset click can undo the
     * activation. idx is the preset's position in mTagLayout, or -1 for typed tags.
     */
    @SuppressLint("NewApi")
    private boolean doAddText(final String tagText, boolean tagCustomEdit, int idx) {

        int idxOfTextTag = this.idxTextTag(tagText);
        if (idxOfTextTag >= 0) {
            TagItem tagItem = mAddTags.get(idxOfTextTag);
            tagItem.tagCustomEdit = false;
            tagItem.idx = idxOfTextTag;

            return true;
        }

        int nowCnt = mAddTags.size();
        if (nowCnt == MAX_TAG_CNT) {
            Toast.makeText(mActivity, "最多选择" + MAX_TAG_CNT + "个标签", Toast.LENGTH_SHORT).show();
            return false;
        }

        TagItem tagItem = new TagItem();
        tagItem.tagText = tagText;
        tagItem.tagCustomEdit = tagCustomEdit;
        tagItem.idx = idx;
        mAddTags.add(tagItem);

        final TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.addtag_text,
                mAddTagLayout, false);
        tagItem.mView = tv;
        tv.setText(tagText);
        // The suffix marks the chip as armed. A click on an armed chip deletes the tag, while a
        // chip disarmed by doResetAddTagsStatus needs one click to rearm and a second to delete.
        tv.setText(tv.getText() + " x");

        tv.setActivated(true);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv.isActivated()) {
                    doDelText(tagText);
                } else {
                    String strCurrent = tv.getText() + " x";
                    tv.setText(strCurrent);
                    tv.setActivated(true);
                }
            }
        });

        // Inserting at nowCnt rather than at the end keeps the chips ahead of other children, with
        // indices matching mAddTags.
        mAddTagLayout.addView(tv, nowCnt);

        // Example: with four tags nowCnt is 4, so the fifth fills the cap and the input field
        // hides; doDelText shows it again.
        if (nowCnt + 1 == MAX_TAG_CNT) {
            mEditText.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Rebuilds the preset tag row from mTextStr and drops all chosen tags first.
     */
    @SuppressLint("NewApi")
    private void initLayout() {
        mTagLayout.removeAllViews();
        this.doRemoveAllAddedTags();
        // doRemoveAllAddedTags removes only the views, so the list is cleared here.
        mAddTags.clear();

        for (int i = 0; i < mTextStr.length; i++) {
            final TextView text = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.tag_text,
                    mTagLayout, false);
            text.setTextSize(12);
            text.setText(mTextStr[i]);
            final int pos = i;

            // 增加监听
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles first, then lets doAddText's result decide: at the cap it returns
                    // false and the label is turned off again.
                    text.setActivated(!text.isActivated());

                    if (text.isActivated()) {
                        boolean b = doAddText(mTextStr[pos], false, pos);
                        text.setActivated(b);
                    } else {
                        doDelText(mTextStr[pos]);
                    }

                }

            });

            this.mTagLayout.addView(text);
        }
    }

    /**
     * Puts an extra chip at the front of mAddTagLayout. It is not recorded in mAddTags, so it is
     * neither counted against the cap nor submitted. Its first click activates it; the next
     * removes it and hides mEditText.
     */
    @SuppressLint("NewApi")
    public void doAddTagLayout(String str) {
        final TextView myText = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.addtag_text,
                mAddTagLayout, false);
        myText.setText(str);
        myText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myText.isActivated()) {
                    mAddTagLayout.removeView(myText);
                    mEditText.setVisibility(View.GONE);
                } else {
                    myText.setActivated(true);
                }
            }
        });

        mAddTagLayout.addView(myText, 0);
    }

    /**
     * Removes the first chip whose text matches and shows the input field again; for a preset tag
     * it also turns the label off via the stored idx. Unknown text removes nothing but still shows
     * the field.
     */
    @SuppressLint("NewApi")
    public void doDelText(String tagText) {
        int nTagCnt = mAddTags.size();
        mEditText.setVisibility(View.VISIBLE);
        for (int i = 0; i < nTagCnt; i++) {
            TagItem tagItem = mAddTags.get(i);
            if (tagText.equals(tagItem.tagText)) {
                // This index works only because chip i is child i of mAddTagLayout.
                mAddTagLayout.removeViewAt(i);
                mAddTags.remove(i);

                if (tagItem.tagCustomEdit == false) {
                    mTagLayout.getChildAt(tagItem.idx).setActivated(false);
                }
                break;
            }
        }
    }

    /**
     * Removes every chip view but leaves mAddTags untouched; callers clear the list.
     */
    public void doRemoveAllAddedTags() {

        mEditText.setVisibility(View.VISIBLE);

        int nTagCount = mAddTags.size();
        for (int i = 0; i < nTagCount; i++) {
            TagItem tagItem = mAddTags.get(i);
            Log.d(TAG, "tag text:" + tagItem.tagText);
            mAddTagLayout.removeView(tagItem.mView);
        }
    }

    /**
     * Disarms every chip by clearing its activated state and dropping the " x" suffix.
     */
    @SuppressLint("NewApi")
    public void doResetAddTagsStatus() {

        int size = mAddTags.size();

        for (int i = 0; i < size; i++) {
            TagItem tagItem = mAddTags.get(i);
            tagItem.mView.setActivated(false);
            tagItem.mView.setText(tagItem.tagText);
        }
    }

    /**
     * Linear search by exact text; returns -1 when the text is absent.
     */
    public int idxTextTag(String tagText) {
        int size = mAddTags.size();

        for (int i = 0; i < size; i++) {
            TagItem item = mAddTags.get(i);
            if (tagText.equals(item.tagText)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches on the original path, the same key used in mUploadedImgUrl.
     */
    private boolean isChosenImg(String path) {
        for (LocalMedia media : mUploadedImgList) {
            if (path.equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult satart");

        // The whole selection is reprocessed each time, so images dropped in the picker vanish
        // from mUploadedImgList.
        if (requestCode == CHOOSE_REQUEST_IMG && resultCode == RESULT_OK) {
            mUploadedImgList = new ArrayList<>();
            mSelectImgList = PictureSelector.obtainMultipleResult(data);
            // The pending count starts at the number picked. Posting it shows the progress, or
            // closes it at once when nothing was picked.
            mImgProgressEvent = new ProgressEvent(mSelectImgList.size());
            EventBus.getDefault().post(mImgProgressEvent);
            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
            // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
            for (LocalMedia media : mSelectImgList) {
                // Each image is either counted as done from the cache or uploaded by its
                // compressed path; an upload's result arrives later in onUploadResult.
                Log.i(TAG, "image: " + media.getPath());
                Log.i(TAG, "image compressed: " + media.getCompressPath());
                // upload img
                if (mUploadedImgUrl.containsKey(media.getPath())) {
                    // Cached by original path, so no new upload is needed. Example: pick three
                    // where one was uploaded before; the count goes from 3 to 2 here, then two
                    // upload callbacks bring it to 0 and the progress closes.
                    mUploadedImgList.add(media);
                    mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt() - 1);
                    EventBus.getDefault().post(mImgProgressEvent);
                    mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
                    mImgAdapter.notifyDataSetChanged();
                } else {
                    // 压缩过或者裁剪同理
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    mCosUploadHelper.uploadFile(media.getCompressPath(), AppSettings.CosFileTypeReportImg);
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "on create");
        mActivity = this;
        setContentView(R.layout.test_feedback);

        this.getIntent().getExtras();

        //初始化用户
        mUser = UserUtil.getUser(mActivity);

        setupHideKewyboard(mActivity, mActivity.getWindow().getDecorView().findViewById(android.R.id.content));

        this.mFeedbackContent = (TextView) findViewById(R.id.test_feed_back_content);
        mFeedbackContent.setHint(Html.fromHtml("<small>意见反馈一经采纳将获得丰厚的积分奖励哦~</small>"));
        // On Enter key-down the whole text is rewritten through StringUtil.ToSBC. Returning false
        // lets the key still reach the view.
        mFeedbackContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //keyCode 66是enter的keycode
                    String str = mFeedbackContent.getText().toString();
                    mFeedbackContent.setText("");
                    mFeedbackContent.append(StringUtil.ToSBC(str));
                }
                return false;
            }
        });
        this.mFeedbackBtn = (Button) findViewById(R.id.test_feedback);
        this.mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed through ToDBC and then trimmed before the empty check, so
                // whitespace alone, full-width included, is rejected.
                String sFeedback = StringUtil.ToDBC(mFeedbackContent.getText().toString()).trim();
                Log.d(TAG, "sFeedback string:" + sFeedback);
                if (sFeedback.equals("")) {
                    Toast.makeText(mActivity, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    mFeedbackBtn.requestFocus();
                } else {
                    // Stored in a field because the background task reads it.
                    mfeedback = sFeedback;

                    new SyncSubmitFeedback().execute();
                }
            }
        });

        // Registered before any upload can post a ProgressEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // This activity is the listener, so finished uploads call onUploadResult.
        this.mCosUploadHelper = new CosUploadHelper(mActivity, mUser, this);



        mManagerImg = new FullyGridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerImgView = (RecyclerView) findViewById(R.id.recyclerImg);
        mRecyclerImgView.setLayoutManager(mManagerImg);
        mImgAdapter = new GridImageAdapter(mActivity, onAddPicClickListener);
        // Starts with the empty selection list. Later refreshes pass mUploadedImgList, which the
        // click handler below indexes.
        mImgAdapter.setList(mSelectImgList, mUploadedImgUrl);
        mImgAdapter.setSelectMax(mMaxSelectNum);
        mRecyclerImgView.setAdapter(mImgAdapter);
        mImgAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (mUploadedImgList.size() > 0) {
                    LocalMedia media = mUploadedImgList.get(position);
                    // A mapped type of 1, 2 or 3 opens an image, video or audio preview; any other
                    // value does nothing.
                    int mimeType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mimeType) {
                        case 1:
                            // 预览图片 可自定长按保存路径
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

        mTagLayout = (FlowLayout) findViewById(R.id.tag_layout);
        mAddTagLayout = (FlowLayout) findViewById(R.id.addtag_layout);

        mEditText = (EditText) findViewById(R.id.add_edit);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action 6 is handled. Trimmed non-empty text not already chosen
                // becomes a custom tag with idx -1, and the field is cleared even for a duplicate.
                // Returning true consumes the action.
                if (actionId == 6) {
                    String tagText = mEditText.getEditableText().toString().trim();
                    if (tagText.length() > 0) {
                        int idxOfTextTag = idxTextTag(tagText);
                        if (idxOfTextTag < 0) {
                            doAddText(tagText, true, -1);
                        }
                        mEditText.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        this.mBack = (LinearLayout) findViewById(R.id.back_layout);
        this.mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click back");
                onBackPressed();
            }

        });

        this.mMyFeedback = (LinearLayout) findViewById(R.id.my_feedback);
        this.mMyFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到问题反馈list界面
                Intent pointBuyIntent = new Intent(mActivity, CrowdFeedbackListActivity.class);
                // Passes the current user along as a serializable extra.
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);

                pointBuyIntent.putExtras(bundle);
                mActivity.startActivity(pointBuyIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Checked on every resume, not just at creation.
        DeviceUtil.checkNetwork(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Pairs with the register call in onCreate, so the destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Every post of the shared event is checked again: a count of zero or below closes the
     * progress, and anything else shows it.
     */
    @Subscribe
    public void onProgressEvent(ProgressEvent event) {
        Log.d(TAG, "onProgressEvent: " + event.toString());
        if (event.getSynTaskCnt() <= 0) {
            closeProgress();
        } else {
            showProgress();
        }
    }

    /**
     * Matches the uploaded file by compressed path against the latest selection. It records the
     * media, stores the returned URL under its original path, counts the task as done and
     * refreshes the grid.
     */
    @Override
    public void onUploadResult(int status, String localPath, String fileType, String resultUrl) {
        for (int i = 0; i < mSelectImgList.size(); i++) {
            LocalMedia media = mSelectImgList.get(i);
            if (media.getCompressPath().equals(localPath)) {
                mUploadedImgList.add(media);
                mUploadedImgUrl.put(media.getPath(), resultUrl);
            }
        }
        mImgProgressEvent.setSynTaskCnt(mImgProgressEvent.getSynTaskCnt() - 1);
        EventBus.getDefault().post(mImgProgressEvent);
        mImgAdapter.setList(mUploadedImgList,mUploadedImgUrl);
        mImgAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the collected feedback off the UI thread, then reports the outcome back on it.
     */
    public class SyncSubmitFeedback extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs on the UI thread before the background work, so the progress is visible during the
         * request.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            boolean bResult = false;

            Log.d(TAG, "SyncSubmitFeedback start");

            try {
                mAddedTags.clear();
                mTags = "";
                int size = mAddTags.size();

                for (int i = 0; i < size; i++) {
                    TagItem tagItem = mAddTags.get(i);
                    mAddedTags.add(tagItem.tagText);
                }
                Log.d(TAG, "mAddedTags:" + mAddedTags.toString());
                if (mAddedTags.size() > 0) {
                    // Example: tags "UI" and "Crash" give "UI|Crash"; with no tags mTags stays "".
                    mTags = StringUtil.listToString(mAddedTags, "|");
                }

                mImageUrl = "";
                // Keeps only URLs of images still in the selection. Their order follows HashMap
                // iteration, not the order they were picked.
                Iterator<String> iter = mUploadedImgUrl.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = mUploadedImgUrl.get(key);
                    if (isChosenImg(key)) {
                        mImageUrl = mImageUrl + value + ";";
                    }
                }
                mImageUrl = mImageUrl.toString().trim();
                int imgLength = mImageUrl.length();
                if (mImageUrl != null && imgLength > 0) {
                    // Drops the trailing separator, so "u1;u2;" becomes "u1;u2".
                    String strIndex = mImageUrl.substring(imgLength - 1, imgLength);
                    if (";".equals(strIndex)) {
                        mImageUrl = mImageUrl.substring(0, imgLength - 1);
                    }
                }
                Log.d(TAG, "image url:" + mImageUrl);

                // Called on the worker thread; its JSONObject reply is read directly below.
                JSONObject response = FeedbackHttpRequest.reportFeedback(mActivity, mUser,
                        feedbackType,
                        "QQ众测",
                        "com.tencent.zb",
                        "",
                        mfeedback, mTags, mImageUrl);
                int result = response.getInt("result");

                if (result == 0) {
                } else {
                    Log.d(TAG, "SyncSubmitFeedback result failed" + result);
                }

                // Reached once a response with "result" is read. Only a result of 0 gives true.
                bResult = result == 0;

            } catch (Exception e) {
                // Any failure, including a missing "result" key, leaves bResult false, so
                // onPostExecute shows the failure message.
                Log.e(TAG, "SyncSubmitFeedback response is unknow", e);
            }
            return bResult;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On success the dialog's button closes the screen. On failure a message is shown and
            // the input stays for another try. Both paths close the progress.
            if (success) {
                new  AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("感谢您的宝贵意见^-^")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mActivity.finish();
                            }
                        })
                        .create()
                        .show();
                Log.d(TAG, "SyncSubmitFeedback success");
            } else {
                Toast.makeText(mActivity, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            closeProgress();
        }
    }
}
