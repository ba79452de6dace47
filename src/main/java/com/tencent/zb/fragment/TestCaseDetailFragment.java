/*
 * Shows one test case's detail and drives its execution and feedback. onDoCreateView reads the
 * user stored under "mUser" in the "zb" preferences and takes the task and case from it. If no
 * case is bound, GetCasesFromServer fetches one and then calls updateUI. The play button runs
 * SyncCrowdTaskStart, which refreshes the task status and then either offers a package download
 * (re-checked in onResume) or calls _testExecute to record the start and launch the app under
 * test. Every change to mTestCase is bound back into mUser and handed to TestApplication.setUser,
 * while showPlayBtn reloads the user from preferences and picks the start or report group.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.TestCaseCollectActivity;
import com.tencent.zb.TestCaseFeedbackActivity;
import com.tencent.zb.TestFloatWindowManager;
import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestCaseFeedback;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.synctask.DownloadPackage;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.LogUtil;
import com.tencent.zb.utils.MtaReportUtil;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.OnUrlClickSpan;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment behind the case detail screen; it is its own click listener for the play, submit and
 * question views registered in onDoCreateView.
 */
@SuppressLint("UseSparseArrays")
public class TestCaseDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TestCaseDetailFragment";
    private ImageView mCaseQuestion;
    private TextView mCaseTitle;
    private TextView mCaseNotice;
    private TextView mCaseStep;
    private TextView mCaseExcept;
    private TextView mTestmCaseStepText;
    private Button mBtnPlay;
    private Button mBtnSubmit;
    private LinearLayout mPlayLayout;
    private View mStartGroup;
    private View mReportGroup;
    private ViewGroup mImagesGroup;
    private View mDetailImgLayout;
    private ImageView mResultStatus;
    private ViewGroup mCaseResultGroup;
    private ViewGroup mCaseStepGroup;
    private ViewGroup mNoticeGroup;
    /**
     * Banner shown when a run starts and hidden again by a delayed runnable 3000 ms later.
     */
    RelativeLayout mTimeOutTip;
    /**
     * These fields are package-private so the static nested AsyncTasks can read and write them
     * through their fragment reference.
     */
    Activity mActivity;
    ProgressDialog mDialog;
    /**
     * Set only when a download is started from the install prompt; onResume reads it once and
     * clears it, so the installed-package check runs on the first resume after the download.
     */
    boolean mNeedCheckPkgVersion;
    TestTask mTask;
    TestCase mTestCase;
    TestUser mUser;
    /**
     * Rebuilt for each detail image in updateUI and shared by every ImageLoader call.
     */
    private DisplayImageOptions mOptions;

    /**
     * Binds every view, loads the stored user, and fills the screen either now or after a server
     * fetch; the stored user and its task must exist, because mUser and mTask are dereferenced
     * without a check.
     */
    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        View view = inflater.inflate(R.layout.fragment_test_case_detail, container, false);
        mActivity = getActivity();
        SharedPreferencesUtils sp = new SharedPreferencesUtils(mActivity, "zb");
        mUser = (TestUser)sp.getObject("mUser", null);
        mCaseTitle = (TextView) view.findViewById(R.id.tv_case_title);
        mNoticeGroup = (ViewGroup) view.findViewById(R.id.notice_group);
        mCaseNotice = (TextView) view.findViewById(R.id.tv_case_notice);
        mCaseStepGroup = (ViewGroup) view.findViewById(R.id.step_group);
        mTestmCaseStepText = (TextView) view.findViewById(R.id.tv_case_step_text);
        mCaseStep = (TextView) view.findViewById(R.id.tv_case_step);
        mCaseResultGroup = (ViewGroup) view.findViewById(R.id.result_group);
        mCaseExcept = (TextView) view.findViewById(R.id.tv_case_expect);
        mDetailImgLayout = view.findViewById(R.id.case_detail_img_layout);
        mImagesGroup = (ViewGroup) view.findViewById(R.id.image_group);
        mResultStatus = (ImageView) view.findViewById(R.id.result_status);
        mCaseQuestion = (ImageView) view.findViewById(R.id.img_case_question);
        mTimeOutTip = (RelativeLayout) view.findViewById(R.id.play_timeout_tip);
        mBtnPlay = (Button) view.findViewById(R.id.btn_play);
        mBtnSubmit = (Button) view.findViewById(R.id.btn_submit);
        mPlayLayout = (LinearLayout) view.findViewById(R.id.play_layout);
        mStartGroup = view.findViewById(R.id.ly_start);
        mReportGroup = view.findViewById(R.id.ly_report);
        mCaseQuestion.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mTask = mUser.getTestTask();
        Log.d(TAG, "task:" + mTask.toString());
        mTestCase = mUser.getTestCase();
        // With no bound case the async fetch fills the views later; otherwise updateUI runs now,
        // before showPlayBtn, so showPlayBtn has the last word on which group is visible.
        if (mTestCase == null) {
            new GetCasesFromServer(this).execute();
        } else {
            Log.d(TAG, "test case: " + mTestCase);
            updateUI();
        }
        mNeedCheckPkgVersion = false;
        // Runs even while the fetch is pending; if the stored user has no case yet it returns and
        // leaves the views unchanged.
        showPlayBtn();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
    }

    /**
     * With clean true the dialog is always dismissed; with clean false a showing dialog is only
     * hidden, so showProgress can show the same instance again; a dialog that is not showing is
     * dismissed either way.
     */
    public void closeProgress(boolean clean) {
        if (mDialog != null) {
            if (clean || !mDialog.isShowing()) {
                mDialog.dismiss();
            } else {
                mDialog.hide();
            }
        }
    }

    /**
     * Refreshes the task status off the main thread, then on the main thread either prompts for
     * the package download (status 0) or starts the run through _testExecute.
     */
    static class SyncCrowdTaskStart extends AsyncTask<Void, Void, Boolean> {
        final TestCaseDetailFragment fragment;

        SyncCrowdTaskStart(TestCaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncCrowdTaskStart start");
            TaskUtil.resetTaskStatus(this.fragment.mActivity, this.fragment.mUser,
                    this.fragment.mTask);
            Log.d(TAG, "task status: " + this.fragment.mTask.getStatus());
            // The result is always true; onPostExecute decides from mTask's status instead.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.showProgress();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Status 0 here means the reset left the task not ready to run, so the user is sent to
            // download first.
            if (this.fragment.mTask.getStatus() == 0) {
                if (fragment.mDialog != null && fragment.mDialog.isShowing()) {
                    this.fragment.closeProgress(true);
                }
                // Stops before building a dialog on an activity that is already finishing.
                if (this.fragment.mActivity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(fragment.mActivity)
                        .setTitle("提示")
                        .setMessage(
                                "请先下载并安装测试程序，再进行测试")
                        .setPositiveButton("下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // Lets onResume re-check the task status after the user
                                        // returns from installing.
                                        fragment.mNeedCheckPkgVersion = true;
                                        new DownloadPackage(fragment.mActivity,
                                                fragment.mUser, fragment.mTask)
                                                .execute();
                                    }
                                }).setNegativeButton("取消", null).create()
                        .show();
                return;
            }
            // Any non-zero status starts the run; the progress dialog opened in onPreExecute is
            // closed at the end of _testExecute.
            this.fragment._testExecute();
            return;
        }
    }

    /**
     * Starts the run for the current case. Everything sits in one try block, so an exception at
     * any step logs and skips the remaining steps, but the progress dialog is still closed
     * afterwards.
     */
    final void _testExecute() {
        try {
            // A non-zero result blocks the run and only a dialog is shown: 2 selects the
            // device-information message, any other non-zero value the account-limit message.
            int checkResult = ((TestApplication) this.mActivity.getApplication())
                    .hasDeviceFeedbackByOtherUin(this.mUser,
                            DeviceUtil.getIMEI(this.mActivity), DeviceUtil.getMac(this.mActivity));
            if (checkResult != 0) {
                String strMessage = "该设备执行任务的帐号数量超过限制！";
                if (2 == checkResult) {
                    strMessage = "获取设备信息失败，请检查系统或安全软件是否有禁用众测获取设备imei信息！";
                }
                new AlertDialog.Builder(this.mActivity).setTitle(R.string.app_tip)
                        .setMessage(strMessage).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // This one timestamp is used for the case start time, the system settings marker
                // and the log size baseline, so all three agree.
                long execTime = System.currentTimeMillis();
                Log.d(TAG, "case stat time: " + execTime);
                _setStartTunTime(execTime);
                // Mark the run start for the system log recording
                Settings.System.putString(this.mActivity.getContentResolver(),
                        "raven_logcat_flag", "1");
                // For execTime 12345 the stored value is "record_start_zb_test_12345".
                Settings.System.putString(this.mActivity.getContentResolver(),
                        "raven_logcat_timestamp", "record_start_zb_test_"
                        + String.valueOf(execTime));
                this.mTimeOutTip.setAnimation(AnimationUtils.loadAnimation(
                        this.mActivity, R.anim.tips_entrance));
                this.mTimeOutTip.setVisibility(View.VISIBLE);
                // The Handler is created on the calling UI thread, so the runnable runs there; it
                // checks visibility first because 0 equals View.VISIBLE and the tip may already be
                // gone.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (TestCaseDetailFragment.this.mTimeOutTip.getVisibility() == 0) {
                            TestCaseDetailFragment.this.mTimeOutTip
                                    .setAnimation(AnimationUtils.loadAnimation(
                                            TestCaseDetailFragment.this.mActivity,
                                            R.anim.tips_exit));
                            TestCaseDetailFragment.this.mTimeOutTip.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
                // Also binds the case into mUser and publishes it before posting the ongoing
                // notification.
                showNotification(this.mTestCase);
                // With download type 0 the float service, the feedback record, the log baseline,
                // the report and the app launch are all skipped; only the execute status below is
                // set.
                if (this.mTask.getPkgDownloadType() != 0) {
                    Intent start_intent = new Intent(this.mActivity, TestFloatService.class);
                    Bundle start_bundle = new Bundle();
                    start_bundle.putSerializable("user", this.mUser);
                    start_bundle.putSerializable("case", this.mTestCase);
                    start_intent.putExtras(start_bundle);
                    this.mActivity.startService(start_intent);
                    TestFloatWindowManager.setEnable(this.mActivity, true);
                    Log.d(TAG, "start to update device case info");
                    // Appends a record of this user's uin and case id to the application's
                    // per-device feedback list and stores the list back.
                    ArrayList<TestCaseFeedback> casesFeedback = ((TestApplication)
                            this.mActivity.getApplication()).getCasesFeedback();
                    TestCaseFeedback feedback = new TestCaseFeedback();
                    feedback.setUin(this.mUser.getUin());
                    feedback.setCaseId(this.mUser.getTestCase().getId());
                    casesFeedback.add(feedback);
                    ((TestApplication) this.mActivity.getApplication())
                            .setCasesFeedback(casesFeedback);
                    if (casesFeedback != null) {
                        Log.d(TAG, "device case info:" + casesFeedback.toString());
                    }
                    _setLogSizeMap(execTime);
                    MtaReportUtil.reportTaskStatic(this.mActivity,
                            this.mTask.getId(), this.mTask.getActId());
                    // A null or empty scheme falls back to opening the task's package by name;
                    // otherwise the scheme URI launches the app.
                    if (this.mTestCase.getScheme() == null
                            || "".equals(this.mTestCase.getScheme())) {
                        Log.d(TAG, "start app by package name");
                        DeviceUtil.openPackage(this.mActivity.getBaseContext(),
                                this.mTask.getPackageName());
                    } else {
                        Log.d(TAG, "start app by scheme");
                        DeviceUtil.startAppByScheme(this.mActivity.getBaseContext(),
                                this.mTestCase.getScheme());
                    }
                }
                // Execute status 1 is what showPlayBtn checks to swap the start group for the
                // report group.
                this.mTestCase.setExecuteStatus(1);
                this.mUser.bindCase(this.mTestCase);
                if (this.mUser != null) {
                    ((TestApplication) this.mActivity.getApplication()).setUser(this.mUser);
                }
                showPlayBtn();
                // Sub-type 100 tasks get an extra guide image overlay.
                if (this.mTask.getSubType() == 100) {
                    addGuideImage(R.id.guide_Img, R.drawable.crowd_guide);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "start task error: ", e);
        }
        if (this.mDialog != null && this.mDialog.isShowing()) {
            closeProgress(true);
        }
    }

    /**
     * Looks up the product config for the task's package name and version, stores the map
     * LogUtil.getLogSize returns for its two log paths (passing startRunTime for both time
     * arguments) on the case, then rebinds and publishes the user.
     */
    public void _setLogSizeMap(long startRunTime) {
        if (mTask != null) {
            Log.d(TAG, "get product config from config map, product: " + mTask.getPackageName()
                    + ", version: " + mTask.getVersion());
        }
        AppConfig config = ((TestApplication) mActivity.getApplication())
                .getProductConfig(mTask.getPackageName(), mTask.getVersion());
        Log.d(TAG, "product config: " + config.toString());
        HashMap<String, Long> logSizeMap = LogUtil.getLogSize(config.getLogPath(),
                config.getInstLogPath(), startRunTime, startRunTime, null);
        mTestCase.setLogSizeMap(logSizeMap);
        mUser.bindCase(mTestCase);
        if (mUser != null) {
            ((TestApplication) mActivity.getApplication()).setUser(mUser);
        }
    }

    /**
     * Records the start time and resets the end time to 0, then rebinds the case into the user and
     * publishes it to the application.
     */
    public void _setStartTunTime(long time) {
        Log.d(TAG, "case stat time: " + time);
        mTestCase.setStartRunTime(time);
        mTestCase.setEndRunTime(0);
        mUser.bindCase(mTestCase);
        if (mUser != null) {
            ((TestApplication) mActivity.getApplication()).setUser(mUser);
        }
    }

    /**
     * Same decision as SyncCrowdTaskStart, but it runs synchronously on the calling thread and
     * shows no progress dialog.
     */
    public void crowdTaskExecute() {
        TaskUtil.resetTaskStatus(this.mActivity, this.mUser, this.mTask);
        Log.d(TAG, "task status: " + this.mTask.getStatus());
        if (this.mTask.getStatus() == 0) {
            if (this.mActivity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(this.mActivity).setTitle("提示").setMessage(
                    "请先下载并安装测试程序，再进行测试").setPositiveButton("下载",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TestCaseDetailFragment.this.mNeedCheckPkgVersion = true;
                        new DownloadPackage(TestCaseDetailFragment.this.mActivity,
                                TestCaseDetailFragment.this.mUser,
                                TestCaseDetailFragment.this.mTask).execute();
                        }
                    }).setNegativeButton("取消", null).create().show();
            return;
        }
        _testExecute();
    }

    /**
     * isQuesFeedback is 1 from the question dialog and 0 from the submit button. The start time is
     * stamped here when the feedback is a question or when the download type is 0, because
     * _testExecute never ran in those cases.
     */
    public void fillinFeedback(int isQuesFeedback) {
        Log.d(TAG, "start to feedback");
        if (isQuesFeedback == 1 || this.mTask.getPkgDownloadType() == 0) {
            _setStartTunTime(System.currentTimeMillis());
        }
        Intent feedback_intent = new Intent(this.mActivity, TestCaseFeedbackActivity.class);
        // Example: execute type 1 with isQuesFeedback 0 opens the collect activity; execute type 1
        // with isQuesFeedback 1, or any other execute type, opens the feedback activity.
        if (this.mTask.getExecuteType() == 1 && isQuesFeedback == 0) {
            feedback_intent = new Intent(this.mActivity, TestCaseCollectActivity.class);
        }
        Bundle feedback_bundle = new Bundle();
        feedback_bundle.putSerializable("user", this.mUser);
        feedback_bundle.putInt("isQuesFeedback", isQuesFeedback);
        feedback_intent.putExtras(feedback_bundle);
        startActivity(feedback_intent);
    }

    /**
     * Asks whether the description was unclear; only the positive button goes on to question
     * feedback through fillinFeedback(1).
     */
    public void feedbackCaseQuestion() {
        Log.d(TAG, "feedback case question");
        new AlertDialog.Builder(this.mActivity).setTitle("任务描述不清晰").setMessage(
                "任务描述不清晰，不清楚如何执行？如果任务描述不清晰，点击\"是\"提交反馈!")
                .setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fillinFeedback(1);
                    }
                }).setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Any view id not matched below falls back to ordinary feedback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                Log.d(TAG, "crowd task start");
                new SyncCrowdTaskStart(this).execute();
                return;
            case R.id.btn_submit:
                Log.d(TAG, "test submit, start feedback");
                fillinFeedback(0);
                return;
            case R.id.img_case_question:
                Log.d(TAG, "task question start");
                feedbackCaseQuestion();
                return;
            default:
                Log.d(TAG, "start feedback");
                fillinFeedback(0);
                return;
        }
    }

    /**
     * Creates the dialog lazily once and reuses it on later calls; closeProgress decides whether
     * it is hidden or dismissed.
     */
    public void showProgress() {
        Log.d(TAG, "Show Progress");
        if (this.mDialog == null) {
            this.mDialog = new ProgressDialog.Builder(mActivity).create();
        }
        this.mDialog.show();
    }

    /**
     * Refreshes the start/report groups on every resume. After a download it re-reads the task
     * status here on the main thread and, if it is no longer 0, offers to start the run.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume, need check pacakge version: " + mNeedCheckPkgVersion);
        showPlayBtn();
        if (this.mNeedCheckPkgVersion) {
            this.mNeedCheckPkgVersion = false;
            TaskUtil.resetTaskStatus(this.mActivity, this.mUser, this.mTask);
            if (this.mTask.getStatus() != 0) {
                new AlertDialog.Builder(this.mActivity).setTitle("提示").setMessage(
                        "检测到被测包已安装，是否开始执行?").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            TestCaseDetailFragment.this._testExecute();
                        }
                    }).setNegativeButton("取消", null).create().show();
            }
        }
    }

    /**
     * The parameter shadows the field; the case passed in is the one bound and named in the
     * notification. The fixed id 0 means each new start replaces the earlier notification, and
     * ongoing makes it non-dismissable; tapping it opens this app's launch intent.
     */
    public void showNotification(TestCase mTestCase) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this.mActivity);
        this.mUser.bindCase(mTestCase);
        if (this.mUser != null) {
            ((TestApplication) this.mActivity.getApplication()).setUser(this.mUser);
        }
        Intent start = DeviceUtil.getAppOpenIntentByPackageName(this.mActivity,
                this.mActivity
                        .getApplicationContext().getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(this.mActivity, 0, start, 0);
        notification.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.app_icon)
                .setTicker(mTestCase.getName() + " 执行中").setOngoing(true).setContentTitle(
                mTestCase.getName() + " 执行中").setContentText("点击返回任务").setContentIntent(
                contentIntent);
        NotificationManager manager = (NotificationManager) this.mActivity.getSystemService(
                Service.NOTIFICATION_SERVICE);
        manager.notify(0, notification.build());
    }

    /**
     * Reloads the user from preferences on every call and replaces mUser and mTestCase with it. A
     * stored user with no case returns early without touching either group.
     */
    public void showPlayBtn() {
        TestUser storedUser = (TestUser) new SharedPreferencesUtils(this.mActivity, "zb")
                .getObject("mUser", null);
        if (storedUser.getTestCase() == null) {
            return;
        }
        this.mUser = storedUser;
        this.mTestCase = this.mUser.getTestCase();
        // Example: execute status 1 with download type 2 shows the report group; status 0 with
        // download type 0 also shows it, since those tasks have no start step.
        if (this.mTestCase.getExecuteStatus() == 1
                || this.mTask.getPkgDownloadType() == 0) {
            this.mStartGroup.setVisibility(View.GONE);
            this.mReportGroup.setVisibility(View.VISIBLE);
            return;
        }
        this.mStartGroup.setVisibility(View.VISIBLE);
        this.mReportGroup.setVisibility(View.GONE);
    }

    /**
     * Fetches the case list for the user and binds the first entry; progress is shown before the
     * fetch and closed after it.
     */
    static class GetCasesFromServer extends AsyncTask<Void, Void, Boolean> {
        final TestCaseDetailFragment fragment;

        GetCasesFromServer(TestCaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "GetCasesFromServer start");
            boolean result = false;
            try {
                if (isCancelled()) {
                    return false;
                }
                List<TestCase> testCases = new ArrayList<TestCase>();
                TaskPassInfo info = new TaskPassInfo();
                CaseHttpRequest.getCaseFromRemote(this.fragment.mUser, testCases, info, 0);
                // An empty list throws here; like any other exception it is caught below, clearing
                // mTestCase and returning false.
                this.fragment.mTestCase = testCases.get(0);
                this.fragment.mUser.bindCase(this.fragment.mTestCase);
                if (this.fragment.mUser != null) {
                    ((TestApplication) this.fragment.mActivity.getApplication())
                            .setUser(this.fragment.mUser);
                }
                result = true;
            } catch (Exception e) {
                Log.d(TAG, "get case remote exception" + e.toString());
                this.fragment.mTestCase = null;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            this.fragment.showProgress();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (this.fragment.mDialog != null && this.fragment.mDialog.isShowing()) {
                this.fragment.closeProgress(true);
            }
            // On failure nothing is filled in and the views keep their inflated defaults.
            if (result) {
                Log.d(TAG, "get case form remote success");
                this.fragment.updateUI();
                return;
            }
            Log.d(TAG, "get case remote exception");
        }
    }

    /**
     * Fills every view from mTestCase and mTask; it is called after the initial load or fetch, and
     * mTestCase must be non-null.
     */
    public void updateUI() {
        this.mTimeOutTip.setVisibility(View.GONE);
        this.mCaseTitle.setText(mTestCase.getName());
        Log.d(TAG, "test case:" + mTestCase.toString());
        if (mTestCase.getNotice() == null || "".equals(mTestCase.getNotice())) {
            mNoticeGroup.setVisibility(View.GONE);
        } else {
            mNoticeGroup.setVisibility(View.VISIBLE);
            CharSequence htmlString = Html.fromHtml(mTestCase.getNotice()
                    .replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
            SpannableStringBuilder str = new SpannableStringBuilder(htmlString);
            // Each URLSpan is swapped for an OnUrlClickSpan over the same range and flags, so link
            // taps go through the app's own handler with the user; LinkMovementMethod below is
            // what lets the TextView deliver those taps.
            for (URLSpan span : str.getSpans(0, htmlString.length(),
                    URLSpan.class)) {
                int start = str.getSpanStart(span);
                int end = str.getSpanEnd(span);
                int flags = str.getSpanFlags(span);
                String url = span.getURL();
                Log.d(TAG, "link url: " + url);
                str.setSpan(new OnUrlClickSpan(this.mActivity, url,
                        this.mUser), start, end, flags);
                str.removeSpan(span);
            }
            this.mCaseNotice.setLinksClickable(true);
            this.mCaseNotice.setMovementMethod(LinkMovementMethod.getInstance());
            this.mCaseNotice.setText(str);
        }
        if (mTestCase.getStep() == null || "".equals(mTestCase.getStep())) {
            mCaseStepGroup.setVisibility(View.GONE);
        } else {
            mCaseStepGroup.setVisibility(View.VISIBLE);
            // Same newline conversion and link replacement as the notice, applied to the step
            // text.
            CharSequence htmlStep = Html.fromHtml(mTestCase.getStep()
                    .replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
            SpannableStringBuilder strStep = new SpannableStringBuilder(htmlStep);
            for (URLSpan span : strStep.getSpans(0, htmlStep.length(),
                    URLSpan.class)) {
                int start = strStep.getSpanStart(span);
                int end = strStep.getSpanEnd(span);
                int flags = strStep.getSpanFlags(span);
                String url = span.getURL();
                Log.d(TAG, "link url: " + url);
                strStep.setSpan(new OnUrlClickSpan(this.mActivity, url,
                        this.mUser), start, end, flags);
                strStep.removeSpan(span);
            }
            this.mCaseStep.setLinksClickable(true);
            this.mCaseStep.setMovementMethod(LinkMovementMethod.getInstance());
            this.mCaseStep.setText(strStep);
        }
        if (mTestCase.getExpectResult() == null || "".equals(mTestCase.getExpectResult())) {
            mCaseResultGroup.setVisibility(View.GONE);
        } else {
            mCaseResultGroup.setVisibility(View.VISIBLE);
            // Same treatment again for the expected result text.
            CharSequence htmlExpectResult = Html.fromHtml(mTestCase.getExpectResult()
                    .replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
            SpannableStringBuilder strExpectResult = new SpannableStringBuilder(htmlExpectResult);
            for (URLSpan span : strExpectResult.getSpans(0,
                    htmlExpectResult.length(), URLSpan.class)) {
                int start = strExpectResult.getSpanStart(span);
                int end = strExpectResult.getSpanEnd(span);
                int flags = strExpectResult.getSpanFlags(span);
                String url = span.getURL();
                Log.d(TAG, "link url: " + url);
                strExpectResult.setSpan(new OnUrlClickSpan(
                        this.mActivity, url, this.mUser), start, end, flags);
                strExpectResult.removeSpan(span);
            }
            this.mCaseExcept.setLinksClickable(true);
            this.mCaseExcept.setMovementMethod(LinkMovementMethod.getInstance());
            this.mCaseExcept.setText(strExpectResult);
        }
        // Cleared first so a repeated updateUI does not duplicate images.
        mImagesGroup.removeAllViews();
        final String detailImgs = mTestCase.getDetailImgs();
        // Split on ";" keeps empty entries: "a.png;;b.png" gives three items, the empty one is
        // skipped, and b.png keeps index 2.
        List<String> imgDetailList = Arrays.asList(detailImgs.trim().split(";"));
        if (imgDetailList != null && imgDetailList.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < imgDetailList.size(); i++) {
                String imgUrl = (String) imgDetailList.get(i);
                if (!"".equals(imgUrl)) {
                    LinearLayout v = (LinearLayout) View.inflate(this.mActivity,
                            R.layout.case_detail_image_view, null);
                    final ImageView img = (ImageView) v.findViewById(R.id.case_detail_img);
                    // The 20-pixel left margin depends on the raw index, so any item after
                    // position 0 gets it, even when earlier items were empty.
                    if (i > 0) {
                        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(img
                                .getLayoutParams());
                        mlp.setMargins(20, 0, 0, 0);
                        img.setLayoutParams(new LinearLayout.LayoutParams(mlp));
                    }
                    mOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.defaultimg)
                            .showImageForEmptyUri(R.drawable.defaultimg)
                            .showImageOnFail(R.drawable.defaultimg)
                            .resetViewBeforeLoading(true).cacheInMemory(true)
                            .cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
                    final int imgIndex = i;
                    // The click handler is attached only in onLoadingComplete, so an image that
                    // fails to load shows the default drawable and does not respond to taps.
                    ImageLoader.getInstance().displayImage(imgUrl, img, mOptions,
                            new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            try {
                                img.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if (v.equals(img)) {
                                            Intent showImgIntent = new Intent(
                                                    TestCaseDetailFragment.this.mActivity,
                                                    ImagePagerActivity.class);
                                            Bundle imgBundle = new Bundle();
                                            // The pager receives the whole raw string and this
                                            // item's raw split index, matching the same split
                                            // positions.
                                            imgBundle.putString("imgList", detailImgs);
                                            imgBundle.putInt("imgIndex", imgIndex);
                                            showImgIntent.putExtras(imgBundle);
                                            startActivity(showImgIntent);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.d(TAG, "onLoadingComplete exception: " + e);
                            }
                        }
                    });
                    mImagesGroup.addView(v);
                    flag = true;
                }
            }
            // The image area is shown only if at least one non-empty URL produced a view.
            if (flag) {
                mDetailImgLayout.setVisibility(View.VISIBLE);
            } else {
                mDetailImgLayout.setVisibility(View.GONE);
            }
        }
        mResultStatus.setVisibility(View.VISIBLE);
        // Report statuses 30, 20 and 10 each pick a drawable; any other value hides the status
        // icon.
        if (mTestCase.getReportStatus() == 30) {
            mResultStatus.setImageResource(R.drawable.rectangle_tongguo);
        } else if (mTestCase.getReportStatus() == 20) {
            mResultStatus.setImageResource(R.drawable.rectangle_wutongguo);
        } else if (mTestCase.getReportStatus() == 10) {
            mResultStatus.setImageResource(R.drawable.rectangle_icon);
        } else {
            mResultStatus.setVisibility(View.GONE);
        }
        // Tapping the status icon shows a fixed execution guide dialog.
        mResultStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "task guide on click!");
                new AlertDialog.Builder(mActivity).setTitle("任务执行攻略").setMessage(
                        "1.请先来到步骤1的入口，再点击【开始执行】，审核范围更准确，更易通过；\n2.执行过程中多做各种路径的探索，发现更多问题，积分大大滴有~").setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        // The same three report statuses switch the play label to the already-executed text; any
        // other status shows the start text.
        if (mTestCase.getReportStatus() == 30 || mTestCase.getReportStatus() == 10
                || mTestCase.getReportStatus() == 20) {
            mBtnPlay.setText("已执行");
        } else {
            mBtnPlay.setText("开始执行");
        }
        // Type 2 cases relabel the submit button and step heading and always hide the expected
        // result; other types show it again only when the text is non-empty.
        if (this.mTestCase.getType() == 2) {
            this.mBtnSubmit.setText("完成学习");
            this.mTestmCaseStepText.setText("课程介绍");
            this.mCaseResultGroup.setVisibility(View.GONE);
        } else {
            this.mBtnSubmit.setText("提交反馈");
            this.mTestmCaseStepText.setText("执行步骤");
            if (mTestCase.getExpectResult() != null && !"".equals(mTestCase.getExpectResult())) {
                this.mCaseResultGroup.setVisibility(View.VISIBLE);
            }
        }
        // Task status 2 hides the play controls and question icon. Otherwise it forces the start
        // group visible, which showPlayBtn may later override in onDoCreateView and onResume.
        if (this.mTask.getStatus() == 2) {
            this.mBtnPlay.setVisibility(View.GONE);
            this.mPlayLayout.setVisibility(View.GONE);
            this.mCaseQuestion.setVisibility(View.GONE);
        } else {
            this.mBtnPlay.setVisibility(View.VISIBLE);
            this.mPlayLayout.setVisibility(View.VISIBLE);
            this.mCaseQuestion.setVisibility(View.VISIBLE);
            this.mStartGroup.setVisibility(View.VISIBLE);
            this.mReportGroup.setVisibility(View.GONE);
        }
        if (this.mTask.getSubType() == 100) {
            addGuideImage(R.id.guide_Img, R.drawable.pannel_guide);
        }
    }
}
