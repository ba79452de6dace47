/*
 * Shows the current user's gift exchange history in a pull-to-refresh list, paged from the server.
 * onRefresh starts a RefreshTask whose background step fills mGiftHistorys through
 * getIntegralHistFromRemote and whose main-thread step updates the adapter and the empty notice.
 * The shared "hasExchanged" preference, read on each resume, forces a reload from page 1 with a
 * fresh list. A successful load clears it in both the preferences and the field so that later pull
 * ups append again.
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
import com.tencent.zb.adapters.gift.GiftHistFragmentAdapter;
import com.tencent.zb.models.GiftHistory;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GiftHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftHistFragment
  extends BaseFragment
  implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{
  public static final String TAG = "GiftHistFragment";
  public Activity mActivity;
  public GiftHistFragmentAdapter mAdapter;
  public List<GiftHistory> mGiftHistorys;
  public TextView mGiftsNotice;
  /**
   * Copy of the "hasExchanged" preference taken in onResume; while it is true, each fetch restarts
   * at page 1.
   */
  public boolean hasExchanged;
  public boolean hasMoreHistory;
  public int page;
  public int PERPAGE;
  public PullToRefreshListView mPullRefreshListView;
  public RefreshTask mRefreshTask;
  public SharedPreferences mShared;
  public TestUser mUser;
  
  /**
   * Runs on the background thread and changes mGiftHistorys, page and hasMoreHistory. Returns
   * false for a null response or JSON missing a required field, and true otherwise, including for
   * a nonzero result code.
   */
  private boolean getIntegralHistFromRemote()
  {
    boolean success;
    try
    {
      // A pull down or a pending exchange restarts paging, so page 3 becomes 1 before the request.
      if ((this.mPullRefreshListView.isHeaderShown()) || (this.hasExchanged)) {
        this.page = 1;
      }
      JSONObject response = GiftHttpRequest.getMyGiftsFromRemote(this.mUser, this.page, this.PERPAGE);
      if (response == null)
      {
        success = false;
      }
      else
      {
        // The list is reset only once a response has arrived, so a failed reload keeps the shown
        // rows.
        if ((this.mPullRefreshListView.isHeaderShown()) || (this.hasExchanged)) {
          this.mGiftHistorys = new ArrayList<>();
        }
        int result = response.getInt("result");
        Log.i("GiftHistFragment", "getIntegralHistFromRemote result: " + result);
        if (result == 0)
        {
          int count = response.getInt("count");
          JSONArray data = response.getJSONArray("data");
          Log.d("GiftHistFragment", "get hist from remote, data:" + data.toString());
          int length = data.length();
          // Measured before this page is appended: with count 12 and 10 rows held, two more are
          // added; the next pull up sees 12 < 12 as false and stops.
          this.hasMoreHistory = this.mGiftHistorys.size() < count;
          if (this.hasMoreHistory)
          {
            for (int i = 0; i < length; i++)
            {
              JSONObject item = data.getJSONObject(i);
              GiftHistory history = new GiftHistory();
              // Absent keys default to 0 or an empty string.
              history.setGiftName(item.has("giftName") ? item.optString("giftName") : "");
              history.setAmount(item.has("amount") ? item.optLong("amount") : 0L);
              history.setGiftId(item.has("giftID") ? item.optLong("giftID") : 0L);
              history.setCreatedAt(item.has("created_at") ? item.optString("created_at") : "");
              history.setUsedIntegral(item.has("usedIntegral") ? item.optLong("usedIntegral") : 0L);
              history.setImageSrc(item.has("imgSrc") ? item.optString("imgSrc") : "");
              history.setState(item.has("state") ? item.optInt("state") : 0);
              history.setDetail(item.has("detail") ? item.optString("detail") : "");
              history.setGiftKind(item.has("kind") ? item.optInt("kind") : 0);
              this.mGiftHistorys.add(history);
            }
          }
          Log.d("GiftHistFragment", "giftHistory: " + this.mGiftHistorys.toString());
          Log.d("GiftHistFragment", "refresh, isFooterShown:" + this.mPullRefreshListView.isFooterShown());
          // Only a pull up or the first page advances page, and only if rows were added; the first
          // load moves page from 1 to 2.
          if (((this.mPullRefreshListView.isFooterShown()) || (this.page == 1)) && (this.hasMoreHistory)) {
            this.page += 1;
          }
        }
        success = true;
      }
    }
    catch (JSONException e)
    {
      Log.e("GiftHistFragment", "getIntegralHistFromRemote content is unknow", e);
      success = false;
    }
    return success;
  }
  
  /**
   * Attaches the adapter and listener and starts a load; onResume calls it again to force a
   * reload.
   */
  private void setAndUpdateAdapter(GiftHistFragmentAdapter adapter)
  {
    ListView listView = this.mPullRefreshListView.getRefreshableView();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    onRefresh();
  }
  
  private void updateAdapter()
  {
    this.mAdapter.setGiftHistorys(this.mGiftHistorys);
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
    View view = inflater.inflate(R.layout.gifts_hist_list, container, false);
    try
    {
      this.mActivity = getActivity();
      this.mActivity.getIntent().getExtras();
      this.mUser = UserUtil.getUser(this.mActivity);
      this.mGiftsNotice = ((TextView)view.findViewById(R.id.gifts_notice));
      this.mPullRefreshListView = ((PullToRefreshListView)view.findViewById(R.id.pull_refresh_list));
      // Paging state is set before setAndUpdateAdapter, whose load reads it.
      this.page = 1;
      this.PERPAGE = 10;
      this.hasMoreHistory = true;
      this.mGiftHistorys = new ArrayList<>();
      this.mPullRefreshListView.setOnRefreshListener(this);
      this.mAdapter = new GiftHistFragmentAdapter(this.mActivity);
      setAndUpdateAdapter(this.mAdapter);
      // Assigned after the first load has started; onPostExecute, the only reader apart from
      // onResume, runs later on the main thread.
      this.mShared = this.mActivity.getSharedPreferences("zb", 0);
    }
    catch (Exception e)
    {
      Log.e("GiftHistFragment", "onDoCreateView error: " + e.toString());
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
    // Cancels the running task and ends the indicator; a cancelled task skips onPostExecute, so
    // neither the adapter nor the flag changes.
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
    Log.d("GiftHistFragment", "has more history:" + this.hasMoreHistory);
    // With no more history, the pull up is closed at once without a request.
    if (this.hasMoreHistory)
    {
      onRefresh();
      return;
    }
    refreshBase.onRefreshComplete();
    refreshBase.clearAnimation();
  }
  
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
    Log.d("GiftHistFragment", "on resume");
    DeviceUtil.checkNetwork(this.mActivity);
    // Defaults to true when the key has never been written, so the first resume after install
    // triggers a reload.
    this.hasExchanged = this.mShared.getBoolean("hasExchanged", true);
    Log.d("GiftHistFragment", "hasExchanged:" + this.hasExchanged);
    // When the flag is set, the adapter is rebound, which starts a load reset to page 1 with a
    // fresh list; otherwise the cached list is re-shown without a request.
    if (this.hasExchanged) {
      setAndUpdateAdapter(this.mAdapter);
    } else {
      updateAdapter();
    }
  }
  
  public class RefreshTask
    extends AsyncTask<Void, Void, Boolean>
  {
    private boolean run()
    {
      Log.d("GiftHistFragment", "RefreshTask start");
      boolean loaded = GiftHistFragment.this.getIntegralHistFromRemote();
      // A cancelled task reports failure even if data arrived.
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
        // Exceptions other than JSONException, which is handled in getIntegralHistFromRemote, end
        // here as a failed load.
        return false;
      }
    }
    
    @Override
    public void onPostExecute(Boolean success)
    {
      super.onPostExecute(success);
      if (success.booleanValue())
      {
        Log.d("GiftHistFragment", "Refresh success");
        GiftHistFragment.this.updateAdapter();
        // Visibility 0 is VISIBLE and 8 is GONE: the notice appears only for an empty list.
        if ((GiftHistFragment.this.mAdapter == null) || (GiftHistFragment.this.mAdapter.getCount() == 0)) {
          GiftHistFragment.this.mGiftsNotice.setVisibility(0);
        } else {
          GiftHistFragment.this.mGiftsNotice.setVisibility(8);
        }
        // Clears the flag in storage and in memory so the next pull up appends instead of
        // restarting at page 1.
        SharedPreferences.Editor editor = GiftHistFragment.this.mShared.edit();
        editor.putBoolean("hasExchanged", false);
        editor.apply();
        GiftHistFragment.this.hasExchanged = false;
      }
      // Runs on success and on failure, ending the pull indicator.
      if (GiftHistFragment.this.mPullRefreshListView.isRefreshing()) {
        GiftHistFragment.this.mPullRefreshListView.onRefreshComplete();
      }
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
      // Hides the empty notice while the load is in progress.
      GiftHistFragment.this.mGiftsNotice.setVisibility(8);
    }
  }
}
