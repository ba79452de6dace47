/*
 * Shows the current user's task feedback records in a pull-to-refresh list, loaded page by page
 * from the server. Each load, whether from creation, a pull down or a pull up, goes through
 * onRefresh, which starts a RefreshTask. The task's background step calls getFeedbackFromRemote to
 * fill mCaseflows and advance page, and its main-thread step hands the list to the adapter and
 * shows or hides the empty notice. A pull down resets page to 1 and starts a fresh list, while a
 * pull up appends the next page. Pausing cancels a running load.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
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
import com.tencent.zb.adapters.feedback.FeedbackListTaskFragmentAdapter;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.FeedbackHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListTaskFragment
  extends BaseFragment
  implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{
  public static final String TAG = "FeedbackListTaskFragment";
  public Activity mActivity;
  public FeedbackListTaskFragmentAdapter mAdapter;
  public List<TestCaseFlow> mCaseflows;
  public TextView mFeedbackNotice;
  /**
   * Gates pull-up loading; recomputed on each successful response and starts true so the first
   * load runs.
   */
  public boolean hasMoreFeedback;
  /**
   * One-based number of the next page to request; PERPAGE is fixed at 10 in onDoCreateView.
   */
  public int page;
  public int PERPAGE;
  public PullToRefreshListView mPullRefreshListView;
  public RefreshTask mRefreshTask;
  public SharedPreferences mShared;
  public TestUser mUser;
  
  /**
   * Runs on the RefreshTask background thread and changes mCaseflows, page and hasMoreFeedback,
   * which updateAdapter later reads on the main thread. Returns false when the request yields null
   * or the JSON lacks a required field; a nonzero result code still returns true, leaving the list
   * as it was, or empty after a header reset.
   */
  private boolean getFeedbackFromRemote()
  {
    boolean success;
    try
    {
      // A visible header means a pull down, so the request restarts from the first page.
      if (this.mPullRefreshListView.isHeaderShown()) {
        this.page = 1;
      }
      JSONObject response = FeedbackHttpRequest.getTaskFeedbacksFromRemote(this.mUser, this.page, this.PERPAGE, 0L);
      if (response == null)
      {
        success = false;
      }
      else
      {
        // The list is replaced only after a non-null response, so a failed pull down keeps the old
        // rows.
        if (this.mPullRefreshListView.isHeaderShown()) {
          this.mCaseflows = new ArrayList<>();
        }
        int result = response.getInt("result");
        Log.i("FeedbackListTaskFragment", "getFeedbackFromRemote result: " + result);
        if (result == 0)
        {
          int count = response.getInt("count");
          JSONArray data = response.getJSONArray("data");
          int length = data.length();
          // Compared against the rows held before this page is added: with count 25 and 20 rows
          // held, the page is appended to reach 25, and the next pull up sees 25 < 25 as false and
          // adds nothing.
          this.hasMoreFeedback = this.mCaseflows.size() < count;
          if (this.hasMoreFeedback)
          {
            for (int i = 0; i < length; i++)
            {
              JSONObject item = data.getJSONObject(i);
              TestCaseFlow flow = new TestCaseFlow();
              long id;
              // Missing keys fall back to 0 or an empty string; the id is read as an int and
              // widened to long.
              if (item.has("id")) {
                id = item.optInt("id");
              } else {
                id = 0L;
              }
              flow.setId(id);
              flow.setUin(item.has("uin") ? item.optString("uin") : "");
              flow.setCaseStatus(item.has("caseStatus") ? item.optInt("caseStatus") : 0);
              flow.setCaseStatusDesc(item.has("caseStatusDesc") ? item.optString("caseStatusDesc") : "");
              flow.setIntegral(item.has("integral") ? item.optInt("integral") : 0);
              flow.setCreatedAt(item.has("created_at") ? item.optString("created_at") : "");
              flow.setResult(item.has("resultDesc") ? item.optString("resultDesc") : "");
              flow.setFeedbackProcessStatus(item.has("feedbackProcessStatus") ? item.optInt("feedbackProcessStatus") : 0);
              flow.setFeedbackProcessStatusDesc(item.has("feedbackProcessStatusDesc") ? item.optString("feedbackProcessStatusDesc") : "");
              flow.setFeedbackIntegral(item.has("feedbackIntegralExtra") ? item.optInt("feedbackIntegralExtra") : 0);
              flow.setResultValue(item.has("result") ? item.optInt("result") : 0);
              flow.setIsFeedbackProcessed(item.has("isProcessed") ? item.optInt("isProcessed") : 0);
              flow.setFeedbackReply(item.has("reply") ? item.optString("reply") : "");
              flow.setFeedbackContent(item.has("feedback") ? item.optString("feedback") : "");
              flow.setUpdatedAt(item.has("updated_at") ? item.optString("updated_at") : "");
              flow.setCaseName(item.has("caseName") ? item.optString("caseName") : "");
              flow.setTaskName(item.has("taskName") ? item.optString("taskName") : "");
              flow.setImageUrl(item.has("imageUrl") ? item.optString("imageUrl") : "");
              flow.setAttachment(item.has("attachment") ? item.optString("attachment") : "");
              flow.setRedPointTime(item.has("redPointTime") ? item.optString("redPointTime") : "");
              flow.setQuesId(item.has("quesId") ? item.optInt("quesId") : 0);
              flow.setQuesType(item.has("quesType") ? item.optInt("quesType") : 0);
              flow.setProcessResultDesc(item.has("feedbackProcessResultDesc") ? item.optString("feedbackProcessResultDesc") : "");
              flow.setShowAppeal(item.has("showAppeal") ? item.optInt("showAppeal") : 0);
              this.mCaseflows.add(flow);
            }
          }
          Log.d("FeedbackListTaskFragment", "refresh, isFooterShown:" + this.mPullRefreshListView.isFooterShown());
          // Advances only for a pull up or the first page, and only when rows were appended; the
          // initial load of page 1 moves page to 2, so the next pull up requests page 2.
          if (((this.mPullRefreshListView.isFooterShown()) || (this.page == 1)) && (this.hasMoreFeedback)) {
            this.page += 1;
          }
        }
        success = true;
      }
    }
    catch (JSONException e)
    {
      Log.e("FeedbackListTaskFragment", "getTaskFeedbackFromRemote content is unknow", e);
      success = false;
    }
    return success;
  }
  
  /**
   * Binds the adapter and click listener to the inner ListView, then starts the first load at
   * once.
   */
  private void setAndUpdateAdapter(FeedbackListTaskFragmentAdapter adapter)
  {
    ListView listView = this.mPullRefreshListView.getRefreshableView();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    onRefresh();
  }
  
  /**
   * Passes the current list to the adapter; it must run on the main thread because it notifies the
   * ListView.
   */
  private void updateAdapter()
  {
    this.mAdapter.setFeedbacks(this.mCaseflows);
    this.mAdapter.notifyDataSetChanged();
  }
  
  public void doRefresh(PullToRefreshBase<ListView> refreshBase)
  {
    refreshBase.setRefreshing(true);
    onRefresh();
  }
  
  @Override
  public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.feedback_list_task, container, false);
    try
    {
      // State is set before setAndUpdateAdapter because that call starts a load that reads page,
      // PERPAGE and mCaseflows.
      this.page = 1;
      this.PERPAGE = 10;
      this.hasMoreFeedback = true;
      this.mCaseflows = new ArrayList<>();
      this.mActivity = getActivity();
      this.mUser = UserUtil.getUser(this.mActivity);
      this.mFeedbackNotice = ((TextView)view.findViewById(R.id.feedback_notice));
      this.mPullRefreshListView = ((PullToRefreshListView)view.findViewById(R.id.pull_refresh_list));
      this.mPullRefreshListView.setOnRefreshListener(this);
      this.mAdapter = new FeedbackListTaskFragmentAdapter(this.mActivity);
      setAndUpdateAdapter(this.mAdapter);
      // Assigned after the first load has started, which is still in time: onPostExecute, the only
      // user, is delivered later on the main thread, after this method returns.
      this.mShared = this.mActivity.getSharedPreferences("zb", 0);
    }
    catch (Exception e)
    {
      Log.e("FeedbackListTaskFragment", "onDoCreateView error: " + e.toString());
      e.printStackTrace();
    }
    return view;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Cancels with interruption and ends the indicator; a cancelled AsyncTask gets onCancelled
    // instead of onPostExecute, so the adapter is left untouched.
    if (this.mPullRefreshListView.isRefreshing())
    {
      this.mRefreshTask.cancel(true);
      this.mPullRefreshListView.onRefreshComplete();
    }
  }
  
  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshBase)
  {
    onRefresh();
  }
  
  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshBase)
  {
    Log.d("FeedbackListTaskFragment", "has more feedback:" + this.hasMoreFeedback);
    // When the last response showed no more rows, the pull up is ended at once without a request.
    if (this.hasMoreFeedback)
    {
      onRefresh();
      return;
    }
    refreshBase.onRefreshComplete();
    refreshBase.clearAnimation();
  }
  
  /**
   * Each call creates a new task; mRefreshTask keeps only the latest one, which is the task
   * onPause cancels.
   */
  public void onRefresh()
  {
    this.mPullRefreshListView.setRefreshing(true);
    this.mRefreshTask = new RefreshTask();
    this.mRefreshTask.execute(new Void[0]);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    Log.d("FeedbackListTaskFragment", "on resume");
    DeviceUtil.checkNetwork(this.mActivity);
    // Re-shows the list already in memory without fetching.
    updateAdapter();
  }
  
  public class RefreshTask
    extends AsyncTask<Void, Void, Boolean>
  {
    private boolean run()
    {
      Log.d("FeedbackListTaskFragment", "RefreshTask start");
      boolean loaded = FeedbackListTaskFragment.this.getFeedbackFromRemote();
      // A cancelled task reports failure even if the fetch itself succeeded.
      if (isCancelled()) {
        loaded = false;
      }
      return loaded;
    }
    
    @Override
    public Boolean doInBackground(Void... params)
    {
      try
      {
        return run();
      }
      catch (Exception e)
      {
        // Exceptions other than JSONException, which getFeedbackFromRemote handles, end here as a
        // failed load.
        return false;
      }
    }
    
    @Override
    public void onPostExecute(Boolean success)
    {
      super.onPostExecute(success);
      if (success.booleanValue())
      {
        Log.d("FeedbackListTaskFragment", "Refresh success");
        FeedbackListTaskFragment.this.updateAdapter();
        // Visibility 0 is VISIBLE and 8 is GONE, so the empty notice shows only when the adapter
        // has no rows.
        if ((FeedbackListTaskFragment.this.mAdapter == null) || (FeedbackListTaskFragment.this.mAdapter.getCount() == 0)) {
          FeedbackListTaskFragment.this.mFeedbackNotice.setVisibility(0);
        } else {
          FeedbackListTaskFragment.this.mFeedbackNotice.setVisibility(8);
        }
        // Clears the hasExchanged flag in the "zb" preferences, the same flag GiftHistFragment
        // reads on resume to decide whether to reload its history from page 1.
        SharedPreferences.Editor editor = FeedbackListTaskFragment.this.mShared.edit();
        editor.putBoolean("hasExchanged", false);
        editor.apply();
      }
      // Runs whether or not the load succeeded, ending the pull indicator.
      if (FeedbackListTaskFragment.this.mPullRefreshListView.isRefreshing()) {
        FeedbackListTaskFragment.this.mPullRefreshListView.onRefreshComplete();
      }
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
      // Hides the notice during loading so it does not sit over results that are about to change.
      FeedbackListTaskFragment.this.mFeedbackNotice.setVisibility(8);
    }
  }
}
