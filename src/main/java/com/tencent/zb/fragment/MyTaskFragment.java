/*
 * Shows the current user's enrolled tasks in a pull-to-refresh list. Rows are read from the local
 * database in updateAdapter, while RefreshTask pages tasks from the server into tasks. Within this
 * file, tasks decides paging and the empty notice. The host activity must implement
 * OnChangedListener, which is called at view creation and after every adapter update. A refresh on
 * resume is forced by the "refresh" argument or the shared "myTaskNeedFresh" flag. Each refresh
 * starts a watcher thread that cancels it after 60 seconds. After each load, the expired-task
 * count is posted on EventBus.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.adapters.task.MyTaskFragmentAdapter;
import com.tencent.zb.event.MyTaskRedPointEvent;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.db.TestDBManager;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    public static final String TAG = "MyTaskFragment";

    /**
     * Static, so every instance shares one user, set by whichever instance last created its view.
     */
    public static TestUser mUser;

    public SharedPreferences mShared;
    public int PERPAGE;
    public int page;
    public boolean hasMoreTask;
    public Activity mActivity;

    public PullToRefreshListView mPullRefreshListView;
    public MyTaskFragmentAdapter mAdapter;
    public TextView mTasksNotice;
    public RefreshTask mRefreshTask;
    public OnChangedListener mChangedListener;
    public boolean mNeedRefresh = false;

    public List<TestTask> tasks = new ArrayList<TestTask>();
    public int mExpired = 0;
    public LinkedList<TestTask> tasksDB = new LinkedList<TestTask>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement OnChangedListener fails here at attach time with a
            // ClassCastException.
            mChangedListener = (OnChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnChanged");
        }
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");
        final View rootView = inflater.inflate(R.layout.test_tasks, container, false);

        try {
            mActivity = getActivity();
            page = 1;
            // Page size sent to the server.
            PERPAGE = 10;
            hasMoreTask = true;

            mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);

            getArguments();
            Log.d(TAG, "get user from share");
            mUser = UserUtil.getUser(mActivity);
            mTasksNotice = (TextView) rootView.findViewById(R.id.tasks_notice);

            mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
            mPullRefreshListView.setOnRefreshListener(this);
            mAdapter = new MyTaskFragmentAdapter(mActivity);

            setAndUpdateAdapter(mAdapter);

            // Read after the adapter is set up; onResume uses it to force one server refresh.
            mNeedRefresh = getArguments().getBoolean("refresh", false);
            Log.d(TAG, "start to triggle tab badge event!");
            mChangedListener.OnChanged();
        } catch (final Exception e) {
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        // The refresh is forced at most once: both the preference flag and mNeedRefresh are
        // cleared below whichever branch runs.
        if (mShared.getBoolean("myTaskNeedFresh", false) || mNeedRefresh) {
            page = 1;
            tasks = new ArrayList<TestTask>();
            onRefresh(mPullRefreshListView); // 刷新任务列表
        } else {
            updateAdapter(false);
        }
        SharedPreferences.Editor editor = mShared.edit();
        editor.putBoolean("myTaskNeedFresh", false);
        // apply writes the cleared flag asynchronously; later reads through mShared already see
        // false.
        editor.apply();
        mNeedRefresh = false;

        Log.d(TAG, "start to triggle tab badge event!");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPullRefreshListView.isRefreshing()) {
            // Cancelling makes RefreshTask.run return false, so its result is ignored, and the
            // indicator is ended here instead.
            mRefreshTask.cancel(true);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Adapter indexes are shifted by one from list positions, so position 1 maps to item 0. A
        // click at position 0 gives -1, and any resulting exception is only logged.
        final int newPosition = position - 1;
        try {
            final TestTask task = (TestTask) mAdapter.getItem(newPosition);
            TaskUtil.gotoTaskDetail(mActivity, mUser, task);
        } catch (final Exception e) {
            Log.d(TAG, "goto task error:" + e.toString());
        }
    }

    public interface OnChangedListener {
        public void OnChanged();
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // When no more tasks remain, the indicator must be ended by hand, or the footer keeps
        // spinning.
        if (hasMoreTask) {
            onRefresh(refreshView);
        } else {
            refreshView.onRefreshComplete();// 加载完了，不能显示加载更多
            refreshView.clearAnimation();
        }
    }

    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "onRefresh");
        refreshView.setRefreshing(true);
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute();
        // Copied into a final local so the watcher thread keeps this task even if mRefreshTask is
        // replaced by a later refresh.
        final RefreshTask refreshTask = mRefreshTask;

        // 线程用来做超时控制
        // 如果1分钟都取不到，就提示用户网络超时
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blocks this extra thread, not the UI thread, for up to 60000 ms. Completion,
                    // cancellation or an error ends the wait silently.
                    refreshTask.get(60000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | CancellationException e) {

                } catch (TimeoutException e) {
                    // Toast and list calls must run on the UI thread, so the timeout handling is
                    // posted there.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "网络超时,请检查网络设置后重试", Toast.LENGTH_LONG).show();
                            // 停止刷新的动画效果
                            refreshTask.cancel(true);
                            if (mPullRefreshListView.isRefreshing()) {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts at 0 for each task and is posted in onPostExecute even when the load fails.
         */
        public int expiredTaskCnt = 0;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mTasksNotice.setVisibility(View.GONE);
        }

        private boolean run() {
            Log.d(TAG, "SyncTest start");
            // A null response, a bad JSON body or cancellation makes this false. A nonzero result
            // code still counts as success, with hasMoreTask set to false.
            boolean isSuccess = true;
            try {
                if (mPullRefreshListView.isHeaderShown()) {
                    page = 1;
                }
                JSONObject json = TaskHttpRequest.getTaskFromRemote(mUser, page, PERPAGE, 0L, mExpired);
                if (json != null) {
                    Log.d(TAG, "Json: " + json.toString());

                    // Reset only after a response arrived, so a failed pull-down keeps the
                    // previous tasks.
                    if (mPullRefreshListView.isHeaderShown()) {
                        tasks = new ArrayList<TestTask>();

                    }

                    final int result = json.getInt("result");// 是否返回成功
                    Log.i(TAG, "getMyTasksFromRemote result: " + result);
                    if (result == 0) {
                        // 后台返回的总任务的数量
                        int totalTaskCnt = 0;
                        totalTaskCnt = json.getInt("count");
                        // Server time in seconds minus device time in seconds. A server time of
                        // 1005 while the device reads 1000000 ms stores 5.
                        final long timeDiff = (json.getInt("currtime") - System.currentTimeMillis() / 1000);
                        SycTimeFromServer(timeDiff);
                        // 获取到已过期任务的数量
                        if (json.has("redCount")) {
                            expiredTaskCnt = json.getInt("redCount");
                            Log.d(TAG, "red count:" + expiredTaskCnt);
                        }

                        // 得到返回的任务数组
                        final JSONArray jAry = json.getJSONArray("data");
                        Log.d(TAG, "get tasks from remote, data:" + jAry.toString());

                        final int len = jAry.length();
                        int mtSize = tasks.size();
                        // Uses the size before this page is added, so the final page is still
                        // appended, and only the next call finds no more. With 25 tasks and pages
                        // of 10, the sizes go 10, 20, 25, then stop.
                        hasMoreTask = mtSize < totalTaskCnt;
                        if (hasMoreTask) {
                            for (int i = 0; i < len; i++) {
                                final JSONObject jo = jAry.getJSONObject(i);
                                final TestTask task = TaskFactory.getTask(jo);
                                // 将新的任务加入进来
                                tasks.add(task);
                            }
                        }

                        Log.d(TAG, "Tasks size " + tasks.size());

                        Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());

                        // 当上拉加载更多或者第1个page的时候
                        if ((mPullRefreshListView.isFooterShown() || page == 1) && hasMoreTask) {
                            page += 1;
                        }
                    } else {
                        hasMoreTask = false;
                    }
                } else {
                    isSuccess = false;
                }
            } catch (final JSONException e) {
                Log.e(TAG, "getMyTasksFromRemote content is unknow", e);
                isSuccess = false;
            }

            if (this.isCancelled()) {
                return false;
            }
            return isSuccess;

        }

        @Override
        public Boolean doInBackground(final Void... args) {
            try {
                return run();
            } catch (final Exception e) {
                Log.e(TAG, "GetTaskListFromServer error: " + e.toString());
                return false;
            }

        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d(TAG, "Refresh success");

                // The list is rebuilt from the database, not from tasks, so the rows shown depend
                // on what the database holds.
                updateAdapter(false);

                // 检查当前用户是否还有任务没有参加
                if (mAdapter.getCount() == 0) {
                    new AlertDialog.Builder(mActivity).setTitle("提示")
                            .setMessage("您没有报名的任务, 请切换到【任务广场】报名！").setPositiveButton("确定", null).create().show();
                }

                // Only hides the notice; showing it is left to updateAdapter, based on the
                // database list.
                if (tasks != null && tasks.size() != 0) {
                    mTasksNotice.setVisibility(View.GONE);
                }
            }

            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }

            // 更新已过期任务的数量
            EventBus.getDefault().post(new MyTaskRedPointEvent(false, expiredTaskCnt));
        }

    }

    /**
     * Stores the server-minus-device offset under "timeDiff". commit writes synchronously on the
     * background thread that calls it.
     */
    private void SycTimeFromServer(final long timeDiff) {
        Log.d(TAG, "syc time from server:" + timeDiff);
        final SharedPreferences.Editor editor = mShared.edit();
        editor.putLong("timeDiff", timeDiff);
        editor.commit();
    }

    /**
     * Only attaches the adapter and click listener. Unlike the grid screen, no load starts here;
     * loads come from onResume or the pull gestures.
     */
    private void setAndUpdateAdapter(final MyTaskFragmentAdapter adapter) {
        final ListView lv = mPullRefreshListView.getRefreshableView();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * forceUpdate is only logged, so every call reloads from the database the same way.
     */
    private void updateAdapter(boolean forceUpdate) {
        Log.d(TAG, "Force > :" + forceUpdate);

        // 从数据库获取报名中的任务
        tasksDB = TestDBManager.getInstance().getTasksFromUser(mActivity, mUser);
        Log.d(TAG, "tasksDB:" + tasksDB);

        // A pending forced refresh keeps the notice hidden, even when the database has no tasks
        // yet.
        if (!(tasksDB == null || tasksDB.size() == 0) || mNeedRefresh)
            mTasksNotice.setVisibility(View.GONE);
        else
            mTasksNotice.setVisibility(View.VISIBLE);

        // The package map is built from the same database list that becomes the adapter's rows, so
        // the two stay matched.
        mAdapter.setPackageMap(PackageUtil.getLocalTestPackageOfTasks(mActivity, tasksDB, true));

        Log.d(TAG, "updateAdapter, tasksDB:" + tasksDB);

        mAdapter.setTestTasks(tasksDB);

        mAdapter.notifyDataSetChanged();
        Log.d(TAG, "start to triggle tab badge event!");
        // Fires the host callback on every update, including each resume that skips the server.
        mChangedListener.OnChanged();
    }

    /**
     * Exposes the pull-to-refresh list itself, not the inner ListView.
     */
    public View getShowView() {
        return mPullRefreshListView;
    }
}
