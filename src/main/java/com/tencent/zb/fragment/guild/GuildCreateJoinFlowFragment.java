/*
 * Shows a paged, pull-to-refresh list of guild create and join records for the current user.
 * getInstance stores the create/join flag in the arguments, and onDoCreateView reads it back,
 * resets paging, attaches the adapter and starts the first load. Each refresh runs a new
 * RefreshTask: getCreateOrJoinFlowFromRemote fetches one page in the background and then either
 * replaces mGuildCreateJoinFlowList or appends to it. onPostExecute then pushes the list into the
 * adapter and toggles the empty notice. page, hasMoreHistory and the list persist between
 * refreshes: pulling down restarts from page 1, and pulling up continues from page. onPause
 * cancels a running refresh and onResume starts it again.
 */
package com.tencent.zb.fragment.guild;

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
import com.tencent.zb.adapters.guild.GuildCreateJoinFlowFragmentAdapter;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildCreateJoinFlow;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildCreateJoinFlowFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final String TAG = "GuildCreateJoinFlowFragment";
    public Activity mActivity;
    public PullToRefreshListView mPullRefreshListView;
    public TextView mCreateJoinFlowNotice;
    public GuildCreateJoinFlowFragmentAdapter mAdapter;
    public TestUser mUser;
    public List<GuildCreateJoinFlow> mGuildCreateJoinFlowList;
    public RefreshTask mRefreshTask;
    /**
     * Set by onPause when it cancels a running refresh; onResume clears it and reloads.
     */
    private boolean mRefreshCancelled;
    /**
     * Page size sent with each request; onDoCreateView sets it to 10.
     */
    public int PERPAGE;
    /**
     * Next page a pull-up will request; it starts at 1 and only moves forward after a reply with
     * result 0.
     */
    public int page;
    /**
     * Becomes false once the loaded list holds as many entries as the server's count, which turns
     * further pull-ups into no-ops.
     */
    public boolean hasMoreHistory;
    /**
     * Read from the arguments and passed unchanged to each request.
     */
    public int mIsCreateOrJoin;
    
    /**
     * Putting the flag in the arguments bundle lets onDoCreateView read it back, including after
     * the framework recreates the fragment.
     */
    public static GuildCreateJoinFlowFragment getInstance(int isCreateOrJoin) {
        GuildCreateJoinFlowFragment f = new GuildCreateJoinFlowFragment();
        Bundle args = new Bundle();
        args.putInt("isCreateOrJoin", isCreateOrJoin);
        f.setArguments(args);
        Log.d(TAG, "GuildCreateJoinFlowFragment getInstance, isCreateOrJoin: " + isCreateOrJoin);
        return f;
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guild_create_join_flow, container, false);
        try {
            mActivity = getActivity();
            mUser = UserUtil.getUser(mActivity);
            mCreateJoinFlowNotice = (TextView) view.findViewById(R.id.guild_create_join_notice);
            // init list view
            mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
            page = 1;
            PERPAGE = 10;
            hasMoreHistory = true;
            // If the fragment was not built through getInstance, getArguments() is null and this
            // throws. The catch then leaves the list and adapter unset.
            mIsCreateOrJoin = getArguments().getInt("isCreateOrJoin");
            
            mGuildCreateJoinFlowList = new ArrayList<GuildCreateJoinFlow>();
            mPullRefreshListView.setOnRefreshListener(this);
            mAdapter = new GuildCreateJoinFlowFragmentAdapter(mActivity);
            // Attaching the adapter also triggers the first load.
            setAndUpdateAdapter(mAdapter);
        } catch (Exception e) {
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }
        return view;
    }

    private void setAndUpdateAdapter(GuildCreateJoinFlowFragmentAdapter adapter) {
        ListView listView = mPullRefreshListView.getRefreshableView();
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Starts the initial load right away, without waiting for a pull gesture.
        onRefresh(mPullRefreshListView);
    }
    
    private void updateAdapter() {
        // Runs on every resume as well as after each successful load, so it needs mAdapter to have
        // been set up.
        mAdapter.setIntegralHistorys(mGuildCreateJoinFlowList);
        mAdapter.notifyDataSetChanged();
    }

    public void doRefresh(PullToRefreshBase<ListView> listView) {
        listView.setRefreshing(true);
        onRefresh(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a refresh still in progress is cancelled. The flag makes onResume repeat it, and
        // onRefreshComplete stops the spinner because onPostExecute may never run.
        if (mPullRefreshListView.isRefreshing()) {
            mRefreshTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With no more pages, the pull-up spinner is stopped at once and no request is sent.
        if (hasMoreHistory) {
            onRefresh(refreshView);
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    /**
     * An AsyncTask can execute only once, so each refresh builds a new one. mRefreshTask always
     * points to the latest, and that is the one onPause cancels.
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPullRefreshListView.setRefreshing(true);
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute();
    }

    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
           // Hides the empty notice while loading so it does not flash over stale content.
           mCreateJoinFlowNotice.setVisibility(View.GONE);
        }
        
        private boolean run() {
            Log.d(TAG, "RefreshTask start");
            boolean success = false;
            success = getCreateOrJoinFlowFromRemote();
            // A refresh cancelled by onPause reports failure, so onPostExecute does not update the
            // adapter.
            if (isCancelled()) {
               return false;
            }
            return success;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                return run();
             } catch (Exception e) {
                 return false;
             }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                // After a successful load, the notice shows only when the adapter has no rows.
                if (null == mAdapter || 0 == mAdapter.getCount()) {
                    mCreateJoinFlowNotice.setVisibility(View.VISIBLE);
                } else {
                    mCreateJoinFlowNotice.setVisibility(View.GONE);
                }
            }
            // The spinner is stopped whether the load succeeded or not.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(mActivity);
        updateAdapter();
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            onRefresh(mPullRefreshListView);
        }
    }
    
    private boolean getCreateOrJoinFlowFromRemote() {
        int result = -1;
        try {
            // A visible header means a pull-down, which always fetches page 1; otherwise the
            // stored page is requested.
            boolean isPullDown = mPullRefreshListView.isHeaderShown();
            int requestPage = isPullDown ? 1 : page;

            JSONObject outer = GuildHttpRequest.getGuildCreateJoinFlow(mUser, mIsCreateOrJoin, requestPage, PERPAGE);
            if (outer == null) {
                Log.d(TAG, "result is null");
                return false;
            }

            // A missing "result" throws JSONException and returns false. A reply with a non-zero
            // result changes nothing yet still returns true.
            result = outer.getInt("result");
            Log.i(TAG, "getGuildCreateJoinFlow result: " + result);
            int totalCount = 0;
            if (result == 0) {
                // The page and the old list are reset only after a reply with result 0, so a
                // failed reload keeps the existing entries.
                if (isPullDown) {
                    page = 1;
                    mGuildCreateJoinFlowList = new ArrayList<GuildCreateJoinFlow>();
                }
                totalCount = outer.getInt("count");
                JSONArray array = outer.getJSONArray("data");
                int len = array.length();

                // Computed from the list size before this page is added, and not updated inside
                // the loop, so the loop adds either the whole page or nothing. Example: with count
                // 25 and 20 loaded, it is true, 5 are added to reach 25, and the next reply yields
                // false and adds none.
                hasMoreHistory = (mGuildCreateJoinFlowList.size() < totalCount);
                for (int i = 0; hasMoreHistory && i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    GuildCreateJoinFlow flow = new GuildCreateJoinFlow();
                    // Missing or null fields default to 0 or an empty string. The exception is
                    // isCreateOrJoin, which defaults to 1.
                    flow.setGuildId((obj.has("guildId") && !obj.isNull("guildId"))?obj.getInt("guildId"):0);
                    flow.setGuildName(((obj.has("guildName") && !obj.isNull("guildName"))?obj.getString("guildName"):""));
                    flow.setCreateUin(((obj.has("createUin") && !obj.isNull("createUin"))?obj.getString("createUin"):""));
                    flow.setCreateNick(((obj.has("createNick") && !obj.isNull("createNick"))?obj.getString("createNick"):""));
                    flow.setGuildBadge(((obj.has("guildBadge") && !obj.isNull("guildBadge"))?obj.getString("guildBadge"):""));                    
                    flow.setPresidentUin(((obj.has("presidentUin") && !obj.isNull("presidentUin"))?obj.getString("presidentUin"):""));
                    flow.setPresidentNick(((obj.has("presidentNick") && !obj.isNull("presidentNick"))?obj.getString("presidentNick"):""));
                    flow.setPlatform((obj.has("platform") && !obj.isNull("platform"))?obj.getInt("platform"):0);
                    flow.setStatus((obj.has("status") && !obj.isNull("status"))?obj.getInt("status"):0);
                    flow.setStatusDesc(((obj.has("statusDesc") && !obj.isNull("statusDesc"))?obj.getString("statusDesc"):""));
                    flow.setCreatedAt(((obj.has("created_at") && !obj.isNull("created_at"))?obj.getString("created_at"):""));
                    flow.setIsCreateOrJoin((obj.has("isCreateOrJoin") && !obj.isNull("isCreateOrJoin"))?obj.getInt("isCreateOrJoin"):1);
                    mGuildCreateJoinFlowList.add(flow);
                }
                Log.d(TAG, "getRewardFlowFromRemote size " + mGuildCreateJoinFlowList.size());

                // Uses the pre-append hasMoreHistory. Example: the first load with count 25 moves
                // page from 1 to 2, and each pull-up that finds more then moves it one further. A
                // pull-down resets page to 1 above, so it also ends at 2.
                if ((mPullRefreshListView.isFooterShown() || page == 1) && (hasMoreHistory)) {
                    page++;
                }
            }
        } catch (JSONException e) {
            // A malformed reply, such as a missing "count" or "data", is logged and reported as
            // failure.
            Log.e(TAG, "getRewardFlowFromRemote content is unknow", e);
            return false;
        }
        return true;
    }
}
