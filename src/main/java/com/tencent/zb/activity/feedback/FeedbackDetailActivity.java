/*
 * Shows the full detail of one submitted test report, which arrives as a serialized TestCaseFlow
 * in the launching intent. onCreate fills every section from that report: times, reply, bug
 * thumbnails, attachments, result codes, points, the appeal button and the similar-feedback link.
 * The result section depends on the task's execute type and sub type, so updateResultUI needs
 * mTask. When fromCaseFlow is positive it uses the task stored on the user; otherwise
 * GotoTaskDetail fetches the task, replaces mTask off the main thread and then calls
 * updateResultUI back on the main thread. The activity is registered on EventBus between onCreate
 * and onDestroy so appeal-status events can update the report and button.
 */
package com.tencent.zb.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.appeal.AppealDetailWeexActivity;
import com.tencent.zb.activity.appeal.AppealFeedbackActivity;
import com.tencent.zb.event.AppealReportEvent;
import com.tencent.zb.models.ReportCollect;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.synctask.DownloadFile;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.StringUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one feedback report. Images open ImagePagerActivity with the whole ';'-joined URL
 * list plus an index, and attachments are fetched through DownloadFile.
 */
public class FeedbackDetailActivity extends BaseActivity {

    public static final String TAG = "FeedbackDetailActivity";
    public Activity mActivity;
    /**
     * Report being shown, read from the "caseflow" extra. Every section reads it, and the appeal
     * event handler mutates its processed flag so later appeal clicks see the new value.
     */
    public TestCaseFlow mCaseflow;
    /**
     * Starts as the user's stored task; GotoTaskDetail may replace it with a freshly fetched one.
     * updateResultUI reads its execute type and sub type, and the appeal button passes it on.
     */
    public TestTask mTask = null;
    public TestUser mUser;
    /**
     * Positive when the caller already has task info, so no fetch is needed before building the
     * result section.
     */
    public int mFromCaseFlow = 0;
    /**
     * Built in onCreate before any image load; shared by the bug thumbnails and the
     * collected-result images.
     */
    public DisplayImageOptions mOptions;

    public LinearLayout mBack;
    public TextView mFeedbackContent;
    public TextView mFeedbackTime;
    public TextView mFeedbackTaskName;
    public TextView mFeedbackCaseName;
    public TextView mFeedbackReply;
    public TextView mFeedbackReplyTime;
    /**
     * Hidden by GotoTaskDetail while the task is fetched and shown again by updateResultUI.
     */
    public LinearLayout mFeedbackReplyHodler;
    public RelativeLayout mFeedbackReplyTimeLayout;
    public RelativeLayout mFeedbackProceesResultLayout;
    public TextView mFeedbackProceesResultDesc;
    public RelativeLayout mFeedbackReplyLayout;
    public LinearLayout mBugImageLayout;
    public LinearLayout mAttachmentLayout;
    public LinearLayout mSimilarFeedbackLayout;
    public TextView mProccessStatus;
    public RelativeLayout mFeedbackResultLayout;
    public TextView mFeedbackResult;
    public RelativeLayout mExecuteResultLayout;
    public TextView mExecuteResult;
    public RelativeLayout mExecuteIntegralLayout;
    public TextView mExecuteIntegral;
    public RelativeLayout mResultLayout;
    public LinearLayout mResultImageLayout;
    public TextView mFeedbackIntegral;

    public LinearLayout mAppealLayout;
    public Button mAppealBnt;


    /**
     * Receives appeal status changes posted elsewhere. Updating the report's processed flag
     * changes which screen the next appeal click opens, and the button label comes straight from
     * the event. With EventBus's default thread mode this runs on the posting thread, so it
     * touches mAppealBnt assuming the post comes from the main thread.
     */
    @Subscribe
    public void onAppealReportEvent(AppealReportEvent event) {
        Log.d(TAG, "received AppealReportEvent");
        mCaseflow.setIsFeedbackProcessed(event.getIsProcessed());
        mAppealBnt.setText(event.getIsProcessedDesc());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");

        mActivity = this;
        setContentView(R.layout.feedback_detail);

        // mTask is taken from the stored user first, so the fromCaseFlow path and the appeal
        // button have a task even without a fetch.
        mUser = UserUtil.getUser(mActivity);
        mTask = mUser.getTestTask();

        Intent intent = getIntent();
        mCaseflow = (TestCaseFlow) intent.getSerializableExtra("caseflow");
        // The extra is cast and unboxed to int, so the caller must put an Integer under
        // "fromCaseFlow".
        mFromCaseFlow = (Integer) intent.getSerializableExtra("fromCaseFlow");
        Log.d(TAG, "show integral testCaseFlow: " + mCaseflow.toString() + ", fromCaseFlow: " + mFromCaseFlow);

        mBack = (LinearLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        mFeedbackContent = (TextView) findViewById(R.id.feedback_content);
        mFeedbackTime = (TextView) findViewById(R.id.feedback_time);
        mFeedbackTaskName = (TextView) findViewById(R.id.feedback_taskname);
        mFeedbackCaseName = (TextView) findViewById(R.id.feedback_casename);
        mFeedbackReplyTime = (TextView) findViewById(R.id.reply_time);
        mFeedbackReplyTimeLayout = (RelativeLayout) findViewById(R.id.reply_time_layout);
        mFeedbackProceesResultLayout = (RelativeLayout) findViewById(R.id.process_result_layout);
        mFeedbackProceesResultDesc = (TextView) findViewById(R.id.process_result_desc);
        mFeedbackReply = (TextView) findViewById(R.id.feedback_reply);
        mFeedbackReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);
        mFeedbackReplyHodler = (LinearLayout) findViewById(R.id.feedback_replay_layout);
        mBugImageLayout = (LinearLayout) findViewById(R.id.bug_image_layout);
        mAttachmentLayout = (LinearLayout) findViewById(R.id.attachment_layout);
        mProccessStatus = (TextView) findViewById(R.id.feedback_proccess_ststus);
        mFeedbackResultLayout = (RelativeLayout) findViewById(R.id.feedback_result_layout);
        mFeedbackResult = (TextView) findViewById(R.id.feedback_result_val);
        mExecuteResultLayout = (RelativeLayout) findViewById(R.id.execute_result_layout);
        mExecuteResult = (TextView) findViewById(R.id.execute_result_val);
        mExecuteIntegralLayout = (RelativeLayout) findViewById(R.id.execute_result_integral_layout);
        mExecuteIntegral = (TextView) findViewById(R.id.execute_result_integral_val);
        mFeedbackIntegral = (TextView) findViewById(R.id.feedback_result_integral_val);
        mResultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        mResultImageLayout = (LinearLayout) findViewById(R.id.result_image_layout);

        mFeedbackTaskName.setText(mCaseflow.getTaskName());
        mFeedbackCaseName.setText(mCaseflow.getCaseName());

        // String.valueOf turns a null time into the text "null", which is why the checks below
        // compare against that word as well as the all-zero timestamp.
        String time = String.valueOf(mCaseflow.getCreatedAt());
        String replyTime = String.valueOf(mCaseflow.getRedPointTime());
        if ("0000-00-00 00:00:00".equals(time) || "null".equals(time)) {
            time = "";
        }
        mFeedbackContent.setText(mCaseflow.getFeedbackContent());
        mFeedbackTime.setText(time);
        mFeedbackReplyTimeLayout.setVisibility(View.VISIBLE);
        // Reply time is hidden when missing, zero, or identical to the creation time. Example:
        // creation "2020-01-01 10:00:00" and red-point time the same value → the row is hidden.
        // The comparison uses time after it may have been blanked, so a blank creation time only
        // matches a blank reply time.
        if ("0000-00-00 00:00:00".equals(replyTime) || "null".equals(replyTime) || time.equals(replyTime)) {
            replyTime = "";
            mFeedbackReplyTimeLayout.setVisibility(View.GONE);
        }
        mFeedbackReplyTime.setText(replyTime);
        mFeedbackProceesResultDesc.setText(mCaseflow.getProcessResultDesc());
        // Process result row is shown only when a non-empty description exists.
        if ("".equals(mCaseflow.getProcessResultDesc()) || mCaseflow.getProcessResultDesc() == null) {
            mFeedbackProceesResultLayout.setVisibility(View.GONE);
        } else {
            mFeedbackProceesResultLayout.setVisibility(View.VISIBLE);
        }
        mFeedbackReplyLayout.setVisibility(View.VISIBLE);
        // No reply means the whole reply row is hidden; the text is cleared first so no stale text
        // stays in the hidden view.
        if (mCaseflow.getFeedbackReply() == null || "".equals(mCaseflow.getFeedbackReply())) {
            mFeedbackReply.setText("");
            mFeedbackReplyLayout.setVisibility(View.GONE);
        }
        mFeedbackReply.setText(String.valueOf(mCaseflow.getFeedbackReply()));

        // image display options
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The same loading drawable stands in while loading, for an empty URI and on failure.
        // Results are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead
        // of 4, halving bitmap memory for thumbnails.
        optionsBuilder.showImageOnLoading(R.drawable.loading);
        optionsBuilder.showImageForEmptyUri(R.drawable.loading);
        optionsBuilder.showImageOnFail(R.drawable.loading);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = optionsBuilder.build();

        // 初始化图片
        final String imageUrlString = mCaseflow.getImageUrl();
        if (imageUrlString != null && !"".equals(imageUrlString)) {
            // Image URLs come as one ';'-separated string. Example: "a.png;;b.png" splits into
            // three entries; the empty middle one gets no thumbnail but still occupies index 1 in
            // imgList, so b.png keeps index 2, matching its position in the string handed to the
            // pager.
            final String[] images = imageUrlString.split(";");
            final List<String> imgList = Arrays.asList(images);
            // Cleared before adding so the strip holds exactly the thumbnails built here.
            mBugImageLayout.removeAllViews();
            if (images.length != 0 && !"".equals(imageUrlString) && imageUrlString != null) {
                mBugImageLayout.setVisibility(View.VISIBLE);
            } else {
                mBugImageLayout.setVisibility(View.GONE);
            }
            for (int i = 0; i < images.length; i++) {
                String imgUrl = images[i];

                if (imgUrl != null && !"".equals(imgUrl)) {

                    View view = LayoutInflater.from(mActivity).inflate(R.layout.guild_feedback_image, null);
                    // Fixed 150 by 150 size in pixels, centred vertically, with a 2-pixel gap on
                    // each side.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(150, 150);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    layoutParams.leftMargin = 2;
                    layoutParams.rightMargin = 2;
                    view.setLayoutParams(layoutParams);

                    final ImageView image = (ImageView) view.findViewById(R.id.thumbImage);
                    final String imageUrl = imgUrl;
                    // The click handler is attached only once loading completes, so a thumbnail
                    // still loading or failing to load does not open the pager.
                    ImageLoader.getInstance().displayImage(imgUrl, image, mOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            image.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.equals(image) && imageUri != null) {
                                        // indexOf returns the first match, so a URL listed twice
                                        // always opens at its first position.
                                        int index = imgList.indexOf(imageUrl);
                                        Log.d(TAG, "img index:" + index + "image url: " + imageUrl);
                                        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("imgType", "");
                                        // The pager receives the whole original string plus the
                                        // tapped index, not just the tapped URL.
                                        bundle.putString("imgList", imageUrlString);
                                        bundle.putInt("imgIndex", index);
                                        intent.putExtras(bundle);
                                        mActivity.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                    mBugImageLayout.addView(view);
                }
            }
        }

        // 初始化附件
        String attachmentUrlString = mCaseflow.getAttachment();
        // Attachments use the same ';'-separated format; a null or empty string hides the section
        // through the else branch below.
        if (attachmentUrlString != null && !"".equals(attachmentUrlString)) {
            String[] attachmentArr = attachmentUrlString.split(";");
            Arrays.asList(attachmentArr);
            mAttachmentLayout.removeAllViews();
            if (attachmentArr.length != 0 && !"".equals(attachmentUrlString) && attachmentUrlString != null) {
                mAttachmentLayout.setVisibility(View.VISIBLE);
            } else {
                mAttachmentLayout.setVisibility(View.GONE);
            }
            for (int i = 0; i < attachmentArr.length; i++) {
                String attachmentUrl = attachmentArr[i];

                if (attachmentUrl != null && !"".equals(attachmentUrl)) {

                    View view = LayoutInflater.from(mActivity).inflate(R.layout.feedback_attachment, null);

                    TextView attachmentText = (TextView)view.findViewById(R.id.attachment);
                    String[] attachments = attachmentUrl.split("/");
                    // Display and save name is the last '/'-separated segment;
                    // "dir/sub/report.zip" becomes "report.zip", and a URL without '/' is used
                    // whole.
                    final String fileName = attachments[attachments.length - 1];
                    attachmentText.setText(fileName);

                    final String attachmentUrlTemp = attachmentUrl;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Log.d(TAG, "start to download file: " + attachmentUrlTemp + ", file name: " + fileName);
                                // Each tap starts a new download with the current user, the URL
                                // and the derived name; exceptions raised while creating or
                                // starting it are only logged.
                                final DownloadFile downloadFile = new DownloadFile(mActivity, mUser, attachmentUrlTemp, fileName);
                                downloadFile.execute();
                            } catch (Exception e) {
                                Log.e(TAG, "download file error: " + e.toString());
                            }
                        }
                    });

                    mAttachmentLayout.addView(view);
                }
            }
        } else {
            mAttachmentLayout.setVisibility(View.GONE);

        }

        // 反馈结果
        if (mCaseflow.getResultValue() == 0) {
            mFeedbackResult.setText("未发现问题");
        } else if (mCaseflow.getResultValue() == 3) {
            mFeedbackResult.setText("取消报名");
        } else if (mCaseflow.getResultValue() == 2) {
            mFeedbackResult.setText("无法执行");
        } else if (mCaseflow.getResultValue() == 1) {
            mFeedbackResult.setText("发现问题");
        }

        // 执行结果
        if (mCaseflow.getCaseStatus() == 10) {
            mExecuteResult.setText("审核中");
            mExecuteResult.setTextColor(mActivity.getResources().getColor(R.color.integral_color));
        } else if (mCaseflow.getCaseStatus() == 20) {
            mExecuteResult.setText("不通过");
            mExecuteResult.setTextColor(Color.GRAY);
        } else if (mCaseflow.getCaseStatus() == 30) {
            mExecuteResult.setText("已通过");
            mExecuteResult.setTextColor(mActivity.getResources().getColor(R.color.button_color));
        }

        // 执行积分
        mExecuteIntegral.setText(String.valueOf(mCaseflow.getIntegral() >= 0 ?
                mCaseflow.getIntegral() : 0));

        // 反馈结果积分
        mFeedbackIntegral.setText(String.valueOf(mCaseflow.getFeedbackIntegral() >= 0 ?
                mCaseflow.getFeedbackIntegral() : 0));

        // The result section needs executeType and subType from the task, so it is either built
        // now or deferred until GotoTaskDetail finishes.
        if (mFromCaseFlow > 0) {
            // 已有任务信息, 直接更新结果界面
            updateResultUI();
        } else {
            // 先获取任务详情, 再更新结果界面
            new GotoTaskDetail(mUser, mCaseflow.getTaskId()).execute();
        }

        // 申诉
        mAppealLayout = (LinearLayout) findViewById(R.id.appeal_layout);
        // The appeal entry shows when the report offers an appeal or is already in one of the
        // appeal states 7, 8 or 9.
        if (mCaseflow.getShowAppeal() > 0
                || mCaseflow.getIsFeedbackProcessed() == 7
                || mCaseflow.getIsFeedbackProcessed() == 8
                || mCaseflow.getIsFeedbackProcessed() == 9) {
            mAppealLayout.setVisibility(View.VISIBLE);
        } else {
            mAppealLayout.setVisibility(View.GONE);
        }
        mAppealBnt = (Button) findViewById(R.id.appeal_btn);
        mAppealBnt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "report id:" + mCaseflow.getId());
                Intent intent;
                // Reports already in states 7 to 9 open the existing appeal's detail; any other
                // state opens the form for a new appeal. Both get the report id and the current
                // mTask.
                if (mCaseflow.getIsFeedbackProcessed() == 7 || mCaseflow.getIsFeedbackProcessed() == 8|| mCaseflow.getIsFeedbackProcessed() == 9) {
                    intent = new Intent(mActivity, AppealDetailWeexActivity.class);
                } else {
                    intent = new Intent(mActivity, AppealFeedbackActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putLong("reportId", mCaseflow.getId());
                bundle.putSerializable("task", mTask);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
        // Button label follows the appeal state: 7 in progress, 8 succeeded, 9 failed, otherwise
        // plain "appeal".
        if (mCaseflow.getIsFeedbackProcessed() == 7) {
            mAppealBnt.setText("申诉中");
        } else if (mCaseflow.getIsFeedbackProcessed() == 8) {
            mAppealBnt.setText("申诉成功");
        }else if (mCaseflow.getIsFeedbackProcessed() == 9) {
            mAppealBnt.setText("申诉失败");
        } else {
            mAppealBnt.setText("申诉");
        }

        // 同类反馈
        mSimilarFeedbackLayout = (LinearLayout) findViewById(R.id.similar_feedback_layout);
        // Opens the list of reports sharing this report's question id; the entry is shown only
        // when that id is positive.
        mSimilarFeedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FeedbackListTaskActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("quesId", mCaseflow.getQuesId());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
        if (mCaseflow.getQuesId() > 0) {
            mSimilarFeedbackLayout.setVisibility(View.VISIBLE);
        } else {
            mSimilarFeedbackLayout.setVisibility(View.GONE);
        }

        //regist eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");

        // Matches the registration in onCreate; without it the bus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "on resume");
    }

    /**
     * Builds the result section from mTask and mCaseflow, so mTask must be non-null and onCreate's
     * views bound. Execute type 1 shows a per-item list of collected results; any other type shows
     * the processing status, result, execute result and points rows.
     */
    public void updateResultUI() {

        mFeedbackReplyHodler.setVisibility(View.VISIBLE);
        if (mTask.getExecuteType() == 1) {
            mProccessStatus.setVisibility(View.GONE);
            mExecuteResultLayout.setVisibility(View.GONE);
            mFeedbackResultLayout.setVisibility(View.GONE);
            mExecuteIntegralLayout.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
            // 初始化图片
            mResultImageLayout.removeAllViews();
            // A null result list returns early, leaving the result layout visible but empty.
            ArrayList<ReportCollect> resultList = mCaseflow.getCollectResult();
            if (resultList == null) {
                return;
            }
            // All collected URLs are gathered first so each item's pager tap can send the full
            // ';'-joined list and its own index.
            final List<String> imgList1 = new ArrayList<>();
            for (int i = 0; i < resultList.size(); i ++) {
                imgList1.add(resultList.get(i).getCollectUrl());
            }
            final String imageResultUrlString = StringUtil.listToString(imgList1, ";");

            for (int i = 0; i < resultList.size(); i ++) {
                final ReportCollect reportCollect = resultList.get(i);

                LayoutInflater li = LayoutInflater.from(mActivity);
                // Inflated without a parent and without attaching; the view is added explicitly
                // below.
                View resultView = li.inflate(R.layout.case_flow_collect_result, null, false);
                LinearLayout attachmentLayout = (LinearLayout) resultView.findViewById(R.id.attachment_layout);
                final TextView attachment = (TextView) resultView.findViewById(R.id.attachment);
                final ImageView imageView = (ImageView) resultView.findViewById(R.id.feedback_result_img);
                TextView isValid = (TextView) resultView.findViewById(R.id.feedback_result);
                TextView invalidReason = (TextView) resultView.findViewById(R.id.feedback_result_reason);

                final String imgUrl;
                // Sub type 300 shows each collected URL as an image; every other sub type shows it
                // as a downloadable attachment link instead.
                if (mTask.getSubType() == 300) {
                    attachmentLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imgUrl = reportCollect.getCollectUrl();
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.equals(imageView) && imageUri != null) {

                                        // Index comes from the full URL list, so with duplicate
                                        // URLs the pager opens at the first occurrence.
                                        int index = imgList1.indexOf(imgUrl);
                                        Log.d(TAG, "img index:" + index + ", image url: " + imgUrl);
                                        Intent intent = new Intent(mActivity,
                                                ImagePagerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("imgType", "");
                                        bundle.putString("imgList", imageResultUrlString);
                                        bundle.putInt("imgIndex", index);
                                        intent.putExtras(bundle);
                                        mActivity.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                } else {

                    // 附件结果
                    attachmentLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    // An empty or null collected URL hides the attachment row, so the item shows
                    // only its validity and reason.
                    if (!"".equals(reportCollect.getCollectUrl())
                            && reportCollect.getCollectUrl() != null) {

                        attachmentLayout.setVisibility(View.VISIBLE);
                        String[] attachments = reportCollect.getCollectUrl().split("/");
                        final String fileName = attachments[attachments.length - 1];
                        // The link shows the last path segment followed by a "view" label, and
                        // tapping it downloads the file under that name.
                        attachment.setText(fileName + "   " + "查看");
                        attachment.setTextColor(mActivity.getResources().getColor(R.color.blue));

                        attachment.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Log.d(TAG, "start to download file: " + reportCollect.getCollectUrl()
                                            + ", file name: " + fileName);
                                    final DownloadFile downloadFile = new DownloadFile(mActivity,
                                            mUser, reportCollect.getCollectUrl(), fileName);
                                    downloadFile.execute();
                                } catch (Exception e) {
                                    Log.e(TAG, "download file error: " + e.toString());
                                }
                            }
                        });
                    } else {
                        attachmentLayout.setVisibility(View.GONE);
                    }
                }

                invalidReason.setText(String.valueOf(reportCollect.getInvalidTypeDesc()));
                // Only processed state 2 gives a final verdict: valid 1 shows "qualified" in
                // green, valid 0 shows "unqualified" in orange. Any other combination, such as
                // valid 1 with processed 1, shows "under review".
                if (reportCollect.getIsValid() == 1 && reportCollect.getIsProcessed() == 2) {
                    isValid.setText("合格");
                    isValid.setTextColor(Color.rgb(117,199,81));
                } else if (reportCollect.getIsValid() == 0 && reportCollect.getIsProcessed() == 2) {
                    isValid.setText("不合格");
                    isValid.setTextColor(Color.rgb(255,148,112));
                } else {
                    isValid.setText("审核中");
                    isValid.setTextColor(Color.rgb(255,148,112));
                }

                // Added at position i, so the list keeps the order of getCollectResult.
                mResultImageLayout.addView(resultView, i);
            }
        } else {
            mProccessStatus.setVisibility(View.VISIBLE);
            mExecuteResultLayout.setVisibility(View.VISIBLE);
            mFeedbackResultLayout.setVisibility(View.VISIBLE);
            mExecuteIntegralLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            // 流程中的反馈处理结果
            if (mCaseflow.getResultValue() == 1 || mCaseflow.getResultValue() == 2) {
                mProccessStatus.setVisibility(View.VISIBLE);
                if (mCaseflow.getFeedbackProcessStatus() == 3) {
                    mProccessStatus.setText("已拒绝");
                    mProccessStatus.setTextColor(Color.GRAY);
                } else if (mCaseflow.getFeedbackProcessStatus() == 2) {
                    mProccessStatus.setText("已确认");
                    mProccessStatus.setTextColor(mActivity.getResources().getColor(R.color.button_color));
                } else {
                    mProccessStatus.setText("跟进中");
                    mProccessStatus.setTextColor(mActivity.getResources().getColor(R.color.integral_color));
                }
            } else {
                mProccessStatus.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fetches the task for the report's task id, fills mTask from the response and then builds the
     * result section.
     */
    public class GotoTaskDetail extends AsyncTask<Void, Void, Boolean> {
        public TestUser mUser;
        public int taskId;

        public GotoTaskDetail(TestUser user, int id) {
            mUser = user;
            taskId = id;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the fetch. The reply holder stays hidden until
            // updateResultUI shows it, which happens only on success.
            mFeedbackReplyHodler.setVisibility(View.GONE);
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                Log.d(TAG, "start to get task info.");
                // Runs off the main thread, so the network call does not block the UI.
                JSONObject jsonObject = TaskHttpRequest.getTaskInfoFromRemote(mUser, taskId);
                // mTask is replaced before the response is checked; after a failed or non-zero
                // result it holds a fresh TestTask with no fields set.
                mTask = new TestTask();
                // A result code of 0 means success. A missing "result" key makes getInt throw
                // JSONException, which is logged and yields false.
                if (jsonObject != null && jsonObject.getInt("result") == 0) {
                    JSONObject rightData = jsonObject.getJSONObject("data");
                    Log.d(TAG, "taskinfo: " + rightData.toString());
                    if (rightData != null) {
                        // Each field is copied only when its key exists, falling back to 0 or "".
                        // Some keys map to differently named setters: "product" to packageName,
                        // "signUserNum" to signUpNum, "isSigned" to signupStatus, "versionBuild"
                        // to version, "description" to desc.
                        mTask.setActId(rightData.has("actId")?rightData.optInt("actId"):0);
                        mTask.setAppid(rightData.has("appid")?rightData.optString("appid"):"");
                        mTask.setCaseCnt(rightData.has("caseCnt")?rightData.optInt("caseCnt"):0);
                        mTask.setClassify(rightData.has("classify")?rightData.optInt("classify"):0);
                        mTask.setDesc(rightData.has("description") ? rightData.optString("description"):"");
                        mTask.setEndTime(rightData.has("endTime")?rightData.optInt("endTime"):0);
                        mTask.setExecuteType(rightData.has("executeType")?rightData.optInt("executeType"):0);
                        mTask.setGuildRankLimit(rightData.has("guildRankLimit")?rightData.optInt("guildRankLimit"):0);
                        mTask.setId(rightData.has("id")?rightData.optInt("id"):0);
                        mTask.setIntegral(rightData.has("integral")?rightData.optInt("integral"):0);
                        mTask.setName(rightData.has("name")?rightData.optString("name"):"");
                        mTask.setPackageName(rightData.has("product")?rightData.optString("product"):"");
                        mTask.setProductName(rightData.has("productName")?rightData.getString("productName"):"");
                        mTask.setPkgDownloadType(rightData.has("pkgDownloadType")?rightData.optInt("pkgDownloadType"):0);
                        mTask.setPkgDownloadUrl(rightData.has("pkgDownloadUrl") ? rightData.optString("pkgDownloadUrl"):"");
                        mTask.setPkgMd5(rightData.has("pkgMd5")?rightData.optString("pkgMd5"):"");
                        mTask.setSignUpMax(rightData.has("signUpMax")?rightData.optInt("signUpMax"):0);
                        mTask.setSignUpNum(rightData.has("signUserNum")?rightData.optInt("signUserNum"):0);
                        mTask.setWarning(rightData.has("warning") ? rightData.optString("warning"):"");
                        mTask.setSignupStatus(rightData.has("isSigned")?rightData.optInt("isSigned"):0);
                        mTask.setStartTime(rightData.has("startTime")?rightData.optInt("startTime"):0);
                        mTask.setSubType(rightData.has("subType")?rightData.optInt("subType"):0);
                        mTask.setTaskIcon(rightData.has("taskIcon") ? rightData.optString("taskIcon"):"");
                        mTask.setVersion(rightData.has("versionBuild")?rightData.optString("versionBuild"):"");
                        mTask.setWebPageUrl(rightData.has("webPageUrl") ? rightData.optString("webPageUrl"):"");
                    }
                    return true;
                }
            } catch (JSONException e) {
                Log.e(TAG, "get task info error: " + e.toString());
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Back on the main thread: the result section is built only on success, while the
            // progress indicator is closed in both cases.
            if (result) {
                Log.d(TAG, "go to task detail");
                updateResultUI();
            }
            closeProgress();
        }
    }

}
