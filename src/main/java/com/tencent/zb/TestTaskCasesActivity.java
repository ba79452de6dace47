/*
 * Shows the current user's test task. It has a summary of integral, submission count, pass count
 * and pass rate, a tabbed pager of submitted cases, and a share menu. onCreate loads the user and
 * the QQ SDK handle, binds the header views, and starts SyncTask. SyncTask requests cases and pass
 * statistics on a worker thread and writes the summary on success. initView attaches the pager
 * adapter and the tab indicator. The share button opens a SharePopupWindow whose item clicks reach
 * itemsOnClick.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.adapters.TestTaskCaseViewPagerAdapter;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.SharePopupWindow;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TestTaskCasesActivity extends BaseActivity {
    public final static String TAG = "TestTaskCasesActivity";

    public TextView mTaskTotalIntegral;   //the total integral of the task.
    public TextView mTaskNum;          //the task num user has submit.
    public TextView mTaskPassnum;      //the task num user has passed.
    public TextView mTaskPassrate;     //task pass rate
    public TextView mTitle;            //title textview
    public ImageView mBack;            //back button
    public ImageView mShare;

    public Activity mActivity;
    public SharePopupWindow menuWindow;
    public SyncTask mRefreshTask;
    public TestUser mUser;
    /**
     * Handed to the request in SyncTask together with taskPassInfo.
     */
    public List<TestCase> cases = new ArrayList<TestCase>();

    /**
     *Task submit records page
     */
    public ViewPager mViewPager;
    public TabPageIndicator mTabPagerIndicator;
    public TestTaskCaseViewPagerAdapter mAdapter;

    public class SyncTask extends AsyncTask<Void, Void, Boolean>{
        /**
         * Created along with the task, handed to the request, and read back in onPostExecute.
         */
        public TaskPassInfo taskPassInfo = new TaskPassInfo();
        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "syncTask start");
            try {
                // Blocking network call on the worker thread. Any exception becomes a false
                // result, so the summary keeps its old text.
                CaseHttpRequest.getCaseFromRemote(mUser, cases, taskPassInfo, 0);
                // A load cancelled during the request reports false, not success.
                if (isCancelled()){
                    return false;
                }
                return true;
            }catch (Exception e){
                Log.d(TAG, "get cases from server error: " + e.toString());
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failed load leaves the summary as it was.
            if (result){
                Log.d(TAG, "Refresh success");
            }else{
                return;
            }
            if (taskPassInfo == null){
                Log.d(TAG, "task pass info is null");
            }else{
                Log.d(TAG, "task pass info: " + taskPassInfo.toString());
                // Values are shown as plain numbers via String.valueOf.
                mTaskTotalIntegral.setText(String.valueOf(taskPassInfo.getTotalIntegral()));
                mTaskNum.setText(String.valueOf(taskPassInfo.getTotalCnt()));
                mTaskPassnum.setText(String.valueOf(taskPassInfo.getPassCnt()));
                // A rate of 80 or more is labelled as passing. For example, 80.0 shows "80.0%(通过)"
                // and 79.5 shows "79.5%(不通过)".
                if (taskPassInfo.getPassRate() >= 80) {
                    mTaskPassrate.setText(Double.toString(taskPassInfo.getPassRate()) + "%(通过)");
                }else{
                    mTaskPassrate.setText(Double.toString(taskPassInfo.getPassRate()) + "%(不通过)");
                }
            }
        }
    }

    // 为弹出窗口实现监听类
    public View.OnClickListener itemsOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The popup closes before sharing. Both share types use the same link, title and
            // image, built from the user's nick and the task's id and name.
            menuWindow.dismiss();
            String targetUrl = "http://app.example/detailshare?type=2&id=" + mUser.getTestTask().getId();
            String title = mUser.getNick() + "邀请你参与众测任务:" + mUser.getTestTask().getName();
            String imageUrl = "https://app.example/assets/img/logo.png";
            Log.d(TAG, "image url is:" + imageUrl);
            switch (v.getId()) {
                case R.id.share_qq:
                    Log.d(TAG, "session valid: " + mTencent.isSessionValid());
                    Log.d(TAG, "openId: " + mTencent.getOpenId());
                    Bundle params = new Bundle();
                    params.putString("targetUrl", targetUrl);
                    params.putString("title", title);
                    params.putString("imageUrl", imageUrl);
                    params.putString("summary", "参与众测任务，领取丰厚礼品！");
                    params.putString("appName",  "QQ众测");
                    params.putString("site",  "QQ众测YOUR_QQ_APP_ID");
                    // BaseUiListener receives the SDK callback. onActivityResult forwards activity
                    // results to mTencent so that callback can fire.
                    mTencent.shareToQQ(mActivity, params, new BaseUiListener(mActivity));
                    Log.d(TAG, "click share buton finish.");
                    break;
                case R.id.share_qzone:
                    Bundle params2 = new Bundle();
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(imageUrl);
                    // Qzone takes the image as a list under "imageUrl" rather than as a single
                    // string.
                    params2.putInt("req_type", 1);//分享的类型
                    params2.putString("title", title);
                    params2.putString("summary", "参与众测任务，领取丰厚礼品！");
                    params2.putString("targetUrl", targetUrl);
                    params2.putStringArrayList("imageUrl", imageUrls);
                    mTencent.shareToQzone(mActivity, params2, new BaseUiListener(mActivity));
                    break;
                default:
                    break;
            }
        }
    };

    private void initView()
    {
        Log.d(TAG, "start to init view");
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mTabPagerIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);

        // The adapter gets the support fragment manager and this activity; the indicator starts on
        // page 0.
        mAdapter = new TestTaskCaseViewPagerAdapter(getSupportFragmentManager(), mActivity);

        mViewPager.setAdapter(mAdapter);
        mTabPagerIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Log.d(TAG, "qq share callback!");
        }
        // Every activity result is handed to the SDK, whatever its request code.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        if (mRefreshTask != null) {
            // Cancelling with interruption means onPostExecute is not called, so a late result
            // never touches views of a destroyed activity.
            mRefreshTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity without the default back handling.
        mActivity.finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_case_viewpager);

        mActivity = this;
        // The title, the share text and the request all read this user's test task, so onCreate
        // relies on the stored user having one.
        mUser = UserUtil.getUser(mActivity);
        // mTencent comes from the application object and is used for sharing and for activity
        // results.
        mTencent = ((TestApplication)mActivity.getApplication()).getTencent();

        //Initial title
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(mUser.getTestTask().getName());
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mShare = (ImageView) findViewById(R.id.share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A new popup is built on each tap and kept in menuWindow so itemsOnClick can
               // dismiss it.
               menuWindow = new SharePopupWindow(mActivity, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) mActivity.findViewById(R.id.root), Gravity.BOTTOM|Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });

        mTaskTotalIntegral = (TextView) findViewById(R.id.task_integral);
        mTaskNum = (TextView) findViewById(R.id.task_num);
        mTaskPassnum = (TextView) findViewById(R.id.task_passnum);
        mTaskPassrate = (TextView) findViewById(R.id.task_passrate);

        mRefreshTask = new SyncTask();
        // Runs alongside the pager setup; the summary fills in whenever the request finishes.
        mRefreshTask.execute();

        initView();
    }

}
