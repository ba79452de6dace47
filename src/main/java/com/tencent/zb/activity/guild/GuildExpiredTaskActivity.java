/*
 * Shows a pull-to-refresh list of the user's expired guild tasks, fetched from the server one page
 * at a time. Each refresh, whether onCreate starts it or a pull gesture does, runs a SyncTask
 * whose background step fills the shared tasks list and the searchPage counter. A watchdog thread
 * gives that task 60 seconds before it cancels it, and onPostExecute then pushes tasks into the
 * adapter on the UI thread. A pull-down reloads from page 1 and replaces the list once a response
 * succeeds, while a pull-up appends the next page until hasMoreTask turns false. Tapping a row
 * opens TaskDetailActivity, and the task it returns replaces that row.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.task.TaskDetailActivity;
import com.tencent.zb.adapters.guild.GuildReceivedTaskAdapter;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildExpiredTaskActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    public static final String TAG = "GuildExpiredTaskActivity";
    public Activity mActivity;

    public PullToRefreshListView mPullRefreshListView;

    public TextView mTitle;

    public ImageButton mGuildBack;

    public GuildReceivedTaskAdapter mAdapter;

    public TextView mTasksNotice;

    public SharedPreferences mShared;

    public TestUser mUser;

    /**
     * Set true in onCreate and cleared after the first SyncTask finishes; nothing in this class
     * reads it.
     */
    public boolean mFirstLoad = true;

    /**
     * Rows gathered across pages. getTaskFromRemote writes them on the background thread, and the
     * adapter sees them only when updateAdapter runs on the UI thread.
     */
    public List<TestTask> tasks;

    /**
     * Next page that a pull-up requests. It starts at 1 and moves forward only when a load has
     * added rows.
     */
    public int searchPage;

    /**
     * Computed before a page's rows are added, so it stays true for one request after the last
     * page; that request finds the list full and sets it false.
     */
    public boolean hasMoreTask;

    /**
     * The latest refresh task, kept so that onPause can cancel it.
     */
    public SyncTask mSyncTask;
    /**
     * Set when onPause cancels a running refresh, so that the next onResume starts a new one.
     */
    private boolean mRefreshCancelled;

    public Toast toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        mActivity = this;
        setContentView(R.layout.guild_task_received);
        mFirstLoad = true;
        mUser = UserUtil.getUser(mActivity);
        mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
        mGuildBack = (ImageButton) findViewById(R.id.back);
        mGuildBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "click back");
                onBackPressed();
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("已过期的公会任务");
        tasks = new ArrayList<TestTask>();
        searchPage = 1;
        hasMoreTask = true;
        mTasksNotice = (TextView) findViewById(R.id.tasks_notice);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new GuildReceivedTaskAdapter(mActivity, mUser, 1);
        // Setting the adapter also starts the first load, so fetching begins as soon as the
        // activity is created.
        setAndUpdateAdapter(mAdapter);
    }

    public View getShowView() {
        return mPullRefreshListView;
    }

    private void setAndUpdateAdapter(GuildReceivedTaskAdapter adapter) {
        Log.d(TAG, "setAndUpdateAdapter");
        // The click listener goes on the inner ListView, whose positions count the pull-to-refresh
        // header; onItemClick subtracts it.
        ListView mList = mPullRefreshListView.getRefreshableView();
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
        searchPage = 1;
        updateAdapterFromRemote(true);
    }

    /**
     * Always goes through onPullDownToRefresh; the flag only decides whether the refreshing
     * indicator is shown first.
     */
    private void updateAdapterFromRemote(boolean refresh) {
        if (refresh) {
            mPullRefreshListView.setRefreshing(true);
        }
        onPullDownToRefresh(mPullRefreshListView);
    }

    /**
     * Hands the current list to the adapter and redraws it. This must run on the UI thread, so
     * onResume and onPostExecute call it and the background fetch does not.
     */
    private void updateAdapter() {
        mAdapter.setTestTasks(tasks);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the message in a single reused toast.
     * 
     * @param msg
     */
    private void showTextToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Runs on the SyncTask background thread. It returns false for a null response or for JSON
     * that lacks the expected fields, and true for any other response; the list changes only when
     * the result code is 0.
     */
    private boolean getTaskFromRemote() {
        // get task in next page
        boolean isPullDown = mPullRefreshListView.isHeaderShown();

        try {
            boolean result = false;
            // A pull-down always asks for page 1, and a pull-up asks for searchPage.
            JSONObject remoteResult = TaskHttpRequest.getTaskByNameFromRemote(mUser, "",
                    isPullDown ? 1 : searchPage, 10, 1, 0, -1, 1, 1);
            if (remoteResult != null) {
                if (remoteResult.getInt("result") == 0) {
                    // The page and old list are reset only after a successful response arrives,
                    // so a failed reload keeps the tasks already shown.
                    if (isPullDown) {
                        searchPage = 1;
                        tasks = new ArrayList<TestTask>();
                    }

                    int count = remoteResult.getInt("count");
                    JSONArray taskArray = remoteResult.getJSONArray("data");
                    Log.d(TAG, "get task from remote, count:" + count);
                    int taskLen = taskArray.length();
                    // Example: count is 3 and the first page holds 3 items. Size 0 < 3 gives true,
                    // all 3 rows are added and searchPage goes from 1 to 2. The next pull-up
                    // requests page 2, finds size 3 >= 3, sets false and adds nothing, so later
                    // pull-ups only close the footer.
                    hasMoreTask = !(tasks.size() >= count);
                    if (hasMoreTask) {
                        for (int index = 0; index < taskLen; index++) {
                            JSONObject taskObj = taskArray.getJSONObject(index);
                            TestTask task = TaskFactory.getTask(taskObj);
                            tasks.add(task);
                        }
                    }
                    Log.d(TAG, "tasks size " + tasks.size());
                    Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
                    // The page moves forward after a footer (pull-up) load or a first-page load,
                    // and only if rows were added.
                    if (mPullRefreshListView.isFooterShown() || searchPage == 1) {
                        if (hasMoreTask) {
                            // only add page num when list need update and have
                            // more
                            // task
                            // do not add when has no more task or list does not
                            // need updated
                            searchPage++;
                        }
                    }
                }
                // Set for every non-null response, so onPostExecute redraws the list even when the
                // server returned a nonzero result code.
                result = true;
            } else {
                Log.d(TAG, "get task from remote is null.");
            }
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "getTaskByNameFromRemote content is unknow", e);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Dis request:" + String.valueOf(requestCode) + ", result:"
                + String.valueOf(resultCode));
        // Request code 2 matches the one onItemClick uses. The detail screen returns the edited
        // task and the position it was given, and that row is replaced in place; onResume then
        // shows the change through updateAdapter.
        if (requestCode == 2 && data != null) {
            Bundle bundle = data.getExtras();
            TestTask task = (TestTask) bundle.getSerializable("task");
            int position = bundle.getInt("position");
            Log.d(TAG, "change Position:" + String.valueOf(position));
            tasks.set(position, task);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        DeviceUtil.checkNetwork(mActivity);
        // Pushes the list into the adapter so that a row replaced in onActivityResult becomes
        // visible.
        updateAdapter();
        // A refresh that onPause cut short is restarted here, with the refreshing indicator shown.
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            updateAdapterFromRemote(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a refresh still in progress is cancelled. cancel(true) may interrupt the background
        // fetch, and the flag makes onResume start it again.
        if (mPullRefreshListView.isRefreshing()) {
            mSyncTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "on destroy");
        super.onDestroy();
        mAdapter.clear();
    }

    /**
     * Starts the fetch and a watchdog thread that blocks in get for up to 60000 ms. On timeout it
     * moves to the UI thread, shows a toast and, if the list still shows as refreshing, cancels
     * that same task and closes the indicator. On interruption, failure or cancellation the
     * watchdog just ends without doing anything.
     */
    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        mSyncTask = new SyncTask();
        mSyncTask.execute();
        // Kept in a final local so the watchdog goes on watching this task even if a later refresh
        // replaces mSyncTask.
        final SyncTask syncTask = mSyncTask;
        new Thread() {
            public void run() {
                try {
                    syncTask.get(60000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                } catch (TimeoutException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @SuppressLint("ShowToast")
                        public void run() {
                            showTextToast("网络超时,请检查网络设置后重试");
                            if (mPullRefreshListView.isRefreshing()) {
                                syncTask.cancel(true);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                    });
                } catch (CancellationException e) {
                }
            };
        }.start();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "onPullDownToRefresh");
        onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "onPullUpToRefresh");
        // Once the last page has been reached, the pull-up indicator closes at once and no request
        // is sent.
        if (hasMoreTask) {
            onRefresh(refreshView);
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    public class SyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            // Hides the empty-list notice while loading; onPostExecute shows it again only when a
            // successful fetch left no rows.
            mTasksNotice.setVisibility(View.GONE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "Sync get recommend task start");
            try {
                Log.d(TAG, "page before add recommend:" + String.valueOf(searchPage));
                boolean ret = getTaskFromRemote();
                // A cancelled task reports false and onPostExecute is not called for it, but rows
                // that were already added stay in tasks.
                if (isCancelled()) {
                    Log.d(TAG, "refresh canceled!");
                    ret = false;
                }
                return ret;
            } catch (Exception e) {
                Log.e(TAG, "Sync get recommend task failed", e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a successful fetch updates the list and the empty notice; the indicator is
            // closed in every case.
            if (result) {
                Log.d(TAG, "Refresh success");
                updateAdapter();

                if (tasks == null || tasks.size() == 0) {
                    mTasksNotice.setVisibility(View.VISIBLE);
                } else {
                    mTasksNotice.setVisibility(View.GONE);
                }
            }
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            if (mFirstLoad) {
                mFirstLoad = false;
            }
            closeProgress();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= 1;// skip the list header
        try {
            // This adjusted position is also sent to TaskDetailActivity, and onActivityResult uses
            // it as the index into tasks.
            TestTask task = (TestTask) mAdapter.getItem(position);
            Log.d(TAG, "onItemClick:" + task.toString());
            TaskUtil.resetTaskStatus(mActivity, mUser, task);

            Intent intent = new Intent(mActivity, TaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", mUser);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            // Request code 2 is the code that onActivityResult checks for.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.d(TAG, "goto task error:" + e.toString());
        }
    }

}
