/*
 * Loads and shows the history of one test case as a pull-to-refresh list. Setup in onDoCreateView
 * reads the user, task and case, wires the adapter and starts the first load through onRefresh.
 * Each load is a getCaseHistFromServer task: its background step calls addCaseHistFromRemote,
 * which requests the case flow from the server and parses it into mLoadedFlows, and onPostExecute
 * then swaps that list into mCaseflows or shows the notice. onPause cancels a running load and
 * onResume restarts it, while an EventBus event also triggers a reload. Tapping a row opens its
 * flow in FeedbackDetailActivity.
 */
package com.tencent.zb.fragment.subtask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.tencent.zb.activity.feedback.FeedbackDetailActivity;
import com.tencent.zb.adapters.subtask.CaseFlowAdapter;
import com.tencent.zb.event.RefreshFeedbackListEvent;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.ReportCollect;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the refresh listener and the item click listener of its own list, so every pull and
 * tap comes back into this fragment.
 */
@SuppressLint("UseSparseArrays")
public class TestCaseHistFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    public TestUser mUser;
    public TestTask mTask;
    public TestCase mTestCase;
    /**
     * Backs the adapter and is what item clicks index into; each successful load replaces it with
     * a new list rather than appending to it.
     */
    public List<TestCaseFlow> mCaseflows;
    // Filled on the background thread only; handed to mCaseflows on the UI thread.
    private List<TestCaseFlow> mLoadedFlows;

    // Refresh
    public PullToRefreshListView mPullRefreshListView;
    /**
     * Holds only the most recently started task, so onPause can cancel that one and no earlier
     * task.
     */
    public getCaseHistFromServer mRefreshTask;
    /**
     * Set only when onPause interrupts a load in progress, so onResume reloads just in that case.
     */
    private boolean mRefreshCancelled;
    // Adapter
    public CaseFlowAdapter mAdapter;
    /**
     * Hidden at the start of every load and shown again when a load ends with false.
     */
    public TextView mCaseFlowNotice;

    public Activity mActivity;

    public static final String TAG = "TestCaseHistFragment";

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
        // A cancelled AsyncTask does not run onPostExecute, so the refresh indicator has to be
        // closed here or it would keep spinning.
        if (mPullRefreshListView.isRefreshing()) {
            mRefreshTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 设置并更新adapter
     */
    private void setAndUpdateAdapter() {
        // Wired once during setup; later data changes go through updateAdapter and do not set the
        // adapter again.
        ListView listView = mPullRefreshListView.getRefreshableView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 更新Adapter
     */
    private void updateAdapter() {
        // The current list is handed over before the notify call, so the redraw uses the newly
        // loaded flows.
        mAdapter.setTestCaseFlow(mCaseflows);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        View view = inflater.inflate(R.layout.test_case_hist, container, false);

        try {
            mActivity = getActivity();
            mUser = UserUtil.getUser(mActivity);
            mTask = mUser.getTestTask();

            Log.d(TAG, "task:" + mTask.toString());

            // Pairs with the unregister in onDestroy; any RefreshFeedbackListEvent posted in
            // between starts a reload.
            EventBus.getDefault().register(this);

            mTestCase = mUser.getTestCase();
            if (mTestCase == null) {
                Log.d(TAG, "test case is null");
            }
            // Starts empty, so a tap before the first load finishes finds no item and is only
            // logged.
            mCaseflows = new ArrayList<TestCaseFlow>();
            mCaseFlowNotice = (TextView) view.findViewById(R.id.case_flow_notice);
            mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
            mPullRefreshListView.setOnRefreshListener(this);

            // The adapter must exist before onRefresh below, because onPostExecute passes the
            // loaded list to mAdapter.
            mAdapter = new CaseFlowAdapter(mActivity);
            setAndUpdateAdapter();

            // 启动下拉刷新
            onRefresh();
        }
        catch (Exception e) {
            // Any setup failure is only logged and the inflated view is still returned, so fields
            // after the failing step stay null.
            Log.e(TAG, "onDoCreateView error: " +  e.toString());
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "on item click, show case detail");
        // The tapped position is shifted down by one before indexing mCaseflows, so position 3
        // opens the flow at index 2.
        position = position - 1;
        try {
            TestCaseFlow caseFlow = mCaseflows.get(position);
            Intent intent = new Intent(mActivity, FeedbackDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("caseflow", caseFlow);
            bundle.putInt("fromCaseFlow", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e) {
            // An index outside mCaseflows, such as a tap at position 0, ends up here and opens
            // nothing.
            Log.e(TAG, "go to case detail error", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mRefreshCancelled) {
            // The flag is cleared before reloading, so a later resume without another interrupted
            // load does not reload again.
            mRefreshCancelled = false;
            onRefresh();
        }
    }

    // 接收EventBus广播
    @Subscribe
    public void onRefreshFeedbackListEvent(RefreshFeedbackListEvent event) {
        Log.d(TAG, "received RefreshFeedbackListEventre");
        // Starts a new task whether or not another load is still running.
        onRefresh();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down and pulling up run the same full reload; neither direction pages.
        mPullRefreshListView.setRefreshing(true);
        onRefresh();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPullRefreshListView.setRefreshing(true);
        onRefresh();
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        // The indicator shown here is closed by onPostExecute, or by onPause when the task is
        // cancelled.
        mPullRefreshListView.setRefreshing(true);

        // An AsyncTask instance can run only once, so each refresh builds a new one.
        mRefreshTask = new getCaseHistFromServer();
        mRefreshTask.execute();
    }

    /**
     * Runs the history request off the UI thread. doInBackground fills a separate list, and only
     * onPostExecute sets it as mCaseflows and hands it to the adapter on the UI thread.
     */
    public class getCaseHistFromServer extends AsyncTask<Void, Void, Boolean> {
        private List<TestCaseFlow> mFlows;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Hiding the notice here keeps an old failure message off the screen while the new
            // request is running.
            mCaseFlowNotice.setVisibility(View.GONE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "getCaseHistFromServer start");
            try {
                // 初始化服务器的用例列表(Server端数据)
                mLoadedFlows = new ArrayList<TestCaseFlow>();

                // Cancellation is checked only before the request; once addCaseHistFromRemote has
                // started it runs to the end unless interrupted.
                if (isCancelled()) return false;

                int result = addCaseHistFromRemote();
                // The task keeps its own reference to the list it filled, so onPostExecute shows
                // that run's result even if mLoadedFlows is later replaced.
                mFlows = mLoadedFlows;
                Log.d(TAG, "getCaseHistFromServer result:" + result);

                // With the return values above, false here means an empty data array, a non-zero
                // result code or an exception.
                if (result == 0) {
                    // Only a result of 0 gives true; for example, a -1 from an empty data array
                    // gives false.
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.d(TAG, "getCaseHistFromServer error:" + e.toString());
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean refreshResult) {
            super.onPostExecute(refreshResult);

            // Runs before the result check, so the progress display is closed on success and on
            // failure alike.
            closeProgress();
            if (refreshResult) {
                Log.d(TAG, "Refresh success");
                mCaseFlowNotice.setVisibility(View.GONE);
                // The old list is dropped entirely; rows from earlier loads are not kept.
                mCaseflows = mFlows;
                updateAdapter();
            } else {
                // The notice is shown only on false, which covers an empty result and any failure.
                mCaseFlowNotice.setVisibility(View.VISIBLE);
            }

            // onPause may already have completed the refresh, so the indicator is closed only if
            // it is still showing.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }

        }
    }

    /**
     * Returns 0 when the list was parsed into mLoadedFlows, and -1 for an empty data array, a
     * non-zero result code or any exception.
     */
    private int addCaseHistFromRemote() {
        try {
            JSONObject jsonResult;
            // A null mTestCase throws here, and the catch below returns -1, so the notice is shown
            // instead of a list.
            Log.d(TAG, "test case: " + mTestCase.toString());

            // try to get case history from remote
            jsonResult = CaseHttpRequest.getCaseFlow(mUser, mTask.getId(),mTestCase.getId());

            // optInt gives 0 when "result" is missing, so a response without that key is treated
            // as a success.
            if (jsonResult.optInt("result") == 0) {
                // optJSONArray gives null when "data" is missing or not an array. The length call
                // then throws, and the catch below turns that into a return of -1.
                JSONArray jsonTestCases = jsonResult.optJSONArray("data");
                // A "data" array of length 0 returns -1 here; a length of 2 makes the loop below
                // build two flows.
                if (jsonTestCases.length() < 1) {
                    // 获取失败
                    return -1;
                }

                for (int loop = 0; loop < jsonTestCases.length(); loop++) {
                    JSONObject jsonTestCase = jsonTestCases.getJSONObject(loop);

                    TestCaseFlow caseFlow = new TestCaseFlow();
                    ArrayList<ReportCollect> collect = null ;

                    // Each field defaults when its key is absent; a present but non-numeric value
                    // also reads as 0 through optInt, so "id": "abc" sets 0.
                    caseFlow.setId(jsonTestCase.has("id") ? jsonTestCase.optInt("id") : 0);
                    caseFlow.setUin(jsonTestCase.has("uin") ? jsonTestCase.optString("uin") : "");
                    caseFlow.setCaseStatus(jsonTestCase.has("caseStatus") ? jsonTestCase.optInt("caseStatus") : 0);
                    caseFlow.setCaseStatusDesc(jsonTestCase.has("caseStatusDesc") ? jsonTestCase.optString("caseStatusDesc") : "");
                    caseFlow.setIntegral(jsonTestCase.has("integral") ? jsonTestCase.optInt("integral") : 0);
                    caseFlow.setCreatedAt(jsonTestCase.has("created_at") ? jsonTestCase.optString("created_at") : "");
                    caseFlow.setResult(jsonTestCase.has("resultDesc") ? jsonTestCase.optString("resultDesc") : "");
                    caseFlow.setFeedbackProcessStatus(jsonTestCase.has("feedbackProcessStatus") ? jsonTestCase.optInt("feedbackProcessStatus") : 0);
                    caseFlow.setFeedbackProcessStatusDesc(jsonTestCase.has("feedbackProcessStatusDesc") ? jsonTestCase.optString("feedbackProcessStatusDesc") : "");
                    caseFlow.setFeedbackIntegral(jsonTestCase.has("feedbackIntegralExtra") ? jsonTestCase.optInt("feedbackIntegralExtra") : 0);
                    caseFlow.setResultValue(jsonTestCase.has("result") ? jsonTestCase.optInt("result") : 0);
                    caseFlow.setIsFeedbackProcessed(jsonTestCase.has("isProcessed") ? jsonTestCase.optInt("isProcessed") : 0);
                    caseFlow.setFeedbackReply(jsonTestCase.has("reply") ? jsonTestCase.optString("reply") : "");
                    caseFlow.setFeedbackContent(jsonTestCase.has("feedback") ? jsonTestCase.optString("feedback") : "");
                    caseFlow.setUpdatedAt(jsonTestCase.has("updated_at") ? jsonTestCase.optString("updated_at") : "");
                    caseFlow.setCaseName(jsonTestCase.has("caseName") ? jsonTestCase.optString("caseName") : "");
                    caseFlow.setTaskName(jsonTestCase.has("taskName") ? jsonTestCase.optString("taskName") : "");
                    caseFlow.setImageUrl(jsonTestCase.has("imageUrl") ? jsonTestCase.optString("imageUrl") : "");
                    caseFlow.setAttachment(jsonTestCase.has("attachment") ? jsonTestCase.optString("attachment") : "");
                    caseFlow.setNeedExecuteIntegral(jsonTestCase.has("needExecuteIntegral") ? jsonTestCase.optInt("needExecuteIntegral") : 0);
                    caseFlow.setCaseId(jsonTestCase.has("caseId") ? jsonTestCase.optInt("caseId") : 0);
                    caseFlow.setTaskId(jsonTestCase.has("taskId") ? jsonTestCase.optInt("taskId") : 0);
                    caseFlow.setQuesId(jsonTestCase.has("quesId") ? jsonTestCase.optInt("quesId") : 0);
                    caseFlow.setQuesType(jsonTestCase.has("quesType") ? jsonTestCase.optInt("quesType") : 0);
                    caseFlow.setProcessResultDesc(jsonTestCase.has("feedbackProcessResultDesc") ? jsonTestCase.optString("feedbackProcessResultDesc") : "");
                    caseFlow.setShowAppeal(jsonTestCase.has("showAppeal") ? jsonTestCase.optInt("showAppeal") : 0);
                    // A "collectResult" that is present but not an array yields null here. The
                    // length call then throws and ends the whole parse with a return of -1.
                    JSONArray array = jsonTestCase.has("collectResult") ? jsonTestCase.optJSONArray("collectResult") : new JSONArray();
                    int length = array.length() ;

                    collect = new ArrayList<ReportCollect>() ;

                    // Each element must be a JSON object, since getJSONObject throws otherwise and
                    // the whole load returns -1.
                    for (int i=0;i<length;i++) {
                        JSONObject obj = array.getJSONObject(i) ;
                        ReportCollect mItem = new ReportCollect() ;
                        mItem.setId(obj.optInt("id")) ;
                        mItem.setTaskId(obj.optInt("taskId")) ;
                        mItem.setCaseId(obj.optInt("caseId")) ;
                        mItem.setGuildId(obj.optInt("guildId")) ;
                        // The collect item reads "uin" as an int, while the flow above stores its
                        // "uin" as a string.
                        mItem.setUin(obj.optInt("uin")) ;
                        // getString throws when collectUrl, feedback, md5 or invalidTypeDesc is
                        // missing. One incomplete collect item therefore stops the whole loop, and
                        // the load returns -1.
                        mItem.setCollectUrl(obj.getString("collectUrl")) ;
                        mItem.setFeedback(obj.getString("feedback")) ;
                        mItem.setIsValid(obj.optInt("isValid")) ;
                        mItem.setInvalidType(obj.optInt("invalidType")) ;
                        mItem.setIsProcessed(obj.optInt("isProcessed")) ;
                        mItem.setMd5(obj.getString("md5")) ;
                        mItem.setReportId(obj.optInt("reportId")) ;
                        mItem.setSubType(obj.optInt("subType")) ;
                        mItem.setInvalidTypeDesc(obj.getString("invalidTypeDesc"));
                        collect.add(mItem) ;
                    }
                    caseFlow.setCollectResult(collect);
                    // The flow is added only after its collect list is fully built, so a failure
                    // inside that list never leaves a half-filled flow in mLoadedFlows.
                    mLoadedFlows.add(caseFlow);
                }

                Log.i(TAG, "testCaseFlow " + mLoadedFlows.toString());

            } else {
                return -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "addCaseHistFromRemote content is unknow", e);
            return -1;
        }

        // Reached only after every element of the data array has been parsed and added to
        // mLoadedFlows.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");

        // Without this, the bus would keep its reference to the destroyed fragment and keep
        // delivering reload events to it.
        EventBus.getDefault().unregister(this);

    }

}
