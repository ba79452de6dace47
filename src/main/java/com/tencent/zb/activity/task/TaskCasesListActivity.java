/*
 * Lists the test cases of the task bound to the current user, plus that task's score summary, and
 * lets the user open a case or share the task. An AsyncTask fetches the cases and pass statistics
 * off the main thread, swaps them into the shared cases list, and then updates the adapter and
 * summary views on the main thread. Pull-down always refetches. onPause cancels a fetch that is
 * still running and flags it, so onResume can start a new one. Tapping a case binds it to the
 * user, saves the user and opens the case screen. The share popup sends a link for the task to one
 * of two share targets.
 */
package com.tencent.zb.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.BaseUiListener;
import com.tencent.zb.R;
import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.adapters.task.TaskCasesListAdapter;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 显示用例列表
 *
 */
public class TaskCasesListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final String TAG = "TaskCasesListActivity";

    public TestUser mUser;

    public Activity mActivity;
    public List<TestCase> cases = new ArrayList<TestCase>();
    /**
     * Decides whether pulling up starts a refetch; onCreate sets it false, and pulling up then
     * just ends the refresh animation.
     */
    public boolean hasMoreFeedback;
    public TextView mTaskStatus, mTaskName, mTaskTotalIntegral, mTaskTotalExperience, mTaskNum, mTaskPassnum, mTaskPassrate;
    /**
     * Passed to the request to be filled in place, then read by onPostExecute for the summary
     * views.
     */
    public TaskPassInfo taskPassInfo = new TaskPassInfo();

    public LinearLayout mBack;
    public ImageView mShare;

    public SharePopupWindow menuWindow;

    public TaskCasesListAdapter mAdapter;
    /**
     * Holds the most recently started fetch, which onPause cancels.
     */
    public GetTaskCasesFromServer mGetTaskCasesFromServer;
    /**
     * Set when onPause cancels an unfinished fetch, so onResume restarts it once and clears the
     * flag.
     */
    private boolean mRefreshCancelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cases);
        mActivity = this;
        mUser = UserUtil.getUser(mActivity);
        hasMoreFeedback = false; //init state

        mTaskName = (TextView) findViewById(R.id.task_name);
        // Assumes the stored user already has a task bound; the header, the share text and the
        // case request all read it.
        mTaskName.setText(mUser.getTestTask().getName());
        mTaskStatus = (TextView)findViewById(R.id.task_status);
        mBack = (LinearLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        mShare = (ImageView)findViewById(R.id.share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实例化SharePopupWindow
                menuWindow = new SharePopupWindow(mActivity, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) mActivity.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

        mTaskTotalIntegral = (TextView)findViewById(R.id.task_integral);
        mTaskTotalExperience = (TextView)findViewById(R.id.task_experience);
        mTaskNum = (TextView)findViewById(R.id.task_num);
        mTaskPassnum = (TextView)findViewById(R.id.task_passnum);
        mTaskPassrate = (TextView)findViewById(R.id.task_passrate);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new TaskCasesListAdapter(mActivity, mUser);
        // Attaches the adapter and also starts the first fetch, so the list loads on entry without
        // a pull gesture.
        setAndUpdateAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes whatever cases holds to the adapter. On first entry this is still the empty list,
        // and after returning from a case screen it redraws the last fetched list.
        updateAdapter();
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fetch is treated as unfinished while the list still shows its refresh state, because
        // onPostExecute completes that state when the fetch ends.
        if (mPullRefreshListView.isRefreshing()) {
            mGetTaskCasesFromServer.cancel(true);
            mRefreshCancelled = true;
            // Closing the progress and refresh state here is needed because a cancelled AsyncTask
            // never reaches onPostExecute.
            closeProgress();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 添加并刷新adapter
     */
    private void setAndUpdateAdapter() {
        ListView listView = mPullRefreshListView.getRefreshableView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Runs after the adapter and item listener are set, so results arriving later find them in
        // place.
        onRefresh();
    }

    /**
     * 更新adapter
     */
    private void updateAdapter() {
        Log.d(TAG, "update adapter: " + cases.size());
        mAdapter.setTestCases(cases);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务器获取用例列表
     */
    public class GetTaskCasesFromServer extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "GetTaskCasesFromServer start");
            try {
                // Filled before it replaces cases, so the list the adapter shows never grows
                // behind its back.
                List<TestCase> fetched = new ArrayList<TestCase>();
                // The trailing 0 is passed unchanged to the request helper; taskPassInfo is the
                // same object the summary later reads.
                CaseHttpRequest.getCaseFromRemote(mUser, fetched, taskPassInfo, 0);
                cases = fetched;

                // The list is already replaced at this point, but returning false stops
                // onPostExecute from redrawing it.
                if (isCancelled()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, "get cases from server error: " + e.toString());
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean isSucc) {
            super.onPostExecute(isSucc);
            // On failure or error, the adapter keeps its previous data, but the progress and
            // refresh state are still closed below.
            if (isSucc) {
                updateAdapter();

                if (taskPassInfo == null){
                    Log.d(TAG, "task pass info is null");
                }else {
                    Log.d(TAG, "task pass info: " + taskPassInfo.toString());
                    mTaskTotalIntegral.setText(String.valueOf(taskPassInfo.getTotalIntegral()));
                    mTaskTotalExperience.setText(String.valueOf(taskPassInfo.getTotalIntegral()));
                    mTaskNum.setText(String.valueOf(taskPassInfo.getTotalCnt()));
                    mTaskPassnum.setText(String.valueOf(taskPassInfo.getPassCnt()));
                    // The rate is printed as a double with a percent sign, for example 87.5
                    // becomes "87.5%".
                    mTaskPassrate.setText((Double.toString(taskPassInfo.getPassRate()) + "%"));
                    // The status label appears only for tasks whose execute type is 0 and is
                    // hidden for every other type.
                    if (mUser.getTestTask().getExecuteType() == 0){
                        mTaskStatus.setVisibility(View.VISIBLE);
                        // The threshold is inclusive: a rate of 80.0 gets the first status text in
                        // button_color, while 79.9 gets the second in gray.
                        if (taskPassInfo.getPassRate() >= 80) {
                            mTaskStatus.setText("通过");
                            mTaskStatus.setTextColor(mActivity.getResources().getColor(R.color.button_color));
                        }else {
                            mTaskStatus.setText("不通过");
                            mTaskStatus.setTextColor(mActivity.getResources().getColor(R.color.gray));
                        }
                    }else {
                        mTaskStatus.setVisibility(View.GONE);
                    }
                }

            }
            closeProgress();

            // Ends the pull animation only when a pull gesture started this fetch, since fetches
            // from onCreate and onResume start no refresh state.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * 下拉刷新,上拉时有更多则加载.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "has more feedback:" + hasMoreFeedback);
        if (hasMoreFeedback) {
            onRefresh();
        } else {//没有更多反馈了.
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    /**
     * A new task is created each time because an AsyncTask instance can be executed only once. The
     * field keeps the latest one for onPause.
     */
    public void onRefresh() {
        Log.d(TAG, "Refresh");
        mGetTaskCasesFromServer = new GetTaskCasesFromServer();
        mGetTaskCasesFromServer.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The clicked position is one higher than the adapter index because the refreshable list
        // counts its header row, so the first case arrives as index 1.
        Log.d(TAG, "goto case detail:" + mAdapter.getItem(index - 1));
        mUser.bindCase((TestCase) mAdapter.getItem(index - 1));
        // The user with the chosen case is saved and also passed in the extras, so the case screen
        // gets it both ways.
        UserUtil.setUser(mActivity, mUser);
        Intent intent = new Intent(mActivity, TestCaseFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", mUser);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        mActivity.finish();
    }

    /**
     * Closes the popup first, then builds a link from the task id and a title from the user's nick
     * and the task name, so both share targets send the same link and title.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            String actionUrl = "http://app.example/detailshare?type=2&id=" + mUser.getTestTask().getId();
            String title = mUser.getNick() + "邀请你参与众测任务:" + mUser.getTestTask().getName();
            String imgUrl = "https://app.example/assets/img/logo.png";
            Log.d(TAG, "image url is:" + imgUrl);
            // Taps with any other view id only close the popup.
            switch (v.getId()) {
                case R.id.share_qq:
                    Log.d(TAG, "session valid: " + mTencent.isSessionValid());
                    Log.d(TAG, "openId: " + mTencent.getOpenId());
                    final Bundle qqParams = new Bundle();
                    qqParams.putString("targetUrl", actionUrl);
                    qqParams.putString("title", title);
                    qqParams.putString("imageUrl", imgUrl);
                    qqParams.putString("summary", "参与众测任务，领取丰厚礼品！");
                    qqParams.putString("appName", "QQ众测");
                    qqParams.putString("site", "QQ众测YOUR_QQ_APP_ID");
                    // The listener receives the share result through the forwarding in
                    // onActivityResult.
                    mTencent.shareToQQ(mActivity, qqParams, new BaseUiListener(mActivity));
                    Log.d(TAG, "click share buton finish.");
                    break;
                case R.id.share_qzone:
                    Bundle qzoneParams = new Bundle();
                    ArrayList<String> qzoneImageUrls = new ArrayList<String>();
                    qzoneImageUrls.add(imgUrl);
                    qzoneParams.putInt("req_type", 1);
                    qzoneParams.putString("title", title);
                    qzoneParams.putString("summary","参与众测任务，领取丰厚礼品！");
                    qzoneParams.putString("targetUrl", actionUrl);
                    qzoneParams.putStringArrayList("imageUrl", qzoneImageUrls);
                    mTencent.shareToQzone(mActivity, qzoneParams, new BaseUiListener(mActivity));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards the activity result to the share client so that the listener passed with the share
     * call gets its result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Log.d(TAG, "qq share callback!");
        }
        mTencent.onActivityResult(requestCode, resultCode, data);

    }


}
