/*
 * Shows the user's test tasks in a pull-to-refresh list that pages through a server query,
 * filtered by the show type and closed flag passed in through getInstance. Creating the view reads
 * those arguments, builds the adapter and starts the first load at once. Each pull down or pull up
 * then runs onRefresh, which starts a GetTaskListFromServer task plus a watchdog thread that
 * cancels it after 60 seconds. The background task appends parsed rows to the shared tasks list
 * and advances page, and its UI-thread callbacks copy that list into the adapter and toggle the
 * empty notice. A refresh interrupted by onPause is restarted in onResume.
 */
package com.tencent.zb.fragment.task;

import android.app.Activity;
import android.content.Context;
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
import com.tencent.zb.fragment.BaseFragment;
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
import org.json.JSONObject;

public class MyTaskFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>,
        AdapterView.OnItemClickListener {
    public static String TAG = "MyTaskFragment";
    /**
     * Static, so each onDoCreateView overwrites it and every instance, including the background
     * task and item clicks, uses the user loaded last.
     */
    public static TestUser mUser;
    /**
     * Rows requested per page; set to 10 in onDoCreateView.
     */
    public int PERPAGE;
    /**
     * Set in doInBackground before the page's rows are added, so it stays true for one extra
     * pull-up that finds the list already full.
     */
    public boolean hasMoreTask;
    public Activity mActivity;
    public MyTaskFragmentAdapter mAdapter;
    public GetTaskListFromServer mGetTaskListFromServerTask = null;
    /**
     * Set when onPause cancels a running refresh, so onResume knows to start it again.
     */
    private boolean mRefreshCancelled;
    public PullToRefreshSwipeListView mPullRefreshListView;
    public SharedPreferences mShared;
    public TextView mTasksNotice;
    /**
     * Next page to fetch on pull-up; starts at 1 and is reset to 1 by a successful pull-down.
     */
    public int page;
    /**
     * Rows loaded so far; replaced or appended on the background thread, so the adapter is only
     * ever handed a copy.
     */
    public List<TestTask> tasks = new ArrayList<TestTask>();
    public int mExpired = 0; // 是否已关闭(0未关闭1已关闭)
    public int mTaskShowType = 0;

    /**
     * 创建MenuItem的回调
     */
    public SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Builds the single swipe button, 90 dp wide, with a white title of size 14.
        private void createMenu(SwipeMenu menu) {
            SwipeMenuItem item = new SwipeMenuItem(mActivity);
            // 设置背景
            item.setBackground(new ColorDrawable(getResources().getColor(R.color.integral_color)));
            item.setWidth(dp2px(90));
            // 设置标题
            item.setTitle("取消报名");
            item.setTitleSize(14);
            item.setTitleColor(Color.WHITE);
            // 添加一个按钮到菜单当中去
            menu.addMenuItem(item);
        }

        @Override
        public void create(SwipeMenu menu) {
            Log.d(TAG, "SwipeMenuCreator view type: " + menu.getViewType());
            // Only rows of view type 0 get the swipe menu; other row types get none.
            if (menu.getViewType() == 0) {
                createMenu(menu);
            }
        }

    };

    /**
     * 保存服务器时间与本地时间的差
     *
     * @param timeDiffs
     */
    private void SycTimeFromServer(long timeDiffs) {
        Log.d(TAG, "syc time from server:" + timeDiffs);
        // commit writes the difference under "timeDiff" in the "zb" preferences before returning.
        SharedPreferences.Editor shared_edit = mShared.edit();
        shared_edit.putLong("timeDiff", timeDiffs);
        shared_edit.commit();
    }

    /**
     * 把自定义的dp值转换为px值
     *
     * @param dpId
     * @return
     */
    private int dp2px(int dpId) {
        // For example, at density 2.0, 90 dp gives 180 px; the float result is truncated toward
        // zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpId, getResources().getDisplayMetrics());
    }

    /**
     * 创建一个实例
     *
     * @param type 任务显示类型
     * @param isExpired 是否已关闭
     * @return
     */
    public static MyTaskFragment getInstance(int type, int isExpired) {
        MyTaskFragment fragment = new MyTaskFragment();
        // Values go into the arguments Bundle so that onDoCreateView can read them back, including
        // after the framework re-creates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("taskShowType", type);
        bundle.putInt("isExpired", isExpired);
        fragment.setArguments(bundle);
        Log.d(TAG, "taskShowType: " + type + ", isExpired: " + isExpired);
        return fragment;
    }

    private void setAndUpdateAdapter(MyTaskFragmentAdapter theAdapter) {
        // The adapter and click listener go on the inner list, whose positions include the header
        // row; the adapter is also set on the wrapper, and the first load starts at the end.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(theAdapter);
        actualListView.setOnItemClickListener(this);
        mPullRefreshListView.setAdapter(theAdapter);
        onRefresh(mPullRefreshListView);
    }

    private void updateAdapter() {
        Log.d(TAG, "updateAdapter");
        // A copy is handed over so later changes to tasks in doInBackground do not alter what the
        // adapter shows until the next call.
        mAdapter.setTestTasks(new ArrayList<TestTask>(tasks));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");
        View view = inflater.inflate(R.layout.test_tasks, container, false);

        // Any exception while wiring the view is logged and the inflated view is still returned.
        try {
            mActivity = getActivity();
            Bundle bundel = getArguments();
            mTaskShowType = bundel.getInt("taskShowType");
            mExpired = bundel.getInt("isExpired");

            this.page = 1;
            this.PERPAGE = 10;
            this.hasMoreTask = true;

            mTasksNotice = (TextView) view.findViewById(R.id.tasks_notice);
            mPullRefreshListView = (PullToRefreshSwipeListView) view.findViewById(R.id.pull_refresh_list);
            // 刷新事件的回调
            mPullRefreshListView.setOnRefreshListener(this);
            mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
            mUser = UserUtil.getUser(mActivity);

            mAdapter = new MyTaskFragmentAdapter(mActivity, mUser);
            // Starts the first refresh before the swipe menu is set up below.
            setAndUpdateAdapter(mAdapter);
            // Only open tasks (mExpired 0) get the swipe menu, with the adapter handling its
            // clicks.
            if (0 == mExpired) {
                // 点击事件和滑动菜单的回调
                mPullRefreshListView.getRefreshableView().setOnMenuItemClickListener(mAdapter);
                mPullRefreshListView.getRefreshableView().setMenuCreator(creator);
            }

        } catch (Exception error) {
            Log.e(TAG, "onDoCreateView error: " + error.toString());
            error.printStackTrace();
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
        // Position 0 is the header, so tapping list position 1 reads adapter item 0; any exception
        // from getItem or from opening the detail is logged and ignored.
        int postion = location - 1; // 这里是去掉pull to refresh那个header的位置
        try {
            TestTask task = (TestTask) mAdapter.getItem(postion);
            TaskUtil.gotoTaskDetail(mActivity, mUser, task);
        } catch (Exception e) {
            Log.d(TAG, "goto task error:" + e.toString());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // A refresh still running when the fragment pauses is cancelled and its spinner closed;
        // the flag makes onResume start a new one.
        if (mPullRefreshListView.isRefreshing()) {
            mGetTaskListFromServerTask.cancel(true);
            mRefreshCancelled = true;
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
        // With nothing more to fetch, the pull-up gesture is closed without a request.
        if (hasMoreTask) {
            onRefresh(refreshView);
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }

    }

    public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        Log.d(TAG, "onRefresh");
        // Enters the refreshing state first, so onPause and the callbacks can test isRefreshing.
        mPullRefreshListView.setRefreshing();
        try {
            mGetTaskListFromServerTask = new GetTaskListFromServer();
            mGetTaskListFromServerTask.execute();
            // Captured in a final local so the watchdog waits on and cancels this run, not a later
            // one stored in the field.
            final GetTaskListFromServer getTaskListFromServerTask = mGetTaskListFromServerTask;
            // check safety timeout
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Blocks this extra thread for up to 60 seconds; normal completion,
                        // failure or cancellation ends it quietly.
                        getTaskListFromServerTask.get(60000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException | ExecutionException | CancellationException e) {

                    } catch (TimeoutException e) {
                        // The toast, the cancel and closing the spinner touch views, so they run
                        // on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "网络超时,请检查网络设置后重试", Toast.LENGTH_LONG).show();
                                getTaskListFromServerTask.cancel(true);
                                if (mPullRefreshListView.isRefreshing()) {
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.d(TAG, "onRefresht:" + e);
        }

    }

    /**
     * 更新任务列表的异步类
     */
    public class GetTaskListFromServer extends AsyncTask<Void, Void, Boolean> {
        public int expiredTaskCnt = 0;

        @Override
        public void onCancelled() {
            // Runs on the UI thread after a cancel, in place of onPostExecute; it shows whatever
            // rows tasks now holds and reveals the notice if there are none, without setting the
            // notice text.
            super.onCancelled();
            Log.d(TAG, "onCancelled");
            updateAdapter();
            if (tasks == null || tasks.size() == 0) {
                mTasksNotice.setVisibility(View.VISIBLE);
            } else {
                mTasksNotice.setVisibility(View.GONE);
            }
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mTasksNotice.setVisibility(View.GONE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                Log.d(TAG, "RefreshTask start");
                // A shown header means a pull-down, which always asks for page 1; otherwise the
                // stored page is requested.
                boolean isPullDown = mPullRefreshListView.isHeaderShown();
                JSONObject json = TaskHttpRequest.getTaskFromRemote(mUser, isPullDown ? 1 : page, PERPAGE, 0, mExpired, mTaskShowType);
                // parse resp_data
                if (json == null) {
                    // A null reply counts as failure, so onPostExecute leaves the list unchanged.
                    return false;
                }
                Log.d(TAG, "json: " + json.toString());
                int result = json.getInt("result");
                Log.i(TAG, "getMyTasksFromRemote result: " + result);
                if (result == 0) {
                    // The page and list are reset only after a reply with result 0, so a failed
                    // pull-down keeps the rows already shown.
                    if (isPullDown) {
                        page = 1;
                        tasks = new ArrayList<TestTask>();
                    }
                    int total = json.getInt("count");
                    int currTime = json.getInt("currtime");
                    // currtime is in seconds, so local millis are divided by 1000; for example,
                    // server 1000 and local 990 store 10.
                    long timeDiff = currTime - System.currentTimeMillis() / 1000; // 服务器时间和客户端时间的差

                    SycTimeFromServer(timeDiff); // 保存时间差
                    if (json.has("redCount")) {
                        int redCount = json.getInt("redCount");
                        Log.d(TAG, "red count:" + redCount);
                    }

                    JSONArray array = json.getJSONArray("data");
                    int correctReturnNum = array.length();
                    int taskCnt = tasks.size();
                    // Compared before this page's rows are added. With count 25 and 10 per page,
                    // pages 1 to 3 add 10, 10 and 5 rows and page reaches 4; the next pull-up
                    // still runs, sees 25 < 25 is false, adds nothing and sets it false.
                    hasMoreTask = taskCnt < total;
                    if (hasMoreTask) {
                        for (int i = 0; i < correctReturnNum; i++) {
                            JSONObject jij = array.getJSONObject(i);
                            tasks.add(TaskFactory.getTask(jij));
                        }

                    }

                    // page moves on after a pull-up or a first-page load, but only while more rows
                    // remain.
                    if (mPullRefreshListView.isFooterShown() || page == 1) {
                        if (hasMoreTask) {
                            page++;
                        }

                    }
                } else {
                    // A non-zero result stops further paging but still returns true, so the
                    // current rows are redisplayed.
                    hasMoreTask = false;
                }

                return true;
            } catch (Exception e) {
                Log.e(TAG, "GetTaskListFromServer error: " + e.toString());
                e.printStackTrace();
                // Any parse or network error returns false, leaving the adapter as it was.
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            Log.d(TAG, "onPostExecute.");
            // Only a true result refreshes the rows and the notice; the spinner is closed and the
            // event is posted either way.
            if (success) {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                if (tasks == null || tasks.size() == 0) {
                    mTasksNotice.setText("未查到相关记录");
                    mTasksNotice.setVisibility(View.VISIBLE);
                } else {
                    mTasksNotice.setVisibility(View.GONE);
                }
            }
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }

            // Posts the red point event with false on every completion, whether or not it
            // succeeded.
            EventBus.getDefault().post(new MyTaskRedPointEvent(false, expiredTaskCnt));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        if (mRefreshCancelled) {
            // The flag is cleared before restarting, so one pause leads to one reload.
            mRefreshCancelled = false;
            onRefresh(mPullRefreshListView);
        }
    }
}
