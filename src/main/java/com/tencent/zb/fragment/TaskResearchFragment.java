/*
 * Searches tasks on a server by keyword and shows them, page by page, in a pull-to-refresh list.
 * Creating the view loads the user from shared preferences and starts a first load. Each load runs
 * a fresh SyncTask, whose background step calls getRecommendTestTaskFromRemote to append parsed
 * tasks to the shared list and advance the page counter. Its UI step then copies the list into the
 * adapter. A watcher thread gives each task 60 seconds before showing a toast and cancelling it.
 * The list, page and more-tasks flag are written on the background thread and read on the UI
 * thread.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.adapters.task.DiscoveryAdapter;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务搜索列表，按关键字从服务器分页查询任务
 */
public class TaskResearchFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = "TaskResearchFragment";
    /**
     * Sent as the task-type argument of every search request; it is 0 unless the constructor
     * supplies another value.
     */
    private int queryTaskType = 0;

    Activity mActivity;
    private TestUser mUser;

    private SharedPreferences mShared = null;

    TextView mTasksNotice;
    DiscoveryAdapter mAdapter;
    PullToRefreshListView mPullRefreshListView;
    TextView mSearchKeyword;
    /**
     * Set on view creation and on every keyboard search, and cleared after a sync completes;
     * otherwise it is only logged.
     */
    boolean mFirstLoad = true;

    // 任务列表及分页状态
    List tasks;
    /**
     * One-based page number for the next request. It is reset to 1 on creation, search, forced
     * refresh on resume and pull-down.
     */
    int searchPage;
    /**
     * True while the list size before the last append was below the server's total count; it gates
     * pull-up loading.
     */
    private boolean hasMoreTask;

    // toast
    private Toast toast = null;

    private ProgressDialog mLoadingDialog;

    /**
     * Result code and message of the latest response, reset at the start of each fetch and logged
     * after it.
     */
    int queryRet = 0;
    String queryMsg = "";

    public TaskResearchFragment() {

    }

    public TaskResearchFragment(int taskType) {
        queryTaskType = taskType;
    }


    /**
     * A new instance is built for each refresh, since an AsyncTask can run only once.
     */
    class SyncTask extends AsyncTask<Void, Void, Boolean> {


        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            // The empty-list notice stays hidden while a load is in flight and is re-evaluated in
            // onPostExecute.
            mTasksNotice.setVisibility(View.GONE);
        }

        // 同步获取
        @Override
        protected Boolean doInBackground(Void... args0) {
            Log.d(TAG, "Sync get recommend task start");
            boolean ret = false;
            try {
                Log.d(TAG, "page before add recommend:" + searchPage);
                ret = getRecommendTestTaskFromRemote();
                // A task cancelled by onPause or the timeout watcher reports false even if the
                // fetch itself succeeded.
                if (isCancelled()) {
                    Log.d(TAG, "refresh canceled!");
                    ret = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Sync get recommend task failed", e);
                ret = false;
            }

            return ret;
        }

        // 在界面线程更新列表
        @Override
        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            // The adapter and notice change only on success, so a failed load keeps the previous
            // rows on screen.
            if (ret) {
                Log.d(TAG, "Refresh success");
                TaskResearchFragment.this.updateAdapter();
                if ((tasks == null) || (tasks.size() == 0)) {
                    mTasksNotice.setVisibility(View.VISIBLE);
                } else {
                    mTasksNotice.setVisibility(View.GONE);
                }
            }
            // The refresh indicator is stopped whether or not the load succeeded.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }

            if (mFirstLoad) {
                mFirstLoad = false;
            }

            closeProgress(true);
            Log.d(TAG, "queryRet: " + queryRet + ", queryMsg: " + queryMsg);
        }
    }

    SyncTask mSyncTask;

    /**
     * 按关键字从服务器拉取任务列表
     *
     * @return 请求失败或返回内容无法解析时为 false
     */
    final boolean getRecommendTestTaskFromRemote() {
        // try to get tasks from remote
        JSONObject jsonObject = null;
        boolean ret = true;
        JSONArray array = null;

        int code = 0;
        queryRet = 0;
        queryMsg = "";
        int count = 0;

        // The trimmed keyword is sent as is, so an empty box still issues a search.
        String keyword = mSearchKeyword.getText().toString().trim();
        Log.d(TAG, "has more task:" + hasMoreTask + ", keyword is:" + keyword);

        //如果是下拉刷新，设置到第一页
        if (mPullRefreshListView.isHeaderShown()) {
            // A visible header means a pull-down, which restarts from the first page.
            searchPage = 1;
        }

        try {
            Log.d(TAG, "user info: " + mUser.toString());
            // Requests ten tasks per page for the current page and task type.
            jsonObject = TaskHttpRequest.getTaskByNameFromRemote(mUser,
                    keyword, searchPage, 10, queryTaskType, 0, -1, 1, 0);

            if (jsonObject != null) {
                //下拉刷新，清空列表
                if (mPullRefreshListView.isHeaderShown()) {
                    // The list is replaced only once a response arrives, so a null response keeps
                    // the old rows.
                    tasks = new ArrayList<TestTask>();
                }

                // Missing or mistyped keys throw JSONException, which makes the method return
                // false.
                code = jsonObject.getInt("result");
                queryRet = code;
                queryMsg = jsonObject.getString("msg");
                if (code == 0) {
                    count = jsonObject.getInt("count");
                    array = jsonObject.getJSONArray("data");
                    Log.d(TAG, "get task from remote, count:" + count);
                    // parse jsonarray then
                    int len = array.length();
                    JSONObject obj = null;
                    // Compares the size before this page is added with the total. Example with
                    // count 25: sizes 0, 10 and 20 each allow appending, giving 25. The next
                    // response sees 25 < 25 as false and appends nothing, so the end is only
                    // detected one request later.
                    hasMoreTask = (tasks.size()) < count ? true : false;
                    if (hasMoreTask) {
                        for (int i = 0; i < len; i++) {
                            obj = array.getJSONObject(i);
                            tasks.add(TaskFactory.getTask(obj));
                        }
                    }
                    Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
                    // The page advances after a pull-up or a first-page load, and only while more
                    // tasks remain. For example, a successful page 1 leaves searchPage at 2.
                    if ((mPullRefreshListView.isFooterShown() || searchPage == 1) && hasMoreTask) {
                        searchPage++;
                    }
                }
            } else {
                Log.d(TAG, "get task from remote is null.");
                ret = false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getTaskByNameFromRemote content is unknow", e);
            ret = false;
        }

        return ret;
    }


    /**
     * Attaches the adapter and click listener, then starts the initial load by calling the
     * pull-down handler directly.
     */
    private void setAndUpdateAdapter(DiscoveryAdapter adapter) {
        Log.d(TAG, "setAndUpdateAdapter");
        ListView listView = mPullRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchPage = 1;
        // Marks the list as refreshing, which onPause and the timeout watcher check before
        // cancelling.
        mPullRefreshListView.setRefreshing(true);
        onPullDownToRefresh(mPullRefreshListView);
    }

    // show toast
    final void showTextToast(String msg) {
        // One Toast is reused, so a new message replaces the current text instead of queuing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(mActivity.getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();

    }

    private void updateAdapter() {
        // Hands the adapter a copy, so later background appends to tasks do not alter the rows it
        // is showing.
        mAdapter.setTestTasks(new ArrayList<TestTask>(tasks));
        mAdapter.notifyDataSetChanged();
    }

    private void updateAdapterFromRemote(boolean refresh) {
        // With refresh false, the list is not marked refreshing, so neither onPause nor the
        // timeout watcher will cancel that load.
        if (refresh) {
            mPullRefreshListView.setRefreshing(true);
        }
        onPullDownToRefresh(mPullRefreshListView);
    }

    public void closeProgress(boolean force) {
        if (mLoadingDialog != null) {

            // A non-forced close of a showing dialog only hides it; every other case dismisses it.
            if (!force && mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            } else {
                mLoadingDialog.dismiss();
            }
        }
    }

    public View getShowView() {
        return mPullRefreshListView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "on destroy");
        super.onDestroy();
        mAdapter.clear();
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        Log.d(TAG, "onDoCreateView");
        View view = inflater.inflate(R.layout.fragment_task_discovery, container, false);
        mActivity = getActivity();
        mFirstLoad = true;
        // The user stored under "mUser" in the "zb" preferences is passed with every request and
        // to the adapter.
        SharedPreferencesUtils util = new SharedPreferencesUtils(mActivity,
                "zb");
        mUser = (TestUser) util.getObject("mUser", null);

        // The same "zb" file holds the refresh flags that onResume reads.
        mShared = mActivity.getSharedPreferences("zb", 0);

        // listview
        tasks = new ArrayList<TestTask>();

        // page
        searchPage = 1;
        hasMoreTask = true;

        mTasksNotice = (TextView) view.findViewById(R.id.recommend_notice);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);

        mSearchKeyword = (TextView) view.findViewById(R.id.search_keyword);
        mSearchKeyword.setHint("输入关键字查询任务");

        // Clears the hint while the box has focus and restores it when focus leaves.
        mSearchKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSearchKeyword.setHint("");
                } else {
                    mSearchKeyword.setHint("输入关键字查询任务");
                }
            }
        });

        mSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                boolean ret = true;
                // A search action clears the page and the list and shows the loading dialog before
                // fetching. Other actions return false so they keep their default handling.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d(TAG, "start to search from remote");
                    searchPage = 1;
                    mFirstLoad = true;
                    tasks = new ArrayList<TestTask>();
                    showProgress();
                    updateAdapterFromRemote(false);
                } else {
                    ret = false;
                }
                return ret;
            }
        });

        setupHideKewyboard(mActivity, view);

        mPullRefreshListView.setOnRefreshListener(this);

        mAdapter = new DiscoveryAdapter(mActivity, mUser, 1);
        // 装载adapter
        setAndUpdateAdapter(mAdapter);

        Log.d(TAG, "is first Load: " + mFirstLoad);

        // Detaches the inflated view from any parent before handing it back.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    // 监听用户点击哪一个item，列表头部占一个位置
    @Override

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list header takes position 0, so rows are offset by one. A header tap yields -1, and
        // the resulting exception is caught and logged.
        int pos = position - 1;

        try {
            TestTask task = (TestTask) mAdapter.getItem(pos);
            Log.d(TAG, "onItemClick:" + task.toString());
            TaskUtil.gotoTaskDetail(mActivity, mUser, task);
        } catch (Exception e) {
            Log.d(TAG, "goto task error:" + e.toString());
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Only a load that is showing as refreshing gets cancelled here.
        if (mPullRefreshListView.isRefreshing()) {
            mSyncTask.cancel(true);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "onPullDownToRefresh");
        onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "onPullUpToRefresh");
        // When the server reported no further tasks, a pull-up just closes the indicator without a
        // request.
        if (hasMoreTask) {
            onRefresh(refreshView);
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // mSyncTask tracks the latest task for onPause, while the final local lets this watcher
        // cancel only the task it started.
        mSyncTask = new SyncTask();
        mSyncTask.execute();
        final SyncTask syncTask = mSyncTask;
        // 超时监控：60 秒内未完成则提示并取消
        new Thread() {
            public void run() {
                try {
                    // Blocks the watcher thread, not the UI thread, for up to 60000 ms.
                    // Interruption, execution failure and cancellation are ignored.
                    syncTask.get(60 * 1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                } catch (ExecutionException e) {

                } catch (TimeoutException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @SuppressLint("ShowToast")
                        @Override
                        public void run() {
                            showTextToast("网络超时,请检查网络设置后重试");
                            // The task is cancelled only if the list still shows as refreshing
                            // when the timeout fires.
                            if (mPullRefreshListView.isRefreshing()) {
                                syncTask.cancel(true);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                    });
                } catch (CancellationException e) {

                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        DeviceUtil.checkNetwork(mActivity);
        // 判断是否需要重新拉取列表
        Boolean needFresh = mShared.getBoolean("taskSearchNeedFresh", false);
        int unsignupCnt = mShared.getInt("unsignupCnt", 0);

        // A reload is forced when the search-refresh flag is set or unsignupCnt is positive.
        // unsignupCnt itself is not reset here.
        if (needFresh || unsignupCnt > 0) {
            // Returning early also skips clearing the flag below, so it stays set until a later
            // resume.
            if (mPullRefreshListView.isRefreshing()) {
                Log.d(TAG, "already refreshing, return.");
                return;
            }
            searchPage = 1;
            tasks = new ArrayList<TestTask>();
            onRefresh(mPullRefreshListView);
        } else {
            // Without a forced reload, the adapter is simply refilled from the current list.
            updateAdapter();
        }

        SharedPreferences.Editor editor = mShared.edit();
        editor.putBoolean("taskSearchNeedFresh", false);
        editor.apply();
    }

    // show progress
    public void showProgress() {
        Log.d(TAG, "Show Progress");
        // The dialog is built lazily once and reused by later searches.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }

        mLoadingDialog.show();
    }
}
