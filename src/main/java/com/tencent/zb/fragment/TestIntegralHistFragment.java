/*
 * Shows a user's points history as a paged pull-to-refresh list. onDoCreateView sets up the paging
 * state and adapter and then starts the first load. Each load runs RefreshTask, whose
 * doInBackground calls getIntegralHistFromRemote to fetch a page and extend or replace
 * mIntegralHistorys. onPostExecute then hands the list to the adapter on the UI thread. Pulling
 * down reloads from page 1, and pulling up appends the next page only while hasMoreHistory holds.
 * onPause cancels a running load, and onResume restarts it through the mRefreshCancelled flag.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.adapters.integral.IntegralHistFragmentAdapter;
import com.tencent.zb.models.IntegralHistory;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.IntegralHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestIntegralHistFragment extends BaseFragment implements
    PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final String TAG = "TestIntegralHistFragment";

    public TestUser mUser;
    public Activity mActivity;
    public RefreshTask mRefreshTask;

    public PullToRefreshListView mPullRefreshListView;
    public IntegralHistFragmentAdapter mAdapter;
    public TextView mIntegralsNotice;
    /**
     * page is the next page to request, starting at 1; PERPAGE is the page size sent with each
     * request.
     */
    public int page, PERPAGE;
    /**
     * True while fewer rows are loaded than the server's total count; pull-up skips the request
     * when it is false.
     */
    public boolean hasMoreHistory;
    public List<IntegralHistory> mIntegralHistorys;
    /**
     * Set when onPause cancels a load, so onResume knows to start it again.
     */
    private boolean mRefreshCancelled;

    /**
     * Runs on the RefreshTask background thread and changes page, hasMoreHistory and
     * mIntegralHistorys, which the UI thread later reads. It returns false when no JSON arrives or
     * the JSON cannot be read.
     */
    private boolean getIntegralHistFromRemote() {
        boolean getRemoteJsonSuccess = true;
        try {

            // A pull-down restarts paging, so the request is for page 1.
            boolean isPullDown = mPullRefreshListView.isHeaderShown();
            if (isPullDown) {
                // 如果刷新列表的话，需要更新第一页的数据
                page = 1;
            }
            // A null response leaves the list and page unchanged and reports failure.
            JSONObject json = IntegralHttpRequest.getIntegralHistory(mUser, page, PERPAGE);
            if (null == json) {
                Log.d(TAG, "Json: " + json);
                getRemoteJsonSuccess = false;
            } else {
                if (isPullDown) {
                    // 如果刷新列表的话，且获取数据json不为空时,需要删除旧数据，更新第一页的数据
                    mIntegralHistorys = new ArrayList<IntegralHistory>();
                }
                // For a pull-down the old rows are dropped once any JSON arrives; rows are added
                // and page moves only when result is 0.
                int result = json.getInt("result");
                Log.i(TAG, "getIntegralHistFromRemote result: " + result);
                if (result == 0) {
                    int count  = json.getInt("count");
                    JSONArray historyArray = json.getJSONArray("data");

                    int size = historyArray.length();
                    // This is checked before appending. With count 25 and PERPAGE 10, loads add
                    // 10, 10 and 5 rows. The fourth check finds 25 < 25 false, adds nothing and
                    // ends paging.
                    hasMoreHistory = (mIntegralHistorys.size() < count);//已加载条数是否小于总条数

                    if (hasMoreHistory) {
                        for (int i = 0; i < size; i++) {
                            JSONObject historyObj = historyArray.getJSONObject(i);
                            IntegralHistory integralHistory = new IntegralHistory();

                            // Fields missing from a row default to 0 or an empty string, so
                            // partial rows still appear.
                            integralHistory.setCaseId(historyObj.has("caseId") ? historyObj.getLong("caseId") : 0);
                            integralHistory.setTaskName(historyObj.has("taskName") ? historyObj.getString("taskName") : "");
                            integralHistory.setCaseName(historyObj.has("caseName") ? historyObj.getString("caseName") : "");
                            integralHistory.setGiftId(historyObj.has("giftId") ? historyObj.getLong("giftId") : 0);
                            integralHistory.setGiftName(historyObj.has("giftName") ? historyObj.getString("giftName") : "");
                            integralHistory.setCreatedAt(historyObj.has("created_at") ? historyObj.getString("created_at") : "");
                            integralHistory.setIntegral(historyObj.has("integral") ? historyObj.getLong("integral") : 0);
                            integralHistory.setExperience(historyObj.has("experience") ? historyObj.getLong("experience") : 0);
                            integralHistory.setTaskId(historyObj.has("taskId") ? historyObj.getLong("taskId") : 0);
                            integralHistory.setType(historyObj.has("type") ? historyObj.getInt("type") : 0);
                            integralHistory.setTypeDesc(historyObj.has("typeDesc") ? historyObj.getString("typeDesc") : "");
                            integralHistory.setUin(historyObj.has("uin") ? historyObj.getLong("uin") : 0);
                            integralHistory.setDetail(historyObj.has("detail") ? historyObj.getString("detail") : "");
                            mIntegralHistorys.add(integralHistory);

                        }
                    }

                    Log.d(TAG, "Found new " + historyArray.length() + " task");
                    Log.d(TAG, "integralHistory size " + mIntegralHistorys.size());
                    Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
                    // The page advances after a pull-up or a page-1 load, and only while more rows
                    // remain. In the example, page goes 1, 2, 3, 4 and then stays.
                    if (mPullRefreshListView.isFooterShown() || page == 1) {
                        if (hasMoreHistory) {
                            //如果是通过滑到底或者页数等于第一页的情况下，并还有数据的话，则才能将页数加1
                            ++page;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getIntegralHistFromRemote content is unknow", e);
            getRemoteJsonSuccess = false;
        }
        return getRemoteJsonSuccess;
    }

    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        public RefreshTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mIntegralsNotice.setVisibility(View.GONE);
        }

        /**
         * A cancelled task reports false even if the fetch succeeded.
         */
        private boolean run() {
            Log.d(TAG, "RefreshTask start");
            boolean getSuccess = getIntegralHistFromRemote();
            if (isCancelled())
                return false;
            return getSuccess;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Unchecked errors, such as a null list or view, become a failed refresh rather than a
            // crash on the background thread.
            try {
                return run();
            } catch (Exception e) {
                Log.e(TAG, "RefreshTask error", e);
                return false;
            }
        }

        /**
         * On failure the adapter is not touched, but the refresh indicator is still stopped below.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                // The empty-history notice is shown only after a successful load that leaves the
                // adapter with no rows.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    mIntegralsNotice.setVisibility(View.VISIBLE);
                } else {
                    mIntegralsNotice.setVisibility(View.GONE);
                }
            }
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }

        }

    }

    /**
     * Attaching the adapter also starts the first load through onRefresh.
     */
    private void setAndUpdateAdapter(IntegralHistFragmentAdapter adapter) {
        ListView lv = mPullRefreshListView.getRefreshableView();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        onRefresh(mPullRefreshListView);
    }
    /**
     * Passes the shared list to the adapter and redraws it; it must run on the UI thread.
     */
    private void updateAdapter() {
        mAdapter.setIntegralHistorys(mIntegralHistorys);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    public void doRefresh(PullToRefreshBase<ListView> refreshView) {
        // The indicator is switched on first so the list shows the loading state at once.
        refreshView.setRefreshing(true);
        onRefresh(refreshView);
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_integral_hist,
                                     container,
                                     false);

        try {
            mActivity = getActivity();
            mActivity.getIntent().getExtras();
            mUser = UserUtil.getUser(mActivity);

            mIntegralsNotice = (TextView) view.findViewById(R.id.integrals_notice);
            mPullRefreshListView = (PullToRefreshListView) view
                                   .findViewById(R.id.pull_refresh_list);

            // Paging state is reset here, before setAndUpdateAdapter starts the first load that
            // reads it.
            page = 1;//当前页
            PERPAGE = 10; //每页记录数
            hasMoreHistory = true;
            mIntegralHistorys = new ArrayList<IntegralHistory>();
            mPullRefreshListView.setOnRefreshListener(this);
            mAdapter = new IntegralHistFragmentAdapter(mActivity);
            setAndUpdateAdapter(mAdapter);


        } catch (Exception e) {
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }


        return view;
    }


    // 为了在焦点不在此页面时不请求网络
    @Override
    public void onPause() {
        // Only a load that is still running is cancelled, so onResume restarts only a load that
        // was cut off.
        super.onPause();
        // 如果取消refreshTask
        if (mPullRefreshListView.isRefreshing()) {
            mRefreshTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 向下拉，刷新数据接口
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh(refreshView);
    }

    /**
     * 向上拉，增加数据接口
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //hasMoreHistory标示是否还有记录需要加载
        if (hasMoreHistory) {
            // When no rows remain, the footer indicator is closed at once and no request is sent.
            onRefresh(refreshView);
        } else {
            //最后一页不需要loading
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    /**
     * 刷新函数
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A new RefreshTask is made on every call, because an AsyncTask can run only once.
        mPullRefreshListView.setRefreshing(true);
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(mActivity);
        // The adapter is resynced with whatever list the last load left.
        updateAdapter();
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            onRefresh(mPullRefreshListView);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
