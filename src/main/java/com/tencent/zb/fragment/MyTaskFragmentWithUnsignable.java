/*
 * Shows the signed-in user's task list page by page from the server, with pull-down to reload and
 * pull-up to load the next page. onDoCreateView reads the "taskShowType" argument, wires the list,
 * user and adapter, and setAndUpdateAdapter starts the first load through onRefresh. Each
 * onRefresh starts a RefreshTask and a watcher thread. The task's background run() fetches one
 * page and either rebuilds or appends to the shared tasks list, advances page, and stores the
 * server clock offset. Its UI-thread callbacks push tasks into the adapter, set the notice text,
 * stop the refresh spinner and post a MyTaskRedPointEvent. onResume reloads from page one when the
 * "myTaskNeedFresh" flag in the "zb" preferences is set, then clears the flag.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeMenu;
import com.handmark.pulltorefresh.library.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.SwipeMenuItem;
import com.handmark.pulltorefresh.library.SwipeMenuListView;
import com.tencent.zb.R;
import com.tencent.zb.adapters.task.MyTaskFragmentAdapter;
import com.tencent.zb.event.MyTaskRedPointEvent;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskFragmentWithUnsignable extends BaseFragment implements
                 PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>,
                 AdapterView.OnItemClickListener {


    // activity
    public Activity mActivity;

    // views in the fragment
    public PullToRefreshSwipeListView mPullRefreshListView;

    /**
     * Static, so it is shared by every instance of this fragment; each onDoCreateView overwrites
     * it with the user from UserUtil.
     */
    public static TestUser mUser;

    /**
     * The latest task started by onRefresh, replaced on every call; onPause cancels whichever task
     * it holds at that moment.
     */
    public RefreshTask mRefreshTask;
    // page number
    public int page;
    // number per page
    public int PERPAGE;
    // mainTasks
    public List<TestTask> tasks = new ArrayList<TestTask>();

    // if has more till refresh
    public boolean hasMoreTask;

    public MyTaskFragmentAdapter mAdapter;

    /**
     * Shown in place of the list when there are no rows, or with a progress text while a non-pull
     * refresh runs.
     */
    public TextView mTasksNotice;

    public SharedPreferences mShared;

    /**
     * Holds the value of the "myTaskNeedFresh" preference as last read in onResume.
     */
    public Boolean mMyTaskNeedFresh;

    /**
     * onDoCreateView appends the show type, so type 2 logs as "MyTaskFragmentWithUnsignable2",
     * which tells apart instances that show different types.
     */
    public String TAG = "MyTaskFragmentWithUnsignable";

    /**
     * Only read by the empty-list checks; while it is false, an empty list shows the "未查到相关记录"
     * notice.
     */
    public boolean mNeedRefresh = false;

    /**
     * Sent unchanged as the expired filter in every request; nothing in this class changes it from
     * 0.
     */
    public int mExpired = 0;
    
    /**
     * Copied from the "taskShowType" argument and sent with every request, so each instance lists
     * one kind of task.
     */
    public int mTaskShowType = 0;

    /**
     * Stores server time minus device time, in seconds, under "timeDiff"; commit() writes
     * synchronously, which is acceptable because run() calls this on the background thread.
     */
    private void SycTimeFromServer(long timeDiff) {
        Log.d(TAG, "syc time from server:" + timeDiff);
        SharedPreferences.Editor editor = mShared.edit();
        editor.putLong("timeDiff", timeDiff);
        editor.commit();
    }

    /**
     * asynchronous task for refreshing the task list
     */
    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Taken from the optional "redCount" field of the response; it stays 0 when that field is
         * absent and is posted with the red-point event.
         */
        public int expiredTaskCnt = 0;

        /**
         * run refresh task -- down load data from remote server
         * 
         * @return true if refresh successfully,false otherwise
         */
        private boolean run() {
            // A shown header means a pull-down reload, which starts from page 1 and rebuilds the
            // list; any other refresh appends to it. The method returns true for every parsed
            // response, whatever its result code, and false for a null response or a JSON error.
            Log.d(TAG, "RefreshTask start");
            try {
                // get tasks from remote
                if (mPullRefreshListView.isHeaderShown()) {
                    // A pull-down always restarts from the first page, whatever page earlier loads
                    // had reached.
                    page = 1;
                }
                JSONObject node = TaskHttpRequest.getTaskFromRemote(
                    mUser, page, PERPAGE, 0L, mExpired, mTaskShowType);
                if (node != null) {
                    Log.d(TAG, "json: " + node.toString());
                    // The list is swapped for a new one only after a response arrives, so a failed
                    // request leaves the old rows in place.
                    if (mPullRefreshListView.isHeaderShown())
                        tasks = new ArrayList<TestTask>();
                    int ret = node.getInt("result");
                    Log.i(TAG, "getMyTasksFromRemote result: " + ret);
                    if (ret == 0) {
                        int count = node.getInt("count");
                        long currTime = (System.currentTimeMillis() / 1000);
                        // Both values are in seconds; for example, a server "currtime" of 1000 and
                        // a device time of 990 store an offset of 10.
                        long timeDiff = node.getInt("currtime") - currTime;
                        SycTimeFromServer(timeDiff);
                        if (node.has("redCount")) {
                          int redCount = node.getInt("redCount");
                          Log.d(TAG, "red count:" + redCount);
                          expiredTaskCnt = redCount;
                        }
                        JSONArray data = node.getJSONArray("data");
                        int user_task_len = data.length();
                        int taskNum = tasks.size();

                        // Compares the rows already held, counted before this page is added, with
                        // the server's total. For example, 20 held against a count of 20 drops
                        // this page's rows and stops later pull-ups. After a pull-down the list is
                        // empty, so taskNum is 0.
                        hasMoreTask = (taskNum < count);
                        if (hasMoreTask) {
                            // put json data into array list
                            for (int i = 0; i < user_task_len; i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                TestTask task = TaskFactory.getTask(jsonObject);
                                tasks.add(task);
                            }
                        }
                        // The page advances only while more rows exist and this load was a pull-up
                        // or page 1. For example, with count 25 the first load moves to page 2 and
                        // the next pull-up moves to page 3.
                        if((mPullRefreshListView.isFooterShown() || page == 1) && hasMoreTask)
                            page++;
                        return true;
                    } else {
                        // A non-zero result stops further pull-up loads but still counts as
                        // success, so onPostExecute still refreshes the adapter.
                        hasMoreTask = false;
                        return true;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getMyTasksFromRemote content is unknow", e);
            }
            return false;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "onCancelled");
            updateAdapter();
            if (tasks != null && tasks.size() != 0) {
                mTasksNotice.setVisibility(View.GONE);
            } else {
                mTasksNotice.setVisibility(View.VISIBLE);
            }
            if (mPullRefreshListView.isRefreshing())
                mPullRefreshListView.onRefreshComplete();
            if ((tasks == null || tasks.size() == 0) && !mNeedRefresh) {
                mTasksNotice.setText("未查到相关记录");
                mTasksNotice.setVisibility(View.VISIBLE);
            } else {
                mTasksNotice.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mTasksNotice.setVisibility(View.GONE);
            if (mPullRefreshListView.isFooterShown()) {
                mTasksNotice.setVisibility(View.GONE);
            } else if (!mPullRefreshListView.isHeaderShown()
                       && mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
                mTasksNotice.setVisibility(View.VISIBLE);
                mTasksNotice.setText("正在刷新...");
            } else
                mTasksNotice.setVisibility(View.GONE);
            Log.d(TAG, "is refreshing: " + mPullRefreshListView.isRefreshing());
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean r = false;
            try {
                r = run();
            } catch (Exception e) {
                Log.e(TAG, "RefreshTask error", e);
            }
            return r;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A false result leaves the adapter untouched, but the spinner is still stopped and
            // the red-point event is still posted.
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute.");
            if ((tasks == null || tasks.size() == 0) && !mNeedRefresh) {
                mTasksNotice.setText("未查到相关记录");
                mTasksNotice.setVisibility(View.VISIBLE);
            } else {
                mTasksNotice.setVisibility(View.GONE);
            }
            if (result) {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                if (tasks != null && tasks.size() != 0) {
                    mTasksNotice.setVisibility(View.GONE);
                } else {
                    mTasksNotice.setVisibility(View.VISIBLE);
                }
            }
            if (mPullRefreshListView.isRefreshing())
                mPullRefreshListView.onRefreshComplete();
            // Posted after every completed refresh, whether it succeeded or not, carrying 0 when
            // this task saw no "redCount".
            EventBus.getDefault().post(new MyTaskRedPointEvent(false, expiredTaskCnt));//显示红点
        }

    }

    /**
     * update adapter
     */
    private void updateAdapter() {
        // Calls notifyDataSetChanged, so it must run on the UI thread; here only onCancelled and
        // onPostExecute call it.
        Log.d(TAG, "updateAdapter");
        mAdapter.setTestTasks(tasks);
        mAdapter.notifyDataSetChanged();
    }

    @SuppressLint("Recycle")
    private void setAndUpdateAdapter(MyTaskFragmentAdapter adapter) {
        // Binds the adapter on both the inner list and the pull-to-refresh wrapper and starts the
        // first load. It then clears "myTaskNeedFresh"; apply() updates the in-memory preferences
        // at once, so the onResume that follows reads false and does not start a second load.
        ListView listView = mPullRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mPullRefreshListView.setAdapter(adapter);
        onRefresh(mPullRefreshListView);
        SharedPreferences.Editor encode = mShared.edit();
        encode.putBoolean("myTaskNeedFresh", false);
        encode.apply();

    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * show type arrives through the arguments bundle instead.
     */
    public MyTaskFragmentWithUnsignable() {
    }

    /**
     * Returns null until onDoCreateView has run.
     */
    public View getShowView() {
        return mPullRefreshListView;
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater,
                               ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.test_tasks, container, false);

        try {
            mActivity = getActivity();
            // getInt gives 0 when the key is missing; if there are no arguments at all, the
            // exception lands in the catch below and the view is returned unwired.
            mTaskShowType = (int)getArguments().getInt("taskShowType");
            TAG += mTaskShowType;
            // setup number page
            page = 1;
            PERPAGE = 10;
            hasMoreTask = true;

            // task notice
            mTasksNotice = (TextView)v.findViewById(R.id.tasks_notice);

            // get the ListView
            mPullRefreshListView = (PullToRefreshSwipeListView)v
                .findViewById(R.id.pull_refresh_list);

            // refresh
            mPullRefreshListView.setOnRefreshListener(this);

            // get sharedPreference
            mShared = mActivity.getSharedPreferences("zb", 0);
            mUser = UserUtil.getUser(mActivity);
            // set adapter,and download data and update adapter after setting it
            mAdapter = new MyTaskFragmentAdapter(mActivity, mUser);
            // mShared and mUser must be set before this call, because it starts a request for
            // mUser and writes to mShared.
            setAndUpdateAdapter(mAdapter);

            // set swipe listener
            mPullRefreshListView.getRefreshableView().setOnMenuItemClickListener(mAdapter);

            // set swipe creator
            mPullRefreshListView.getRefreshableView().setMenuCreator(creator);

        } catch (Exception e) {
            // Setup failures are only logged, and the inflated view is returned even though its
            // list may lack a listener, an adapter or the swipe menu.
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Gives rows of view type 0 a single "取消报名" swipe item and leaves other view types with an
     * empty menu; taps on the item go to mAdapter as the menu click listener.
     */
    public SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            Log.d(TAG, "SwipeMenuCreator view type: " + menu.getViewType());
            if (menu.getViewType() == 0) {
                createMenu(menu);
            }
        }

        private void createMenu(SwipeMenu menu) {

            // create "cancel" item
            SwipeMenuItem item = new SwipeMenuItem(mActivity);

            item.setBackground(new ColorDrawable(Color.rgb(0xF7, 0x38, 0x09)));
            // set item width
            item.setWidth(dp2px(90));
            // set item title
            item.setTitle("取消报名");
            // set item title fontsize
            item.setTitleSize(14);
            // set item title font color
            item.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(item);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // the list has a header row, so shift the position by one
        int index = position - 1;
        try {
            // Maps list position to adapter index, so position 1 gives item 0. Failures, such as
            // index -1 for position 0, are logged and ignored.
            TestTask task = (TestTask)mAdapter.getItem(index);
            TaskUtil.gotoTaskDetail(mActivity, mUser, task);
        } catch (Exception e) {
            Log.d(TAG, "goto task error:" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) can interrupt the worker thread, and Android then calls onCancelled instead
        // of onPostExecute.
        if (mPullRefreshListView.isRefreshing()) {
            mRefreshTask.cancel(true);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        Log.d(TAG, "pull down start.");
        onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Once the last load reported no more tasks, a pull-up just stops its indicator without
        // sending a request.
        if (hasMoreTask) {
            onRefresh(refreshView);
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    /**
     * Serves pull-down, pull-up and programmatic reloads alike. Which page is fetched, and whether
     * the list is rebuilt, depends on whether the header or footer is showing when run() executes.
     */
    public void onRefresh(final PullToRefreshBase<SwipeMenuListView> refreshView) {
        Log.d(TAG, "onRefresh");
        // Puts the list into the refreshing state that onPreExecute, onPause and the completion
        // callbacks check.
        mPullRefreshListView.setRefreshing();
        try {
            mRefreshTask = new RefreshTask();
            mRefreshTask.execute();
            // Copied into a final local so the watcher keeps a reference to its own task after
            // mRefreshTask is replaced by a later call.
            final RefreshTask refreshTask = mRefreshTask;
            // 60 s timeout
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits on the task started by this call, not on a later one.
                        refreshTask.get(60000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                    } catch (CancellationException e) {
                    } catch (TimeoutException e) {
                        // Only a timeout reaches the UI. After 60 s the watcher shows a toast,
                        // cancels its task and stops the spinner; interruption, cancellation or
                        // failure end the watcher silently.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "网络超时,请检查网络设置后重试",
                                               Toast.LENGTH_LONG).show();
                                refreshTask.cancel(true);
                                if (mPullRefreshListView.isRefreshing())
                                    mPullRefreshListView.onRefreshComplete();
                            }
                        });
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            Log.d(TAG, "onRefresht:" + e);
        }
    }

    private int dp2px(int dp) {
        // Converts using the screen density and truncates toward zero; for example, 90 dp at
        // density 2.0 gives 180 px.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                dp, getResources().getDisplayMetrics());
        return px;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        // Another screen sets this flag to ask for a reload; it is cleared right after the refresh
        // starts, so one flag triggers one reload.
        mMyTaskNeedFresh = mShared.getBoolean("myTaskNeedFresh", false);
        if (mMyTaskNeedFresh) {
            page = 1;
            // Emptying the list here makes a reload without the header shown still start from no
            // rows, since run() only rebuilds the list on a pull-down.
            tasks = new ArrayList<TestTask>();
            onRefresh(mPullRefreshListView);
            SharedPreferences.Editor encode = mShared.edit();
            encode.putBoolean("myTaskNeedFresh", false);
            encode.apply();
        }

    }
}
