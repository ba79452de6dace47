/*
 * Shows the detail screen for the task bound to the stored user, decides which of the draw and
 * sign-up buttons to offer, and loads case and guild statistics in the background. onCreate reads
 * the user from the "zb" preferences and fills the header views from its task. It then starts
 * SyncGetCases, which on success chains SyncGetGuildCaseStatics to build the list adapter; for a
 * drawn classify 1 task it also starts SyncGetGuildTaskStatics for the summary counters. Button
 * clicks run SyncSignup or SyncTaskReceive, which post to the server, set refresh flags in the
 * preferences, broadcast mAction and hand the updated user to the application. Every background
 * task shares one lazily created progress dialog, showing it in onPreExecute and dismissing it in
 * onPostExecute.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.adapters.TestDisDetailAdapter;
import com.tencent.zb.models.guild.GuildCaseStatics;
import com.tencent.zb.models.guild.GuildTaskStatics;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressions cover the R.color ids used for button backgrounds and the HashMap keyed by
 * case id.
 */
@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class TestDisDetailActivity extends BaseActivity
{
    // Broadcast action sent after a successful sign-up or guild task draw so that listeners can
    // reload; the intent carries no extras.
    public static final String mAction = "com.tencent.zb.redbroadcast.action";    
    private static final String TAG = "TestDisDetailActivity";
    Button mDrawtaskBtn;
    Button mSignupBtn;
    Activity mActivity;
    // Handed to CaseHttpRequest by SyncGetCases and later given to the adapter as its case data;
    // onDestroy sets it to null, and SyncGetCases checks for that before chaining the guild case
    // fetch.
    List mCases = new ArrayList();

    // Restored from preferences in onCreate; the inner sign-up and draw tasks read this field,
    // since they have no user of their own.
    TestUser mUser;
    // The user's bound task as read in onCreate; the sign-up and draw tasks receive this same
    // object and change it on success.
    TestTask mTask;
    TestDisDetailAdapter mAdapter;
    private SwipeBackLayout mSwipeBackLayout;

    TextView mCaseCnt;
    TextView mFinishCaseCnt;
    TextView mFeedbackNum;
    TextView mNotProcessNum;
    private ImageButton mBack;
    
    ListView mListView;
    // Preferences file "zb": supplies timeDiff in onCreate and receives the refresh flags written
    // after a sign-up or draw.
    SharedPreferences mShared;

    private TextView mDetailTitle, mDetailIntegral, mDetailExperience, mDetailLeftTime,
                     mDetailPerson, mDetailGuildCntDrawed;
    private LinearLayout mGuildStatics;
    // One dialog reused by all background tasks; created by the first showProgress call and
    // cleared in onDestroy.
    private ProgressDialog mLoadingDialog;
    
    // Null until getTaskStaticsFromRemote gets a zero result; SyncGetGuildTaskStatics fills the
    // counters only when it is set.
    GuildTaskStatics mGuildTaskStatics;
    
    private ArrayList mGuildCaseStaticsList;
    // Maps case id to GuildCaseStatics and is passed to the adapter; it is only assigned in
    // getGuildCaseStaticsListFromRemote, so it stays null when the task is not drawn and the fetch
    // is skipped.
    Map mGuildCaseStaticsMap;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity itself, used as the context for the inner tasks, dialogs and TaskUtil
        // calls.
        this.mActivity      = this;
        this.mShared       = mActivity.getSharedPreferences("zb", 0);

        // timeDiff is an offset in seconds added to device time: with device time 1000 s and
        // timeDiff 30, currTime is 1030. currTime is only logged; the left-time text is computed
        // from timeDiff itself. A missing key gives 0.
        long timeDiff = mShared.getLong("timeDiff", 0);
        long currTime = System.currentTimeMillis() / 1000 + timeDiff;
        Log.d(TAG, "Get timeDiff: " + timeDiff);
        Log.d(TAG, "Get currtime: " + currTime);
        setContentView(R.layout.test_dis_detail);
        // The dialog is shown before any request starts; the tasks started below reuse it and
        // close it when they finish.
        showProgress();

        // Precondition: a TestUser with a bound task must be stored under "mUser". With no stored
        // object the null default is returned, and the getTestTask call on it makes onCreate
        // throw.
        SharedPreferencesUtils util = new SharedPreferencesUtils(mActivity, "zb");
        this.mUser  = (TestUser)util.getObject("mUser", null);
        this.mTask = this.mUser.getTestTask();

        mDetailTitle = (TextView)findViewById(R.id.tv_detail_title);
        mDetailTitle.setText(mTask.getName());
        mDetailIntegral = (TextView)findViewById(R.id.tv_detail_integral);
        mDetailIntegral.setText(String.valueOf(mTask.getIntegral()));
        mDetailExperience = (TextView)findViewById(R.id.tv_detail_experience);
        mDetailExperience.setText(String.valueOf(mTask.getIntegral()));
        mDetailLeftTime = (TextView)findViewById(R.id.tv_detail_leftTime);
        mDetailLeftTime.setText(mTask.getLeftTimeDisplay(timeDiff));
        mDetailPerson = (TextView)findViewById(R.id.tv_detail_person);
        // A sign-up limit of -1 means no cap, so only the sign-up count is shown. Any other value
        // appends the cap; for example, 5 sign-ups with a limit of 20 shows both numbers.
        if (mTask.getSignUpMax() != -1)
            mDetailPerson.setText(String.valueOf(mTask.getSignUserNum() + "人报名(限"
                    + mTask.getSignUpMax() + "人)"));
        else
            mDetailPerson.setText(String.valueOf((mTask.getSignUserNum()) + "人报名"));
        mDetailGuildCntDrawed = (TextView)findViewById(R.id.tv_detail_guild_cnt);
        mDetailGuildCntDrawed.setText(String.valueOf(mTask.getGuildTaskDrawCnt()) + "个公会领取");
        // Classify 1 tasks show how many guilds drew them in place of the personal sign-up count;
        // exactly one of the two views is visible.
        if (mTask.getClassify() == 1)
        {
            mDetailGuildCntDrawed.setVisibility(View.VISIBLE);
            mDetailPerson.setVisibility(View.GONE);
        }
        else
        {
            mDetailGuildCntDrawed.setVisibility(View.GONE);
            mDetailPerson.setVisibility(View.VISIBLE);
        }
        
        this.mDrawtaskBtn   = (Button)findViewById(R.id.btn_task_receive);
        this.mSignupBtn     = (Button)findViewById(R.id.btn_task_signup);

        Log.d(TAG, "mtask:" + mTask.toString());

        // Posts the guild draw request; on success SyncTaskReceive hides this button and shows the
        // sign-up button.
        mDrawtaskBtn.setOnClickListener(
                new Button.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        SyncTaskReceive syncReceive = new SyncTaskReceive(TestDisDetailActivity.this, 
                                mTask);
                        syncReceive.execute();
                    }
                });

        // Sign-up status decides the button. Status 1 opens the task through
        // TaskUtil.gotoTaskDetail, with a label that depends on whether the task type is 2.
        // Statuses 2 and 3 show fixed labels on a gray, disabled button. Any other value offers
        // sign-up.
        if (this.mTask.getSignupStatus() == 1)
        {
            if (this.mTask.getType() == 2)
                mSignupBtn.setText("已报名, 开始填写");
            else
                mSignupBtn.setText("已报名, 开始测试");

            this.mSignupBtn.setEnabled(true);
            this.mSignupBtn.setOnClickListener(
                    new Button.OnClickListener()
                    {
                        public void onClick(View v) {
                            TaskUtil.gotoTaskDetail(mActivity, mUser, mTask);
                        }

                    });
        }
        else if (this.mTask.getSignupStatus() == 2)
        {

            mSignupBtn.setText("取消报名审核中");
            mSignupBtn.setBackgroundResource(R.color.gray);
            mSignupBtn.setEnabled(false);
        } 
        else if (this.mTask.getSignupStatus() == 3)
        {
            mSignupBtn.setText("已取消报名");
            mSignupBtn.setBackgroundResource(R.color.gray);
            mSignupBtn.setEnabled(false);
        } 
        else
        {
            mSignupBtn.setText("开始报名");

            this.mSignupBtn.setOnClickListener(
                    new Button.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            SyncSignup syncSignup = new SyncSignup(TestDisDetailActivity.this, mTask);
                            syncSignup.execute();
                            // The running sign-up task is passed to taskSetTimeout with 1 * 60 *
                            // 1000 = 60,000 ms right after execute starts it.
                            taskSetTimeout(mActivity, syncSignup, 1 * 60 * 1000);
                        }
                    });
        }

        // Guild leaders may draw the task; members only see sign-up once it was drawn
        if (mUser.getGuildIdentity() == 1)
        {
            if (mTask.getIsDrawed() == 0)
            {
                mDrawtaskBtn.setVisibility(View.VISIBLE);
                mSignupBtn.setVisibility(View.GONE);
            }
            else
            {
                mDrawtaskBtn.setVisibility(View.GONE);
                mSignupBtn.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mTask.getIsDrawed() == 0)
            {
                mDrawtaskBtn.setVisibility(View.GONE);
                mSignupBtn.setVisibility(View.GONE);
            }
            else
            {
                mDrawtaskBtn.setVisibility(View.GONE);
                mSignupBtn.setVisibility(View.VISIBLE);
            }
        }

        // Expiry is checked after the role rules, so it overrides them: an expired task shows
        // neither button, whatever the user's role or draw state.
        if (TaskUtil.isTaskExpried(this.mTask))
        {
            mDrawtaskBtn.setVisibility(View.GONE);
            mSignupBtn.setVisibility(View.GONE);
        }

        mBack = (ImageButton)findViewById(R.id.btn_back);
        mBack.setOnClickListener(
                new Button.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        TestDisDetailActivity.this.onBackPressed();
                    }
                });

        mGuildStatics   = (LinearLayout) findViewById(R.id.id_guild_statics);
        mCaseCnt        = (TextView) findViewById(R.id.id_guild_statics_case_cnt);
        mFinishCaseCnt  = (TextView) findViewById(R.id.id_guild_statics_finish_case_cnt);
        mFeedbackNum    = (TextView) findViewById(R.id.id_guild_statics_feedback_total);
        mNotProcessNum  = (TextView) findViewById(R.id.id_guild_statics_feedback_notProcess);
        // The guild summary counters apply only to a classify 1 task that has been drawn;
        // SyncGetGuildTaskStatics fills them in later, and this code sets no text on them until
        // then.
        if (this.mTask.getClassify() == 1 &&
                this.mTask.getIsDrawed() == 1)
        {
            mGuildStatics.setVisibility(View.VISIBLE);
            new SyncGetGuildTaskStatics(this).execute();
        }
        else
            mGuildStatics.setVisibility(View.GONE);

        // Enables swiping back to the previous screen through the SwipeBackLayout obtained from
        // the base activity.
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEnableGesture(true);
        mSwipeBackLayout.setEdgeSize(250);
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        // The case load is started last, after every view is bound, because its completion chain
        // builds the list adapter; it gets the same 60,000 ms timeout as sign-up.
        SyncGetCases syncGetCases = new SyncGetCases(this, this.mUser, this.mTask);
        syncGetCases.execute();
        taskSetTimeout(mActivity, syncGetCases, 1 * 60 * 1000);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing mCases makes a SyncGetCases that finishes after destruction skip starting the
        // guild case fetch; closeProgress(true) dismisses the dialog rather than hiding it.
        mCases = null;
        closeProgress(true);
        mLoadingDialog = null;
        mAdapter = null;
        mListView = null;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public void showProgress()
    {
        // Lazy creation means every caller shares one dialog, so overlapping tasks show and close
        // the same instance, and the first task to finish dismisses it for all of them.
        if (mLoadingDialog == null)
            mLoadingDialog = new ProgressDialog.Builder(this)
                .create();

        mLoadingDialog.show();
    }

    // Null means no dialog was ever created, so there is nothing to close. succ false hides a
    // showing dialog and keeps it for reuse; every other case dismisses it, including succ false
    // with the dialog already hidden.
    public void closeProgress(boolean succ)
    {
        if (mLoadingDialog == null)
            return;

        if (!succ && mLoadingDialog.isShowing())
            mLoadingDialog.hide(); 
        else
            mLoadingDialog.dismiss();
    }

    // Signs the user up for the task on a background thread, then updates the task, the stored
    // user and the sign-up button on the UI thread.
    class SyncSignup extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Created from onCreate with the activity's mTask, so changes made here also show through
         * the activity's field.
         */
        TestTask mTask;
        final TestDisDetailActivity mParent; 
        /**
         * Server message kept for the failure dialog; it stays empty if the request throws before
         * msg is read.
         */
        String signupMsg = "";
        
        public SyncSignup(TestDisDetailActivity mActivity, TestTask task)
        {
            super();
            this.mParent = mActivity; 
            this.mTask = task;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            mParent.showProgress();
        }
        protected Boolean doInBackground(Void[] params)
        {
            Log.d(TAG, "SyncSignup start");

            try
            {
                // Uses the activity's mUser. A null reply skips the log but then fails at getInt;
                // the exception is caught below and the task returns false.
                JSONObject objSignup = TaskHttpRequest.signupTaskFromRemote(mUser, mTask.getId());
                if (objSignup != null)
                {
                    Log.d(TAG, "signup result:" + objSignup.toString());
                }
                // msg is read before the result check, so the failure dialog can show the server's
                // reason when the result is nonzero.
                int result = objSignup.getInt("result");
                signupMsg = objSignup.getString("msg");
                Log.d(TAG, "SyncSignup result:" + result);
                if (result != 0)
                {
                    return false;
                }

                // Only a zero result reaches here. A missing caseCnt or reportCaseCnt throws
                // JSONException, which is caught below, and the task then returns false.
                int caseCount = objSignup.getInt("caseCnt");
                int reportCnt = objSignup.getInt("reportCaseCnt");

                mTask.setCaseCnt(caseCount);
                mTask.setReportCaseCount(reportCnt);
                Log.d(TAG, "update task case count, case count: " + caseCount + ", report case count : " + reportCnt +
                        ", task status:");

                return true;
            }
            catch (Exception localException)
            {
                Log.e(TAG, "SyncSignup response is unknow", localException);
            }

            return false;

        }//end doInBackground


        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);

            if (success)
            {
                // Listeners are notified and three refresh flags are set so that other task lists
                // reload; apply writes the flags asynchronously.
                Intent intent = new Intent(TestDisDetailActivity.mAction);
                sendBroadcast(intent);  
                SharedPreferences.Editor editor = mShared.edit();
                editor.putBoolean("myTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.putBoolean("receivedTaskNeedFresh", true);
                editor.apply();
                
                // Local state is updated without another request: the sign-up count goes up by one
                // and the status becomes 1, matching what onCreate shows for a signed-up task. The
                // user is then rebound and handed to the application.
                mTask.setSignUserNum(mTask.getSignUserNum() + 1);
                mTask.setSignupStatus(1);
                mUser.bindTask(mTask);

                if (TestDisDetailActivity.this.mUser != null)
                    ((TestApplication) mActivity.getApplication())
                        .setUser(mUser);

                // The button is relabelled and rewired the same way onCreate does for status 1, so
                // a second tap opens the task instead of signing up again.
                if (mTask.getType() == 2)
                    mSignupBtn.setText("已报名, 开始填写");
                else
                    mSignupBtn.setText("已报名, 开始测试");

                TestDisDetailActivity.this.mSignupBtn.setOnClickListener(
                        new Button.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                Log.d(TAG, "start run task");
                                TaskUtil.gotoTaskDetail(mActivity, mUser,
                                        mTask);
                            }
                        });

                Log.d(TAG, "SyncSignup success");

                // Confirming opens the task straight away; the negative button is given no
                // listener.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
                .setTitle("任务报名")
                .setMessage("报名成功！是否开始测试？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        Log.d(TAG, "task : " + mTask.toString());
                        TaskUtil.gotoTaskDetail(mActivity, mUser, mTask);
                    }
                })
                .setNegativeButton("取消", null);
                dialog.create().show();
            }
            else {
                // The failure dialog shows signupMsg, which is empty when the request threw before
                // msg was read.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("报名失败: " + signupMsg.toString())
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                builder.create().show();
            }
            // Runs on both paths, so the dialog is dismissed whether or not the sign-up succeeded.
            mParent.closeProgress(true);
        }
    }

    // Loads the task's cases for the activity and, on success, starts the guild case statistics
    // task that builds the list.
    class SyncGetCases extends AsyncTask<Void, Void, Boolean>
    {
        TestUser mUser;
        TestTask mTask;

        final TestDisDetailActivity mParent; 
        public SyncGetCases(TestDisDetailActivity mActivity, TestUser users, TestTask task)
        {
            super();
            this.mParent = mActivity;
            this.mUser = users;
            this.mTask = task;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            mParent.showProgress();
        }

        @Override
        protected Boolean doInBackground(Void[] params)
        {
            Log.d(TAG, "SyncGetCases start");
            try
            {
                // The request gets the activity's user and mCases list together with the task
                // passed to the constructor. Any exception makes the task return false, and then
                // no adapter is built.
                CaseHttpRequest.getTaskCaseFromRemote(mParent.mUser, mTask, mParent.mCases);
                return true;
            }
            catch (Exception e)
            {
                Log.e(TAG, "SyncGetCases exception", e);
            }
            return false;
        }

        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            if (success)
            {
                Log.d(TAG, "SyncGetCases done");
                SyncGetGuildCaseStatics getGuildCaseStatics = 
                        new SyncGetGuildCaseStatics(mParent);
                // A null mCases means onDestroy already ran, so the follow-up task is created but
                // not started. The one-argument constructor takes the draw state from the
                // activity's task.
                if (mParent.mCases != null)
                    getGuildCaseStatics.execute();
            }
            else
            {
                Log.e(TAG, "SyncGetCases Exception");
            }

            // Dismisses the shared dialog on both paths. AsyncTask.execute runs the chained task's
            // onPreExecute before returning, so that task's showProgress call comes before this
            // dismiss.
            mParent.closeProgress(true);
        }
    }

    // Fetches per-case guild statistics when the task is drawn, then creates the adapter from
    // mCases and the statistics map and attaches it to the list view.
    class SyncGetGuildCaseStatics extends AsyncTask<Void, Void, Boolean>
    {
        final TestDisDetailActivity mParent;
        /**
         * Decides whether to fetch and is also passed to the adapter; 0 skips the fetch.
         */
        private int isDrawed = 0;
        
        public SyncGetGuildCaseStatics(TestDisDetailActivity activity)
        {
            super();
            mParent = activity;
            isDrawed = mParent.mTask.getIsDrawed();
        }
        /**
         * Lets a caller supply the drawn state instead of reading it from the activity's task.
         */
        public SyncGetGuildCaseStatics(TestDisDetailActivity activity, int isDrawed)
        {
            super();
            mParent = activity;
            this.isDrawed = isDrawed;
        }
        protected void onPreExecute()
        {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            mParent.showProgress();
        }
        
        @Override
        protected Boolean doInBackground(Void[] params)
        {
            Log.d(TAG, "Sync get guild case static list start");

            boolean succes;
            try
            {
                // Not drawn: reports success without any request, so the adapter is built with
                // whatever mGuildCaseStaticsMap holds, which is null if it was never loaded.
                if (isDrawed == 0)
                    return true;
                else
                    succes = mParent.getGuildCaseStaticsListFromRemote();
                
                // A cancelled task returns false even when the fetch worked, so onPostExecute
                // builds no adapter.
                if (isCancelled())
                {
                    Log.d(TAG, "refresh canceled!");
                    return false;
                }
                return succes;
            }
            catch (Exception e)
            {
                // Catches exceptions other than JSONException; getGuildCaseStaticsListFromRemote
                // handles JSONException itself.
                return false;
            }
        }

        protected void onPostExecute(Boolean success) 
        {
            super.onPostExecute(success);
            if (success)
            {
                Log.d(TAG, "Refresh success");
                // A new adapter is made on every success instead of refreshing the old one. The
                // list view is looked up here, so mListView stays null until the first successful
                // run.
                mParent.mAdapter = new TestDisDetailAdapter(
                        (TestDisDetailActivity)mParent.mActivity, mParent.mCases, mParent.mGuildCaseStaticsMap, 
                        isDrawed, mParent.mUser);
                mParent.mListView = (ListView)findViewById(R.id.list_test_dis_detail);
                mParent.mListView.setAdapter(mParent.mAdapter);
                mParent.mAdapter.notifyDataSetChanged();
            }
            mParent.closeProgress(true);        
        }
    }
    
    // Runs on a background thread and fills mGuildCaseStaticsList and mGuildCaseStaticsMap from
    // the server reply. It returns false for a null reply or malformed JSON. A nonzero result
    // still returns true and leaves both collections empty.
    final boolean getGuildCaseStaticsListFromRemote()
    {
        try
        {
            // The task id comes from the user's bound task, which onCreate also stored as mTask.
            JSONObject objTaskCaseStatics = GuildHttpRequest.GetGuildCaseStaticsFromRemote(mUser,
                    mUser.getGuildId(), 1, mUser.getTestTask()
                    .getId(), 1, 1000);
            if (objTaskCaseStatics != null)
            {
                // The collections are replaced, not appended to, on each non-null reply, so a
                // refetch drops earlier entries.
                mGuildCaseStaticsList = new ArrayList();
                mGuildCaseStaticsMap = new HashMap();
                int result = objTaskCaseStatics.getInt("result");
                if (result == 0)
                {
                    int count = objTaskCaseStatics.getInt("count");
                    JSONArray jsonGuildCaseStaticList = objTaskCaseStatics.getJSONArray("data");
                    Log.d(TAG, "get guild case statics from remote, count:" + count);

                    // The loop is driven by the array's length; the count field is only logged.
                    int length = jsonGuildCaseStaticList.length();                    
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject objItem = jsonGuildCaseStaticList.getJSONObject(i);
                        GuildCaseStatics item = new GuildCaseStatics();
                        // Each field falls back to 0, or to an empty name, when it is absent or
                        // JSON null. For {"caseId":7,"name":null} the item gets case id 7, name
                        // "", and zero for every count.
                        item.setTaskId(objItem.has("taskId") && !objItem.isNull("taskId") ? objItem.getInt("taskId") : 0);
                        item.setCaseId(objItem.has("caseId") && !objItem.isNull("caseId") ? objItem.getInt("caseId") : 0);
                        item.setName(objItem.has("name") && !objItem.isNull("name") ? objItem.getString("name") : "");
                        item.setIntegral(objItem.has("integral") && !objItem.isNull("integral") ? objItem.getInt("integral") : 0);
                        item.setExecUinCnt(objItem.has("excUinCnt") && !objItem.isNull("excUinCnt") ? objItem.getInt("excUinCnt") : 0);
                        item.setFinishCaseCnt(objItem.has("finishCaseCnt") && !objItem.isNull("finishCaseCnt") ? objItem.getInt("finishCaseCnt") : 0);
                        item.setNotProcessNum(objItem.has("notProcessNum") && !objItem.isNull("notProcessNum") ? objItem.getInt("notProcessNum") : 0);
                        item.setProcessNum(objItem.has("processNum") && !objItem.isNull("processNum") ? objItem.getInt("processNum") : 0);
                        mGuildCaseStaticsList.add(item);
                        // Keyed by case id. When two items share an id, the list keeps both but
                        // the later one replaces the earlier in the map. Items without caseId
                        // share key 0.
                        mGuildCaseStaticsMap.put(item.getCaseId(), item);
                    }
                }
            }
            else
            {
                Log.d(TAG,"get guild case staticfrom remote is null.");
                return false;
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getGuildCaseStaticsListFromRemote content is unknow", e);
            return false;
        }

        return true;
    }

    // Background fetch of the guild's totals for this task into mGuildTaskStatics, reading only
    // the first element of data. A nonzero result leaves mGuildTaskStatics as it was and still
    // returns true; a null reply or malformed JSON returns false.
    final boolean getTaskStaticsFromRemote()
    {
        try
        {
            JSONObject objTaskStatics = GuildHttpRequest.GetGuildTaskStaticsFromRemote(mUser, mUser.getGuildId(),
                    mTask.getId(), 
                    1, 
                    1, 1);
            if (objTaskStatics != null)
            {
                int result = objTaskStatics.getInt("result");
                if (result == 0)
                {
                    // Created as soon as the result is zero, so an empty data array yields a
                    // freshly constructed object with no setters applied.
                    mGuildTaskStatics = new GuildTaskStatics();
                    int count = objTaskStatics.has("count") && !objTaskStatics.isNull("count") ?
                            objTaskStatics.getInt("count") : 0;
                    JSONArray jsonGuildTaskStaticList = objTaskStatics.getJSONArray("data");
                    Log.d(TAG, "get guild task statics from remote, count:" + count);

                    if (jsonGuildTaskStaticList.length() > 0)
                    {
                        JSONObject objItem = jsonGuildTaskStaticList.getJSONObject(0);
                        mGuildTaskStatics.setTaskId(objItem.has("taskId") && !objItem.isNull("taskId") ? objItem.getInt("taskId") : 0);
                        mGuildTaskStatics.setTaskIcon(objItem.has("taskIcon") && !objItem.isNull("taskIcon") ? objItem.getString("taskIcon") : "");
                        mGuildTaskStatics.setName(objItem.has("name") && !objItem.isNull("name") ? objItem.getString("name") : "");
                        mGuildTaskStatics.setIntegral(objItem.has("integral") && !objItem.isNull("integral") ? objItem.getInt("integral") : 0);
                        // rankLimit defaults to 1, unlike the other numeric fields, which default
                        // to 0.
                        mGuildTaskStatics.setGuildRankLimit(objItem.has("rankLimit") && !objItem.isNull("rankLimit") ? objItem.getInt("rankLimit") : 1);
                        mGuildTaskStatics.setFinishCaseCnt(objItem.has("finishCaseCnt") && !objItem.isNull("finishCaseCnt") ? objItem.getInt("finishCaseCnt") : 0);
                        mGuildTaskStatics.setCaseCnt(objItem.has("caseCnt") && !objItem.isNull("caseCnt") ? objItem.getInt("caseCnt") : 0);
                        mGuildTaskStatics.setProcessNum(objItem.has("processNum") && !objItem.isNull("processNum") ? objItem.getInt("processNum") : 0);
                        mGuildTaskStatics.setNotProcessNum(objItem.has("notProcessNum") && !objItem.isNull("notProcessNum") ? objItem.getInt("notProcessNum") : 0);
                    }
                }
            }
            else
            {
                Log.d(TAG,"get guild task statics from remote is null.");
                return false;
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getTaskStaticsFromRemote content is unknow", e);
            return false;
        }

        return true;
    }
    
    // Loads the guild's task totals in the background and writes them into the four summary text
    // views.
    class SyncGetGuildTaskStatics extends AsyncTask<Void, Void, Boolean>
    {
        final TestDisDetailActivity mParent;
        SyncGetGuildTaskStatics(TestDisDetailActivity activity)
        {
            super();
            mParent = activity;
        }
        protected void onPreExecute()
        {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            mParent.showProgress();
        }
        
        @Override
        protected Boolean doInBackground(Void[] params)
        {
            Log.d(TAG, "Sync get guild task statics list start");

            boolean succes;
            try
            {
                succes = mParent.getTaskStaticsFromRemote();
                
                // Cancellation is checked after the request, so the result is discarded, but
                // mGuildTaskStatics may already have been replaced by then.
                if (isCancelled())
                {
                    Log.d(TAG, "refresh canceled!");
                    return false;
                }
                return succes;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        protected void onPostExecute(Boolean success) 
        {
            super.onPostExecute(success);
            if (success)
            {
                Log.d(TAG, "Refresh success");
                // Null here means no zero result has been received yet, so the counters are left
                // untouched.
                if (mParent.mGuildTaskStatics != null)
                {
                    mParent.mCaseCnt.setText(String.valueOf(mParent.mGuildTaskStatics.getCaseCnt()));
                    mParent.mFinishCaseCnt.setText(String.valueOf(mParent.mGuildTaskStatics.getFinishCaseCnt()));
                    // The feedback total is processed plus not processed: 3 and 4 show 7, and 4 is
                    // also shown on its own as the not-processed count.
                    mParent.mFeedbackNum.setText(String.valueOf(mParent.mGuildTaskStatics.getProcessNum() + 
                            mParent.mGuildTaskStatics.getNotProcessNum()));
                    mParent.mNotProcessNum.setText(String.valueOf(mParent.mGuildTaskStatics.getNotProcessNum()));
                }
            }          
            mParent.closeProgress(true);
        }
    }

    // Draws a guild task for the user on a background thread; on success it swaps the draw button
    // for the sign-up button.
    class SyncTaskReceive extends AsyncTask<Void, Void, Boolean>
    {
        TestTask mTask;
        final TestDisDetailActivity mParent; 
        String receiveMsg = "";
        public SyncTaskReceive(TestDisDetailActivity mActivity, TestTask task)
        {
            super();
            this.mParent = mActivity; 
            this.mTask = task;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            mParent.showProgress();
        }
        
        protected Boolean doInBackground(Void[] params)
        {
            Log.d(TAG, "SyncTaskReceive start");

            try
            {
                // Uses the activity's mUser. As in SyncSignup, a null reply ends in the catch with
                // a false result, and msg is read before the result check so that failures can
                // show it.
                JSONObject objReceive = GuildHttpRequest.drawGuildTaskFromServer(mUser
                        ,mTask.getId());
                if (objReceive != null)
                {
                    Log.d(TAG, "receive result:" + objReceive.toString());
                }
                int result = objReceive.getInt("result");
                receiveMsg = objReceive.getString("msg");
                Log.d(TAG, "SyncTaskReceive result:" + result);
                if (result != 0)
                {
                    return false;
                }
                else {
                    Log.d(TAG, "SyncTaskReceive success!");
                }

                return true;
            }
            catch (Exception localException)
            {
                Log.e(TAG, "SyncTaskReceive response is unknow", localException);
            }

            return false;

        }//end doInBackground

        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);

            if (success)
            {
                // Sends the same broadcast as sign-up, but the flags differ:
                // unreceiveTaskNeedFresh is set in place of myTaskNeedFresh.
                Intent intent = new Intent(TestDisDetailActivity.mAction);
                sendBroadcast(intent);  
                SharedPreferences.Editor editor = mShared.edit();
                editor.putBoolean("unreceiveTaskNeedFresh", true);
                editor.putBoolean("receivedTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.apply();
                
                // Binds the task to the user and passes the user to the application, as sign-up
                // does; the task's own fields are not changed here.
                mUser.bindTask(mTask);

                if (TestDisDetailActivity.this.mUser != null)
                    ((TestApplication) mActivity.getApplication())
                        .setUser(mUser);

                mDrawtaskBtn.setVisibility(View.GONE);
                mSignupBtn.setVisibility(View.VISIBLE);

                Toast.makeText(mActivity, "公会任务领取成功!", Toast.LENGTH_LONG).show();
            }
            else 
            {
                // The failure dialog shows receiveMsg, which is empty if the request threw before
                // msg was read.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                                        .setTitle("提示")
                                                        .setMessage("领取失败: " + receiveMsg.toString())
                                                        .setPositiveButton("确定",
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                builder.create().show();
            }
            // Closes the shared dialog on both success and failure.
            mParent.closeProgress(true);
        }
    }
}
