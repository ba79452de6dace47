/*
 * Shows the signed-in user's points history in a pull-to-refresh list, loaded from the server ten
 * rows a page. Every load goes through onRefresh, which starts a new RefreshTask. The task fetches
 * and parses a page off the main thread into the shared list and page counter. Back on the main
 * thread it hands the list to the adapter and shows or hides the empty notice. A pull down reloads
 * from page 1 and replaces the list, a pull up appends the next page while rows remain, pausing
 * cancels a running load and resuming starts it again.
 */
package com.tencent.zb.activity.integral;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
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

/**
 * Activity which shows the user's integral history
 * 
 */
public class IntegralHistActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final String TAG = "IntegralHistActivity";

    public Activity mActivity;

    public PullToRefreshListView mPullRefreshListView;
    /**
     * Next page to request; starts at 1 and advances only after a successful reply that still had
     * rows to add.
     */
    public int page;
    /**
     * Page size sent with each request, set to 10 in onCreate.
     */
    public int PERPAGE;
    
    /**
     * Becomes false once the list already holds the server's total count; a pull up then only
     * stops the indicator.
     */
    public boolean hasMoreHistory;

    /**
     * Written by the background task and replaced by a new list on a pull down, so updateAdapter
     * must pass it to the adapter again after each load.
     */
    public List<IntegralHistory> mIntegralHistorys;

    public IntegralHistFragmentAdapter mAdapter;

    public TextView mIntegralsNotice;
    
    public TestUser mUser;
    
    public RefreshTask mRefreshTask;
    /**
     * Set when onPause cancels a running load, so that onResume can start it again.
     */
    private boolean mRefreshCancelled;

    public LinearLayout mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate.");

        mActivity = this;
        setContentView(R.layout.test_integral_hist);

        Bundle bundle = mActivity.getIntent().getExtras();
        mUser = UserUtil.getUser(mActivity);

        mIntegralsNotice = (TextView) findViewById(R.id.integrals_notice);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        
        page = 1;
        PERPAGE = 10;
        hasMoreHistory = true;

        mIntegralHistorys = new ArrayList<IntegralHistory>();

        mPullRefreshListView.setOnRefreshListener(this);

        mAdapter = new IntegralHistFragmentAdapter(mActivity);
        // Binding the adapter also starts the first load through onRefresh.
        setAndUpdateAdapter(mAdapter);
        
        mBack = (LinearLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mActivity.finish();
            }
        });
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int location, long rowid) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(mActivity);
        // Rebinds the current list before any interrupted load is restarted.
        updateAdapter();
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            // Repeats the load that onPause cut off; the flag is cleared first so this happens
            // only once per cancel.
            onRefresh(mPullRefreshListView);
        }
    }

    private void setAndUpdateAdapter(IntegralHistFragmentAdapter adapter) {

        ListView actualListView = mPullRefreshListView.getRefreshableView();

        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(this);

        onRefresh(mPullRefreshListView);
    }

    private void updateAdapter() {
        mAdapter.setIntegralHistorys(mIntegralHistorys);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With no rows left, the pull up only ends the indicator and sends no request.
        if (hasMoreHistory)
            onRefresh(refreshView);
        else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPullRefreshListView.setRefreshing(true);

        // An AsyncTask can execute only once, so each refresh builds a new task.
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute();
    }

    public void doRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.setRefreshing(true);
        onRefresh(refreshView);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // when activity pauses, cancel the refreshing if in progress
        if (mPullRefreshListView.isRefreshing()) {
            // cancel(true) may interrupt the worker mid-request, and onPostExecute is then
            // skipped, so the indicator is ended here instead.
            mRefreshTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }
    
    private boolean getIntegralHistFromRemote() {
        try {
            // If need to refresh, set page to 1
            boolean isPullDown = mPullRefreshListView.isHeaderShown();
            
            JSONObject json = IntegralHttpRequest.getIntegralHistory(mUser, isPullDown ? 1 : page, PERPAGE);
            // A null reply counts as failure, so onPostExecute leaves the list and notice as they
            // were.
            if (json == null) {
                Log.d(TAG, "Json: " + json);
                return false;
            }

            int rc = json.getInt("result");
            Log.i(TAG, "getIntegralHistFromRemote result: " + rc);

            // A nonzero result still returns true, so the adapter is refreshed with the unchanged
            // list.
            if (rc == 0) {
                // The page and list are reset only after a reply with result 0, so a failed
                // request keeps the old rows.
                if (isPullDown) {
                    page = 1;
                    mIntegralHistorys = new ArrayList<IntegralHistory>();
                }
                int totalCount = json.getInt("count");
                JSONArray data = json.getJSONArray("data");
                int count = data.length();
                // Compared with the size before this page is added. With a total of 25 and 20 rows
                // held, it is true and the 5 new rows are appended. The next pull up sees 25 of
                // 25, sets it false and appends nothing.
                hasMoreHistory = (mIntegralHistorys.size() < totalCount);
                if (hasMoreHistory) {
                    for (int i = 0; i < count; i++) {
                        JSONObject history = (JSONObject)data.getJSONObject(i);

                        IntegralHistory mHistory = new IntegralHistory();
                        // Missing fields default to 0 or an empty string, except integralAndOrSub,
                        // which defaults to 1.
                        mHistory.setCaseId(history.has("caseId") ? history.getLong("caseId") : 0);
                        mHistory.setTaskName(history.has("taskName") ? history.getString("taskName") : "");
                        mHistory.setCaseName(history.has("caseName") ? history.getString("caseName") : "");
                        mHistory.setGiftId(history.has("giftId") ? history.getLong("giftId") : 0);
                        mHistory.setGiftName(history.has("giftName") ? history.getString("giftName") : "");
                        mHistory.setCreatedAt(history.has("created_at") ? history.getString("created_at") : "");
                        mHistory.setIntegral(history.has("integral") ? history.getLong("integral") : 0);
                        mHistory.setExperience(history.has("experience") ? history.getLong("experience") : 0);
                        mHistory.setTaskId(history.has("taskId") ? history.getLong("taskId") : 0);
                        mHistory.setType(history.has("type") ? history.getInt("type") : 0);
                        mHistory.setTypeDesc(history.has("typeDesc") ? history.getString("typeDesc") : "");
                        mHistory.setUin(history.has("uin") ? history.getLong("uin") : 0);
                        mHistory.setDetail(history.has("detail") ? history.getString("detail") : "");
                        mHistory.setIntegralAndOrSub(history.has("integralAndOrSub") ? history.getInt("integralAndOrSub") : 1);
                        mIntegralHistorys.add(mHistory);
                    }
                }
                
                // The counter moves on after page 1 or a pull up. Loading page 1 leaves it at 2,
                // and a pull up that loads page 2 leaves it at 3. A pull down resets it to 1 and
                // then to 2.
                if (mPullRefreshListView.isFooterShown() || page == 1) {
                    if (hasMoreHistory) {
                        page++;
                    }
                }
            }
        } catch (JSONException e) {
            // A missing result, count or data key, or a malformed row, ends the load as a failure;
            // rows already appended in this pass stay in the list.
            Log.e(TAG, "getIntegralHistFromRemote content is unknow", e);
            return false;
        }

        return true;
    }
    
    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        private boolean run() {
            Log.d(TAG, "RefreshTask start");
            boolean result = getIntegralHistFromRemote();
            // A cancelled task reports failure even when the fetch itself succeeded.
            return isCancelled() ? false : result;
        }
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Hidden while loading; onPostExecute shows it again only when a successful load
            // leaves the adapter empty.
            mIntegralsNotice.setVisibility(View.GONE);
        }
        
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                return run();
            } catch (Exception e) {
                Log.e(TAG, "RefreshTask error", e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    mIntegralsNotice.setVisibility(View.VISIBLE);
                } else {
                    mIntegralsNotice.setVisibility(View.GONE);
                }
            }
            // The indicator is ended whether or not the load succeeded.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }
}
