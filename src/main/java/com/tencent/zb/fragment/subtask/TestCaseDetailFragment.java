/*
 * Shows one crowd-test case and drives its run: loading the case, starting the package under test,
 * timing the run, collecting and uploading logs, and opening the feedback page. onDoCreateView
 * reads the user, task and case from UserUtil storage, or fetches the case with
 * GetCasesFromServer, then updateUI renders it. The start button leads through CrowdTaskStart to
 * _testExecute, which records the start time and launches the app. The submit button leads through
 * CrowdTaskEnd and GetAndUploadLog to an upload whose callback, onUploadResult, opens feedback.
 * Start and end times live on the user's bound case and are saved through UserUtil.setUser after
 * each change, so every step reads the stored copy.
 */
package com.tencent.zb.fragment.subtask;

import android.support.v4.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.tencent.zb.AppSettings;
import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.TestFloatWindowManager;
import com.tencent.zb.activity.feedback.TestCaseCollectActivity;
import com.tencent.zb.activity.feedback.TestCaseFeedbackActivity;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestCaseFeedback;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.synctask.DownloadPackage;
import com.tencent.zb.utils.CosUploadHelper;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.LogUtil;
import com.tencent.zb.utils.MtaReportUtil;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.OnUrlClickSpan;

import com.blankj.utilcode.util.ToastUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that is also the click listener for its buttons and the upload listener handed to
 * CosUploadHelper. Its fields are public and shared with the inner AsyncTasks, which read and
 * replace them from both background and UI threads.
 */
@SuppressLint("UseSparseArrays")
public class TestCaseDetailFragment extends BaseFragment implements View.OnClickListener,
        CosUploadHelper.OnUploadListener {
    public static final String TAG = "TestCaseDetailFragment";
    public Activity mActivity;
    public TestUser mUser;
    public TestTask mTask;
    public TestCase mTestCase;
    public LinearLayout mTimeOutTip;
    /**
     * Set to true only when the user picks download in CrowdTaskStart; onResume consumes it once,
     * so the installed-package check runs on the first resume after the download starts.
     */
    public boolean mNeedCheckPkgVersion;

    public ImageView mResultStatus;
    public ImageView mCaseQuestion;

    public ViewGroup mNoticeGroup;
    public TextView mCaseNotice;
    public ViewGroup mCaseStepGroup;
    public TextView mCaseStep;
    public TextView mTestmCaseStepText;
    public TextView mCaseTitle;
    public ViewGroup mCaseResultGroup;
    public TextView mCaseExcept;
    public CosUploadHelper mCosUploadHelper;
    public View mDetailImgLayout;
    public ViewGroup mImagesGroup;
    public Button mBtnSubmit;
    public Button mBtnPlay;
    public View mStartGroup;
    public View mReportGroup;
    public LinearLayout mPlayLayout;
    public LinearLayout mWarningLayout;
    public TextView mWarningText;

    /**
     * Rebuilt for every image in updateUI, so it holds the options of the last image shown.
     */
    public DisplayImageOptions mOptions;

    /**
     * Baseline log file sizes read before a run; they are stored on the case so LogUtil.collectLog
     * can later measure what the run added.
     */
    public HashMap<String, Long> mLogSizeMap = new HashMap<String, Long>();

    /**
     * Starts as a default AppConfig and is replaced by the product config in CrowdTaskEnd and
     * _setLogSizeMap; getProductConfig may return null, which the code checks before logging.
     */
    public AppConfig mConfig = new AppConfig();

    /**
     * Timestamps taken around log handling in GetAndUploadLog and passed to feedback as sHandleLog
     * and eHandleLog; they stay 0 when no log is processed, and the end time is set only once the
     * size checks pass.
     */
    public long mSHandleLog = 0l;
    public long mEHandleLog = 0l;

    /**
     * Filled by onUploadResult and passed to feedback as logUrl; it is left empty when feedback
     * opens without an upload.
     */
    public String mLogUrl = "";

    /**
     * Binds all views, then shows the stored case or fetches one from the server, and finally
     * calls showPlayBtn to choose between the start and report button groups.
     */
    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");

        View v = inflater.inflate(R.layout.test_case_detail, container, false);

        // Any failure below, such as a null task, is logged and the inflated view is still
        // returned with only the views bound so far.
        try {
            mActivity = getActivity();
            mUser = UserUtil.getUser(mActivity);

            mWarningLayout = (LinearLayout) v.findViewById(R.id.warning_layout);
            mWarningText = (TextView) v.findViewById(R.id.warning_text);
            mCaseTitle = (TextView) v.findViewById(R.id.title);
            mNoticeGroup = (ViewGroup) v.findViewById(R.id.test_case_notice_group);
            mCaseNotice = (TextView) v.findViewById(R.id.test_case_notices);
            mCaseStepGroup = (ViewGroup) v.findViewById(R.id.test_case_steps_group);
            mTestmCaseStepText = (TextView) v.findViewById(R.id.test_case_step_text);
            mCaseStep = (TextView) v.findViewById(R.id.test_case_steps);
            mCaseResultGroup = (ViewGroup) v.findViewById(R.id.test_case_result_group);
            mCaseExcept = (TextView) v.findViewById(R.id.test_case_excepts);
            mDetailImgLayout = (View) v.findViewById(R.id.detailImgs);
            mImagesGroup = (ViewGroup) v.findViewById(R.id.case_imgs);
            mResultStatus = (ImageView) v.findViewById(R.id.test_case_result_icon);
            mCaseQuestion = (ImageView) v.findViewById(R.id.question_icon);
            mTimeOutTip = (LinearLayout) v.findViewById(R.id.timeout_tips_layout);
            mBtnPlay = (Button) v.findViewById(R.id.test_start);
            mBtnSubmit = (Button) v.findViewById(R.id.test_submit);
            mPlayLayout = (LinearLayout) v.findViewById(R.id.play_group_layout);
            mStartGroup = (View) v.findViewById(R.id.start_group);
            mReportGroup = (View) v.findViewById(R.id.report_group);

            mCaseQuestion.setOnClickListener(this);
            mBtnPlay.setOnClickListener(this);
            mBtnSubmit.setOnClickListener(this);

            // The task is read from the stored user; the toString call on the next line throws for
            // a null task, which skips the rest of this block through the catch.
            mTask = mUser.getTestTask();
            Log.d(TAG, "task:" + mTask.toString());

            // 获取测试用例数据
            mTestCase = mUser.getTestCase();

            // When the case has to be fetched, updateUI runs later in
            // GetCasesFromServer.onPostExecute, not here.
            if (mTestCase == null) {
                // 从服务器获取
                new GetCasesFromServer().execute();
            } else {
                updateUI();
            }

            // Cleared before showPlayBtn so that a fresh view never triggers the package re-check
            // in onResume.
            mNeedCheckPkgVersion = false;
            showPlayBtn();
        } catch (Exception e) {
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Refreshes the button groups from storage on every resume; after a download started from
     * CrowdTaskStart, it also re-reads the task status and offers to start execution.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume, need check pacakge version: " + mNeedCheckPkgVersion);
        showPlayBtn();
        if (mNeedCheckPkgVersion) {
            mNeedCheckPkgVersion = false;
            // Refreshes the task status from the device; a non-zero status after this call is
            // taken as the package being installed, which is the reverse of the status 0 check in
            // CrowdTaskStart.
            TaskUtil.resetTaskStatus(mActivity, mUser, mTask);
            if (mTask.getStatus() != 0) {
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity).setTitle("提示")
                            .setMessage("检测到被测包已安装，是否开始执行?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    _testExecute();
                                }
                            }).setNegativeButton("取消", null).create().show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
    }

    /**
     * Start, question and submit each map to one flow; any other id falls to default and ends the
     * task just like submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_start: {
                Log.d(TAG, "crowd task start");
                // From API 23 on, _testExecute writes to Settings.System, so WRITE_SETTINGS must
                // be granted first; if it is denied, the user only sees a toast and no task
                // starts.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.System.canWrite(mActivity)) {
                        PermissionUtils.requestWriteSettings(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                new CrowdTaskStart().execute();
                                Log.d(TAG, "grant WRITE_SETTINGS !");
                            }

                            @Override
                            public void onDenied() {
                                Log.e(TAG, "user deny WRITE_SETTINGS !");
                                ToastUtils.showShort("执行任务需要WRITE_SETTINGS权限！");
                            }
                        });
                    } else {
                        new CrowdTaskStart().execute();
                    }
                } else {
                    new CrowdTaskStart().execute();
                }
                break;
            }
            case R.id.question_icon: {
                Log.d(TAG, "task question start");
                _feedbackCaseQuestion();
                break;
            }
            case R.id.test_submit: {
                Log.d(TAG, "start task feedback");
                new CrowdTaskEnd().execute();
                break;
            }
            default: {
                Log.d(TAG, "default, start task feedback");
                new CrowdTaskEnd().execute();
                break;
            }
        }
    }

    /**
     * Stores the returned url and opens the normal feedback page (tag 0); errorCode and type are
     * only logged here.
     */
    @Override
    public void onUploadResult(int errorCode, String path, String type, String url) {
        Log.d(TAG, "onUploadResult:" + errorCode + ", path: " + path + ", fileType: " + type
                + ", url: " + url);
        mLogUrl = url;
        _intentToFeedback(0);
    }

    /**
     * Checks the run against the product config and the collected logs, zips them, and returns a
     * code that onPostExecute turns into a message or an upload. Codes: 0 means go on, with or
     * without a zip; 4001 no SD card; 4002 no task or an exception; 4004 run too short; 4005 run
     * too long; 4006 log too small; 4007 log too large; 4008 zip failed.
     */
    public class GetAndUploadLog extends AsyncTask<Void, Void, Integer> {
        public File dstDir;
        public long startTime;
        public long endTime;
        public long logSizeBeforeStart;
        public long maxLogSize;
        public long minLogSize;
        public long size;
        public long traceSize;
        public String mUploadFile;
        public String errorStr;

        /**
         * Reads start and end times from the stored case when the task is built on the UI thread,
         * which happens after CrowdTaskEnd has saved the end time.
         */
        public GetAndUploadLog() {
            logSizeBeforeStart = 0l;
            maxLogSize = 0l;
            minLogSize = 0l;
            size = 0l;
            traceSize = 0l;
            startTime = getStartRunTime();
            endTime = getEndRunTime();
            mUploadFile = "";
            errorStr = "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Integer doInBackground(Void... params) {
            Log.d(TAG, "GetAndUploadLog start");
            try {
                if (mTask == null) {
                    Log.d(TAG, "task is null");
                    return 4002;
                }
                // check时间是否合理
                Log.d(TAG, "start time: " + startTime + ", end time: " + endTime);
                // Milliseconds to whole seconds by integer division; for example, start 1000 and
                // end 125500 give 124, which is then compared with the config's min and max
                // intervals.
                long cmpTime = (endTime - startTime) / 1000;
                Log.d(TAG, "cmp Time: (" + cmpTime + ", " + mConfig.getMinInterval() + ", "
                        + mConfig.getMaxInterval() + ")");
                if (cmpTime < mConfig.getMinInterval()) {
                    // 如果执行时间过短, 认为是有问题的
                    return 4004;
                }
                if (cmpTime > mConfig.getMaxInterval()) {
                    // 如果执行时间过长, 上报时间过长, 并退出
                    return 4005;
                }
                // 检查外部存储空间是否可读取
                if (!DeviceUtil.hasSDCard()) {
                    Log.d(TAG, "SDCard is invalid, can not report log file!");
                    return 4001;
                }
                // 当前为下载安装, 不做日志合规检查
                if (mTask.getPkgDownloadType() == 0) {
                    Log.d(TAG, "no need report log info");
                    return 0;
                }
                mSHandleLog = System.currentTimeMillis();
                // 从配置中得到日志收集路径
                String logPath = mConfig.getLogPath();
                String instPath = mConfig.getInstLogPath();
                Log.d(TAG, "config logPath:" + logPath + ", instLogPath:" + instPath);
                // 配置存储日志的结果路径
                String dstLogPath = DeviceUtil.getTaskDataPath(mActivity) + "/" + mUser.getUin()
                        + "/" + mTestCase.getId();
                dstDir = new File(dstLogPath);
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                }
                // With no log path configured, nothing is collected and mUploadFile stays empty,
                // so the flow ends at feedback with no upload.
                if (logPath != null && !"".equals(logPath)) {
                    // 收集日志
                    if (dstDir != null && dstDir.exists()) {
                        Log.d(TAG, "dst dir exist, delete: " + dstLogPath);
                        // 先清空文件夹
                        LogUtil.clearPath(dstDir);
                    }
                    logSizeBeforeStart = mConfig.getLogSizeBeforeStart();
                    maxLogSize = mConfig.getMaxLogSize();
                    minLogSize = mConfig.getMinLogSize();
                    // collectLog compares current files with the baseline saved on the case at
                    // start; -1 means nothing was collected and is let through with code 0. For
                    // example, with min 10240 and max 5242880 bytes, a size of 2048 gives 4006 and
                    // 6291456 gives 4007.
                    size = LogUtil.collectLog(logPath, instPath, dstDir,
                            mTestCase.getStartRunTime(), logSizeBeforeStart, mTestCase.getLogSizeMap());
                    if (size == -1) {
                        // 空文件
                        Log.d(TAG, "log is empty");
                        return 0;
                    } else if (size < mConfig.getMinLogSize()) {
                        return 4006;
                    } else if (size > maxLogSize) {
                        // 日志大小不能超出约定最大值
                        return 4007;
                    }

                    // The trace size is only logged and plays no part in the checks.
                    traceSize = LogUtil.getTraceLog(dstDir);
                    Log.d(TAG, "log size: " + size + ", trace file size: " + traceSize
                        + ", min log size: " + minLogSize + ", max config size: " + maxLogSize);
                    mEHandleLog = System.currentTimeMillis();

                    // 打包压缩, 上传压缩包
                    mUploadFile = DeviceUtil.getTaskDataPath(mActivity) + "/" + mUser.getUin()
                            + "/case_" + mTestCase.getId() + "_"
                            + String.valueOf(System.currentTimeMillis()) +"_log.zip";
                    Log.d(TAG, "start to zip file, dstDir is: " + dstDir.getAbsolutePath().toString()
                            + ", update file name is: " + mUploadFile);
                    boolean zipRes = LogUtil.fileToZip(dstDir.getAbsolutePath(), mUploadFile);
                    if (!zipRes) {
                        // 压缩失败
                        return 4008;
                    }
                    Log.d(TAG, "end zip file, file: " + mUploadFile + ", size: "
                            + mUploadFile.getBytes().length + ", zip result: " + zipRes);
                } else {
                    Log.d(TAG, "src log config is null");
                }
            } catch (Exception e) {
                Log.e(TAG, "collect log error", e);
                return 4002;
            } finally {
                if (dstDir != null && dstDir.exists()) {
                    LogUtil.clearPath(dstDir);
                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                Log.d(TAG, "Task result: " + result);
                closeProgress();
                if (result != 0) {
                    // 4001 and 4002 have no case here and fall to the default message.
                    switch (result) {
                        case 4004:
                        case 4006:
                            errorStr = "执行时间过短或者未按照任务步骤执行！";
                            break;
                        case 4007:
                            // The size is divided by 1024 as a long, and Math.round of that value
                            // returns an int, so the cast shows one decimal: 6291456 bytes becomes
                            // "6144.0kb", while max 5242880 shows as "5120kb".
                            errorStr = "收集到过大日志(" + (double) Math.round(size / 1024) + "kb), 超过最大限制("
                                    + maxLogSize / 1024 + "kb), 无法上传, 请重新按步骤执行任务并尽快完成！";
                            break;
                        case 4005:
                            errorStr = "任务超时, 请重新执行任务并尽快完成！";
                            break;
                        case 4008:
                            errorStr = "压缩日志失败！";
                            break;
                        default:
                            errorStr = "处理日志失败！";
                            break;
                    }
                    if (!mActivity.isFinishing()) {
                        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(errorStr)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else {
                    // 非wifi下提交提示
                    if (DeviceUtil.is3gStatus(mActivity)) {
                        if (!mActivity.isFinishing()) {
                            new AlertDialog.Builder(mActivity).setTitle("提示")
                                    .setMessage("当前网络无WI-FI, 是否继续提交？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 提交cos
                                            dialog.dismiss();
                                            // A non-empty path means a zip was made; the upload
                                            // result comes back through onUploadResult, which
                                            // opens feedback.
                                            if (mUploadFile.getBytes().length > 0) {
                                                Log.d(TAG, "start to upload file to cos, " + mUploadFile);
                                                mCosUploadHelper.uploadFile(mUploadFile, AppSettings.CosFileTypeReportLog);
                                            } else {
                                                // 无日志文件, 直接进入反馈页
                                                _intentToFeedback(0);
                                            }
                                        }
                                    }).setNegativeButton("否", null).create().show();
                        }
                    } else {
                        // 提交cos
                        if (mUploadFile.getBytes().length > 0) {
                            Log.d(TAG, "start to upload file to cos, " + mUploadFile);
                            mCosUploadHelper.uploadFile(mUploadFile, AppSettings.CosFileTypeReportLog);
                        } else {
                            // 无日志文件, 直接进入反馈页
                            _intentToFeedback(0);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "get log and upload log error:" + e.toString());
                e.printStackTrace();
            }
            // Called again outside the try so the progress closes even when building a dialog
            // throws.
            closeProgress();
        }
    }

    /**
     * Refreshes the installed status of the package under test off the UI thread, then either
     * prompts for a download or starts execution.
     */
    public class CrowdTaskStart extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... args) {
            Log.d(TAG, "SyncCrowdTaskStart start");

            // 获取测试包最新状态
            TaskUtil.resetTaskStatus(mActivity, mUser, mTask);

            Log.d(TAG, "task status: " + mTask.getStatus());
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTask.getStatus() == 0) {
                // 未安装测试包, 提示下载
                closeProgress();
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("请先下载并安装测试程序，再进行测试")
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Set before the download starts so that the next onResume
                                    // re-checks the status and offers to execute.
                                    mNeedCheckPkgVersion = true;
                                    DownloadPackage download = new DownloadPackage(mActivity,
                                            mUser, mTask);
                                    download.execute();
                                }
                            }).setNegativeButton("取消", null).create().show();
                }
            } else {
                _testExecute();
            }
        }
    }

    /**
     * Loads the product config and builds the upload helper off the UI thread, then saves the end
     * time and hands off to GetAndUploadLog. It shows no progress itself; GetAndUploadLog does.
     */
    public class CrowdTaskEnd extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... args) {
            Log.d(TAG, "CrowdTaskEnd start");

            try {
                Log.d(TAG, "get product config from config map, product: " + mTask.getPackageName()
                        + ", version: " + mTask.getVersion());
                mConfig = ((TestApplication) mActivity.getApplication()).getProductConfig(
                        mTask.getPackageName(), mTask.getVersion());
                // If the config is null here, GetAndUploadLog's first config read throws inside
                // its try and is reported as 4002.
                if (mConfig != null) {
                    Log.d(TAG, "get config from server: " + mConfig.toString());
                }

                // 初始化
                mCosUploadHelper = new CosUploadHelper(mActivity, mUser, TestCaseDetailFragment.this);
            } catch (Exception e) {
                Log.e(TAG, "CrowdTaskEnd error: " + e.toString());
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    // 得到结束当前时间
                    long endTime = System.currentTimeMillis();
                    // 记录结束时间
                    setEndRunTime(endTime);
                    // 收集日志
                    if (mTask.getPkgDownloadType() == 0) {
                        // 当前为下载安装, 不做日志合规检查
                        setStartRunTime(endTime);
                        _intentToFeedback(0);
                        // 直接跳转到反馈页
                        return;
                    }
                    new GetAndUploadLog().execute();
                } catch (Exception e) {
                    Log.e(TAG, "get and upload log file error: " + e.toString());
                    Toast.makeText(mActivity, "上传日志失败！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mActivity, "上传日志失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the task's cases, keeps the first one, binds it to the user and saves it; on success
     * it renders it with updateUI.
     */
    public class GetCasesFromServer extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... args) {
            Log.d(TAG, "GetCasesFromServer start");
            try {
                if (isCancelled()) {
                    return false;
                }

                // 获取任务下案例列表数据
                List<TestCase> cases = new ArrayList<TestCase>();
                TaskPassInfo passInfo = new TaskPassInfo();
                // The call fills the passed list and pass info in place; an empty list makes
                // cases.get(0) throw, which the catch turns into a null case and false, so the UI
                // is not updated.
                CaseHttpRequest.getCaseFromRemote(mUser, cases, passInfo, 0);
                mTestCase = cases.get(0);
                // 默认将当前案例归属给当前用户
                mUser.bindCase(mTestCase);
                // Saved so that showPlayBtn and the run-time getters, which read the stored user,
                // see the new case.
                UserUtil.setUser(mActivity, mUser);
            } catch (Exception e) {
                Log.d(TAG, "get case remote exception" + e.toString());
                mTestCase = null;
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            closeProgress();
            if (result) {
                Log.d(TAG, "get case form remote success");
                updateUI();
            } else {
                Log.d(TAG, "get case remote exception");
            }
        }
    }

    /**
     * Records the baseline sizes of the configured log files before a run and saves them on the
     * case, so GetAndUploadLog can later tell what the run produced. If the config is null, the
     * previous map is kept, and it starts out empty.
     */
    private void _setLogSizeMap() {
        if (mTask != null) {
            Log.d(TAG, "get product config from config map, product: " + mTask.getPackageName()
                    + ", version: " + mTask.getVersion());
            mConfig = ((TestApplication) mActivity.getApplication()).getProductConfig(
                    mTask.getPackageName(), mTask.getVersion());
            if (mConfig != null) {
                Log.d(TAG, "product config: " + mConfig.toString());
                mLogSizeMap = LogUtil.getLogSize(mConfig.getLogPath(), mConfig.getInstLogPath());
            }

            // The case is then bound and saved because collectLog reads the map from the stored
            // case at submit time.
            mTestCase.setLogSizeMap(mLogSizeMap);
            // 默认将当前案例归属给当前用户
            mUser.bindCase(mTestCase);
            UserUtil.setUser(mActivity, mUser);
        } else {
            Log.d(TAG, "_setLogSizeMap error, task is null");
        }
    }

    /**
     * Asks whether the task description is unclear and, on "是", opens feedback with tag 1, which
     * always targets TestCaseFeedbackActivity since the collect page needs tag 0.
     */
    public void _feedbackCaseQuestion() {
        Log.d(TAG, "feedback case question");
        if (!mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity).setTitle("任务描述不清晰")
                    .setMessage("任务描述不清晰，不清楚如何执行？如果任务描述不清晰，点击\"是\"提交反馈!")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            _intentToFeedback(1);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Opens the feedback page; tag 0 is a normal report and tag 1 a question about the
     * description. The extras carry the log timestamps and url as they stand, which are 0 or empty
     * when no log was handled.
     */
    private void _intentToFeedback(int tag) {
        Log.d(TAG, "intent to feedback");
        try {
            // feedback
            Intent intent = new Intent(mActivity, TestCaseFeedbackActivity.class);
            // Only a normal report on an execute-type 1 task goes to the collect page.
            if (mTask.getExecuteType() == 1 && tag == 0) {
                // 任务类型为采集
                intent = new Intent(mActivity, TestCaseCollectActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("isQuesFeedback", tag);
            bundle.putLong("sHandleLog", mSHandleLog);
            bundle.putLong("eHandleLog", mEHandleLog);
            bundle.putString("logUrl", mLogUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "intent to feedback error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Renders the case and task into the views; both mTestCase and mTask must be set before it
     * runs.
     */
    public void updateUI() {

        mTimeOutTip.setVisibility(View.GONE);
        // case标题
        mCaseTitle.setText(mTestCase.getName());
        Log.d(TAG, "case info:" + mTestCase.toString());
        Log.d(TAG, "task info:" + mTask.toString());
        // 提示
        if (mTestCase.getNotice() != null && !"".equals(mTestCase.getNotice())) {
            mNoticeGroup.setVisibility(View.VISIBLE);

            String notice = mTestCase.getNotice();
            // Raw line breaks are turned into br tags because Html.fromHtml folds plain newlines
            // into spaces; \r\n is replaced first so "a\r\nb" becomes "a<br>b" and not "a\r<br>b".
            CharSequence charSequence = Html.fromHtml(notice.replaceAll("\r\n", "<br>")
                    .replaceAll("\n", "<br>"));
            SpannableStringBuilder style = new SpannableStringBuilder(charSequence);

            // Each URLSpan from the HTML is swapped for an OnUrlClickSpan over the same range and
            // flags, so link taps go through that span with the user.
            URLSpan[] urls = style.getSpans(0, charSequence.length(), URLSpan.class);

            for (URLSpan urlSpan : urls) {
                int start = style.getSpanStart(urlSpan);
                int end = style.getSpanEnd(urlSpan);
                int flags = style.getSpanFlags(urlSpan);

                String url = urlSpan.getURL();
                Log.d(TAG, "link url: " + url);
                style.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
                style.removeSpan(urlSpan);
            }
            // LinkMovementMethod is what lets the TextView pass taps to the clickable spans.
            mCaseNotice.setLinksClickable(true);
            mCaseNotice.setMovementMethod(LinkMovementMethod.getInstance());
            mCaseNotice.setText(style);
        } else {
            mNoticeGroup.setVisibility(View.GONE);
        }

        // 步骤
        if (mTestCase.getStep() != null && !"".equals(mTestCase.getStep())) {
            mCaseStepGroup.setVisibility(View.VISIBLE);

            String step = mTestCase.getStep();
            CharSequence charSequence = Html.fromHtml(step.replaceAll("\r\n", "<br>").replaceAll(
                    "\n", "<br>"));
            SpannableStringBuilder style = new SpannableStringBuilder(charSequence);

            URLSpan[] urls = style.getSpans(0, charSequence.length(), URLSpan.class);

            for (URLSpan urlSpan : urls) {
                int start = style.getSpanStart(urlSpan);
                int end = style.getSpanEnd(urlSpan);
                int flags = style.getSpanFlags(urlSpan);

                String url = urlSpan.getURL();
                Log.d(TAG, "link url: " + url);
                style.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
                style.removeSpan(urlSpan);
            }
            mCaseStep.setLinksClickable(true);
            mCaseStep.setMovementMethod(LinkMovementMethod.getInstance());
            mCaseStep.setText(style);
        } else {
            mCaseStepGroup.setVisibility(View.GONE);
        }
        // 期望
        if (mTestCase.getExpectResult() != null && !"".equals(mTestCase.getExpectResult())) {

            mCaseResultGroup.setVisibility(View.VISIBLE);
            String expectResult = mTestCase.getExpectResult();
            CharSequence charSequence = Html.fromHtml(expectResult.replaceAll("\r\n", "<br>")
                    .replaceAll("\n", "<br>"));
            SpannableStringBuilder style = new SpannableStringBuilder(charSequence);

            URLSpan[] urls = style.getSpans(0, charSequence.length(), URLSpan.class);

            for (URLSpan urlSpan : urls) {
                int start = style.getSpanStart(urlSpan);
                int end = style.getSpanEnd(urlSpan);
                int flags = style.getSpanFlags(urlSpan);

                String url = urlSpan.getURL();
                Log.d(TAG, "link url: " + url);
                style.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
                style.removeSpan(urlSpan);
            }
            mCaseExcept.setLinksClickable(true);
            mCaseExcept.setMovementMethod(LinkMovementMethod.getInstance());
            mCaseExcept.setText(style);
        } else {
            mCaseResultGroup.setVisibility(View.GONE);
        }

        // 图片展示
        {
            mImagesGroup.removeAllViews();
            final String sImagelist = mTestCase.getDetailImgs();
            // Image urls are separated by ";"; split drops only trailing empty parts, so
            // "a.png;;b.png" yields three entries, where the empty middle one is skipped and b.png
            // keeps index 2.
            List<String> imgList = Arrays.asList(sImagelist.trim().split(";"));
            String img_path;
            if (imgList != null && imgList.size() > 0) {
                boolean hasImg = false;
                for (int i = 0; i < imgList.size(); i++) {
                    img_path = imgList.get(i);
                    if (!"".equals(img_path)) {
                        LinearLayout layout = (LinearLayout) View.inflate(mActivity,
                                R.layout.test_case_steps_image, null);
                        final ImageView imageView = (ImageView) layout.findViewById(R.id.case_img);
                        // Every image after list index 0 gets a 20px left margin; the index counts
                        // skipped empty entries too.
                        if (i > 0) {
                            ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(
                                    imageView.getLayoutParams());
                            newParams.setMargins(20, 0, 0, 0);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    newParams);
                            imageView.setLayoutParams(layoutParams);
                        }
                        // The raw list string and this index are passed to ImagePagerActivity so
                        // the pager opens on the tapped image.
                        final int imgIndex = i;
                        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
                        optionBuilder.showImageOnLoading(R.drawable.loading);
                        optionBuilder.showImageForEmptyUri(R.drawable.loading);
                        optionBuilder.showImageOnFail(R.drawable.loading);
                        optionBuilder.resetViewBeforeLoading(true);
                        optionBuilder.cacheInMemory(true);
                        optionBuilder.cacheOnDisk(true);
                        optionBuilder.considerExifParams(true);
                        optionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
                        mOptions = optionBuilder.build();
                        ImageLoader.getInstance().displayImage(img_path, imageView, mOptions,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                            Bitmap loadedImage) {
                                        try {
                                            // The tap handler is attached only when loading
                                            // succeeds, so an image that fails keeps the
                                            // placeholder and cannot be tapped.
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (v.equals(imageView)) {
                                                        Intent intent = new Intent(mActivity,
                                                                ImagePagerActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("imgList", sImagelist);
                                                        bundle.putInt("imgIndex", imgIndex);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            Log.d(TAG, "onLoadingComplete exception: " + e);
                                        }
                                    }
                                });
                        mImagesGroup.addView(layout);
                        hasImg = true;
                    }
                }
                // The image section is shown only when at least one non-empty url was added.
                if (hasImg) {
                    mDetailImgLayout.setVisibility(View.VISIBLE);
                } else {
                    mDetailImgLayout.setVisibility(View.GONE);
                }
            }
        }
        mResultStatus.setVisibility(View.VISIBLE);
        // Report status 30, 20 and 10 choose the success, fail and check icons; any other value
        // hides the icon.
        if (mTestCase.getReportStatus() == 30) {
            mResultStatus.setImageResource(R.drawable.success_sub);
        } else if (mTestCase.getReportStatus() == 20) {
            mResultStatus.setImageResource(R.drawable.fail_sub);
        } else if (mTestCase.getReportStatus() == 10) {
            mResultStatus.setImageResource(R.drawable.check_sub);
        } else {
            mResultStatus.setVisibility(View.GONE);
        }

        // A tap on the result icon shows the task execution guide dialog.
        mResultStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "task guide on click!");
                new AlertDialog.Builder(mActivity).setTitle("任务执行攻略")
                        .setMessage("1.请先来到步骤1的入口，再点击【开始执行】，审核范围更准确，更易通过；\n2.执行过程中多做各种路径的探索，发现更多问题，积分大大滴有~")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

            }
        });

        // Any of the three reported statuses labels the start button "已执行"; other statuses show
        // "开始执行".
        if (mTestCase.getReportStatus() == 30
                || mTestCase.getReportStatus() == 10
                || mTestCase.getReportStatus() == 20) {
             mBtnPlay.setText("已执行");
        } else {
             mBtnPlay.setText("开始执行");
        }
        // This runs after the expected-result block, so type 2 hides the result group even when
        // it has content.
        if (mTestCase.getType() == 2) {
            mBtnSubmit.setText("完成学习");
            mTestmCaseStepText.setText("课程介绍");
            mCaseResultGroup.setVisibility(View.GONE);
        } else {
            mBtnSubmit.setText("提交反馈");
            mTestmCaseStepText.setText("执行步骤");
            if (mTestCase.getExpectResult() != null && !"".equals(mTestCase.getExpectResult())) {
                mCaseResultGroup.setVisibility(View.VISIBLE);
            }
        }

        // Task status 2 hides the start controls and the question icon; otherwise the start group
        // is shown and the report group hidden, and a later showPlayBtn call re-applies its own
        // choice from the execute status.
        if (mTask.getStatus() == 2) {
            mBtnPlay.setVisibility(View.GONE);
            mPlayLayout.setVisibility(View.GONE);
            mCaseQuestion.setVisibility(View.GONE);
        } else {
            mBtnPlay.setVisibility(View.VISIBLE);
            mPlayLayout.setVisibility(View.VISIBLE);
            mCaseQuestion.setVisibility(View.VISIBLE);
            mStartGroup.setVisibility(View.VISIBLE);
            mReportGroup.setVisibility(View.GONE);
        }
        // 新手新功能任务添加指导
        if (mTask.getSubType() == 100) {
            addGuideImage(R.id.screen, R.drawable.guide1);
        }
        // "".equals(null) is false, so a null warning passes the first test and fails the second,
        // which hides the layout.
        if (!"".equals(mTask.getWarning()) && mTask.getWarning() != null) {
            mWarningLayout.setVisibility(View.VISIBLE);
            mWarningText.setText(mTask.getWarning());
        } else {
            mWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one execution once the device-account check passes: it saves the start time, resets
     * the end time, marks the run in system settings, shows the tip and notification and, for
     * non-download tasks, starts the float service, records the case, takes the log baseline and
     * launches the app. It ends by marking the case as executing, which makes showPlayBtn switch
     * to the report group.
     */
    private void _testExecute() {
        try {
            int ret = ((TestApplication) mActivity.getApplication()).hasDeviceFeedbackByOtherUin(mUser, DeviceUtil.getIMEI(mActivity));
            // A non-zero result blocks the run; 2 shows the device-info message, and any other
            // non-zero value shows the account-limit message.
            if (ret != 0) {
                String errorTip = "该设备执行任务的帐号数量超过限制！";
                if (ret == 2) {
                    errorTip = "获取设备信息失败，请检查系统或安全软件是否有禁用众测获取设备imei信息！";
                }
                new AlertDialog.Builder(mActivity).setTitle(R.string.tips)
                        .setMessage(errorTip)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                // 得到开始执行当前时间
                setStartRunTime(System.currentTimeMillis());
                // 初始化结束时间
                setEndRunTime(0l);
                Log.d(TAG, "case start time: " + getStartRunTime() + ", case end time: "
                        + getEndRunTime());

                // 设置系统日志采集开始时间点
                try {
                    // These writes need the WRITE_SETTINGS grant from onClick; a failure is logged
                    // and the run continues.
                    Settings.System.putString(mActivity.getContentResolver(), "raven_logcat_flag", "1");
                    Settings.System.putString(mActivity.getContentResolver(), "raven_logcat_timestamp",
                            "record_start_zb_test_" + String.valueOf(getStartRunTime()));
                } catch (Exception e) {
                    Log.e(TAG, "set raven_logcat error: " + e.toString());
                    e.printStackTrace();
                }

                // 显示提示, 3000ms后渐隐
                Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.fadein);
                mTimeOutTip.setAnimation(anim);
                mTimeOutTip.setVisibility(View.VISIBLE);
                // The handler is created on the UI thread; after 3000ms the tip fades out only if
                // it is still visible.
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeOutTip.getVisibility() == View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.fadeout);
                            mTimeOutTip.setAnimation(anim);
                            mTimeOutTip.setVisibility(View.GONE);
                        }
                    }

                }, 3000);

                // 显示通知栏
                showNotification(mTestCase);

                if (mTask.getPkgDownloadType() != 0) {
                    // 启动浮动窗口
                    Intent intent1 = new Intent(mActivity, TestFloatService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", mUser);
                    bundle.putSerializable("case", mTestCase);
                    intent1.putExtras(bundle);
                    mActivity.startService(intent1);

                    TestFloatWindowManager.setEnable(mActivity, true);

                    // 更新任务下所有案例信息
                    Log.d(TAG, "start to update device case info");
                    // Adds one entry with the user's uin and case id for each execution and writes
                    // the list back to the application, so repeated runs add repeated entries.
                    ArrayList<TestCaseFeedback> caseFeedbacks = ((TestApplication)mActivity.getApplication()).getCasesFeedback();
                    TestCaseFeedback caseFeedback = new TestCaseFeedback();
                    caseFeedback.setUin(mUser.getUin());
                    caseFeedback.setCaseId(mUser.getTestCase().getId());
                    caseFeedbacks.add(caseFeedback);
                    ((TestApplication)mActivity.getApplication()).setCasesFeedback(caseFeedbacks);
                    if (caseFeedbacks != null) {
                        Log.d(TAG, "device case info:" + caseFeedbacks.toString());
                    }

                    // 设置测试前日志大小
                    _setLogSizeMap();

                    MtaReportUtil.reportTaskStatic(mActivity, mTask.getId(), mTask.getActId());
                    // 启动测试包
                    if (mTestCase.getScheme() != null && !"".equals(mTestCase.getScheme())) {
                        Log.d(TAG, "start app by scheme");
                        DeviceUtil.startAppByScheme(mActivity.getBaseContext(),
                                mTestCase.getScheme());
                    } else {
                        Log.d(TAG, "start app by package name");
                        DeviceUtil.openPackage(mActivity.getBaseContext(), mTask.getPackageName());
                    }
                }

                // Execute status 1 is saved with the user; showPlayBtn reads it from storage to
                // show the report group.
                mTestCase.setExecuteStatus(1);
                mUser.bindCase(mTestCase);
                UserUtil.setUser(mActivity, mUser);
                showPlayBtn();

                // 新手新功能
                if (mTask.getSubType() == 100) {
                    addGuideImage(R.id.screen, R.drawable.guide3);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "start task error: ", e);
        }
        // Runs after every branch, including the blocked one, so the progress from CrowdTaskStart
        // is always closed.
        closeProgress();
    }

    /**
     * Binds and saves the case, then posts an ongoing notification with id 0, so each call
     * replaces the last; tapping it opens this app through its launch intent.
     */
    public void showNotification(TestCase testCase) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mActivity);
        // 增加唤醒众测的intent
        mUser.bindCase(testCase);
        UserUtil.setUser(mActivity, mUser);
        Intent launchIntent = DeviceUtil.getAppOpenIntentByPackageName(mActivity,
                mActivity.getApplicationContext().getPackageName());
        PendingIntent launchPI = PendingIntent.getActivity(mActivity, 0, launchIntent, 0);

        builder.setWhen(System.currentTimeMillis())

                .setSmallIcon(R.drawable.notifysmall)
                .setTicker(testCase.getName()+" 执行中")
                .setOngoing(true)
                .setContentTitle(testCase.getName()+" 执行中")
                .setContentText("点击返回任务")
                .setContentIntent(launchPI);

        NotificationManager manager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    /**
     * Reloads the user and case from storage on every call, overwriting the fields; with no case
     * it starts a server fetch. An executing case or a download-type task shows the report group,
     * and anything else shows the start group.
     */
    public void showPlayBtn() {
        mUser = UserUtil.getUser(mActivity);
        mTestCase = mUser.getTestCase();

        if (mTestCase == null) {
            Log.e(TAG, "show play btn error, case is null");
            new GetCasesFromServer().execute();
        } else {
            if (mTestCase.getExecuteStatus() == 1
                    || mTask.getPkgDownloadType() == 0) {
                mStartGroup.setVisibility(View.GONE);
                mReportGroup.setVisibility(View.VISIBLE);
            } else {
                mStartGroup.setVisibility(View.VISIBLE);
                mReportGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Run times are read from the stored user's bound case, not mTestCase, so they match what the
     * setters saved.
     */
    public long getStartRunTime() {
        TestCase testCase = mUser.getTestCase();
        return testCase.getStartRunTime();
    }

    /**
     * Each setter binds the case and saves the whole user, so setting the start and end times in
     * turn saves twice.
     */
    public void setStartRunTime(long startTime) {
        TestCase testCase = mUser.getTestCase();
        testCase.setStartRunTime(startTime);
        mUser.bindCase(testCase);
        UserUtil.setUser(mActivity, mUser);
    }

    public long getEndRunTime() {
        TestCase testCase = mUser.getTestCase();
        return testCase.getEndRunTime();
    }

    public void setEndRunTime(long endTime) {
        TestCase testCase = mUser.getTestCase();
        testCase.setEndRunTime(endTime);
        mUser.bindCase(testCase);
        UserUtil.setUser(mActivity, mUser);
    }
}
