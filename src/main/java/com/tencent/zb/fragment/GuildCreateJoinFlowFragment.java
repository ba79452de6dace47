/*
 * Shows a paged, pull-to-refresh list of guild create or join applications for the user kept in
 * shared preferences. Every refresh starts a RefreshTask whose background thread calls
 * getCreateOrJoinFlowFromRemote. That method sends mIsCreateOrJoin with the page request, replaces
 * or extends mGuildCreateJoinFlowList, and moves page and hasMoreHistory; the task then binds the
 * list on the UI thread. Pull-down reloads from page 1, and pull-up fetches the next page until
 * the server's count is reached. Pausing cancels a running load without scheduling another.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.adapters.GuildCreateJoinFlowFragmentAdapter;
import com.tencent.zb.models.GuildCreateJoinFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公会创建/加入申请列表
 *
 */
public class GuildCreateJoinFlowFragment extends BaseFragment implements OnItemClickListener,
		OnRefreshListener2 {
	private static final String TAG = "GuildCreateJoinFlowFragment";
	private Activity mActivity;
	PullToRefreshListView mPullRefreshListView;
	private ProgressDialog mLoadingDialog;
	TextView mCreateJoinFlowNotice;	
	/**
	 * Rows for the adapter, written on RefreshTask's background thread and read on the UI thread;
	 * a pull-down reload swaps in a new list.
	 */
	List mGuildCreateJoinFlowList;
	GuildCreateJoinFlowFragmentAdapter mAdapter;
	private RefreshTask mRefreshTask;
	
	private TestUser mUser;
	private int page; // 获取请求页数
	private int PERPAGE; // 每次请求数量
	private boolean hasMoreHistory;	//是否有更多
	/**
	 * Sent as-is with each request; stays 0 when the no-arg constructor is used.
	 */
	private int mIsCreateOrJoin;
	
	
	public GuildCreateJoinFlowFragment() {
	}
	
	public GuildCreateJoinFlowFragment(int isCreateOrJoin) {
		mIsCreateOrJoin = isCreateOrJoin;
	}
	
	/**
	 * 从远程拉取公会申请列表
	 */
	final boolean getCreateOrJoinFlowFromRemote() {
		try {
			// A shown header means a pull-down, which asks for page 1; a pull-up asks for page,
			// the next page not yet loaded.
			int requestPage = mPullRefreshListView.isHeaderShown() ? 1 : page;
			JSONObject jsonObj = GuildHttpRequest.getGuildCreateJoinFlow(mUser, mIsCreateOrJoin, requestPage, PERPAGE);
			// A null reply counts as failure and leaves the list unchanged.
			if (jsonObj == null) {
				Log.d(TAG, "result is null");
				return false;
			}
			int result = jsonObj.getInt("result");
			Log.i(TAG, "getGuildCreateJoinFlow result: " + result);
			if (result == 0) {
				// Replaced only after a reply with result 0, so a failed reload keeps the old rows.
				if (mPullRefreshListView.isHeaderShown()) {
					page = 1;
					mGuildCreateJoinFlowList = new ArrayList();
				}
				int count = jsonObj.getInt("count");
				JSONArray data = jsonObj.getJSONArray("data");
				int len = data.length();
				// Checked before this page is added, so it turns false only on the request after
				// the list has reached count. With count 12 and 10 per page, page 1 gives 10 rows
				// and page becomes 2, then page 2 adds 2 rows and page becomes 3. The page-3
				// request finds 12 < 12 false, adds nothing and blocks further pull-ups.
				hasMoreHistory = mGuildCreateJoinFlowList.size() < count ? true : false;
				if (hasMoreHistory) {
					for (int i = 0; i < len; ++i) {
						JSONObject jo = data.getJSONObject(i);
						GuildCreateJoinFlow gcjf = new GuildCreateJoinFlow();
						// Each field falls back to 0 or an empty string when it is absent or JSON
						// null; isCreateOrJoin falls back to 1.
						gcjf.setGuildId(jo.has("guildId") && !jo.isNull("guildId") ? jo.getInt("guildId") : 0);
						gcjf.setGuildName(jo.has("guildName") && !jo.isNull("guildName") ? jo.getString("guildName") : "");
						gcjf.setCreateUin(jo.has("createUin") && !jo.isNull("createUin") ? jo.getString("createUin") : "");
						gcjf.setCreateNick(jo.has("createNick") && !jo.isNull("createNick") ? jo.getString("createNick") : "");
						gcjf.setGuildBadge(jo.has("guildBadge") && !jo.isNull("guildBadge") ? jo.getString("guildBadge") : "");
						gcjf.setPresidentUin(jo.has("presidentUin") && !jo.isNull("presidentUin") ? jo.getString("presidentUin") : "");
						gcjf.setPresidentNick(jo.has("presidentNick") && !jo.isNull("presidentNick") ? jo.getString("presidentNick") : "");
						gcjf.setPlatform(jo.has("platform") && !jo.isNull("platform") ? jo.getInt("platform") : 0);
						gcjf.setStatus(jo.has("status") && !jo.isNull("status") ? jo.getInt("status") : 0);
						gcjf.setStatusDesc(jo.has("statusDesc") && !jo.isNull("statusDesc") ? jo.getString("statusDesc") : "");
						gcjf.setCreatedAt(jo.has("created_at") && !jo.isNull("created_at") ? jo.getString("created_at") : "");
						gcjf.setIsCreateOrJoin(jo.has("isCreateOrJoin") && !jo.isNull("isCreateOrJoin") ? jo.getInt("isCreateOrJoin") : 1);
						mGuildCreateJoinFlowList.add(gcjf);
					}
				}
				Log.d(TAG, "getRewardFlowFromRemote size " + mGuildCreateJoinFlowList.size());
				// The page moves on only after a pull-up or a page-1 load, and only while rows
				// remain.
				if (mPullRefreshListView.isFooterShown() || page == 1) {
					if (hasMoreHistory) {
						page += 1;
					}
				}
			}
			// A parsed reply returns true even when result isn't 0, so the task rebinds the
			// unchanged list.
			return true;
		} catch (JSONException e) {
			Log.e(TAG, "getRewardFlowFromRemote content is unknow", e);
		}
		return false;
	}
	
	/**
	 * Starts the first load at once, so onDoCreateView sets the user, paging state and list before
	 * calling it.
	 */
	private void setAndUpdateAdapter(GuildCreateJoinFlowFragmentAdapter adapter) {
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		onRefresh(mPullRefreshListView);
	}
	
	private void updateAdapter() {
		mAdapter.setIntegralHistorys(mGuildCreateJoinFlowList);
		mAdapter.notifyDataSetChanged();
	}

	public void closeProgress(boolean bFinish) {
		if (mLoadingDialog != null) {
			if (bFinish || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}

	/**
	 * Shows the refreshing indicator, then loads; header visibility at that moment picks page 1 or
	 * the next page.
	 */
	public void doRefresh(PullToRefreshBase paramPullToRefreshBase){
		paramPullToRefreshBase.setRefreshing(true);
		onRefresh(paramPullToRefreshBase);
	}
	
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.guild_createjoin_flow_fragment, container, false);
		mActivity = getActivity();
		Bundle b =mActivity.getIntent().getExtras();
		SharedPreferencesUtils sUtils = new SharedPreferencesUtils(mActivity, "zb");
		// null when no user is stored; passed as-is to every request.
		mUser = (TestUser) sUtils.getObject("mUser", null);
		mCreateJoinFlowNotice = (TextView) rootView.findViewById(R.id.empty_create_join_flow);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		// Set before setAndUpdateAdapter below, because the load it starts right away reads these
		// fields.
		page = 1;
		PERPAGE = 10;
		hasMoreHistory = true;
		mGuildCreateJoinFlowList = new ArrayList();
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new GuildCreateJoinFlowFragmentAdapter(mActivity);
		setAndUpdateAdapter(mAdapter);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}		
		return rootView;	
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {

	}

	public void onPause() {
		super.onPause();
		// Nothing records the cancel, so onResume won't reload; a new load waits for a pull or a
		// doRefresh call.
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void onPullDownToRefresh(PullToRefreshBase paramPullToRefreshBase) {
		onRefresh(paramPullToRefreshBase);
	}

	public void onPullUpToRefresh(PullToRefreshBase paramPullToRefreshBase) {
		// With no more rows, the pull-up ends at once without a request.
		if (hasMoreHistory) {
			onRefresh(paramPullToRefreshBase);
		} else {
			paramPullToRefreshBase.onRefreshComplete();
			paramPullToRefreshBase.clearAnimation();
		}
	}

	/**
	 * Sets the refreshing state itself so every caller path shows it; each call replaces
	 * mRefreshTask, the task that onPause cancels.
	 */
	public void onRefresh(final PullToRefreshBase paramPullToRefreshBase) {
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask(this);
		mRefreshTask.execute();
	}

	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);
		// Rebinds the current rows; no load starts here.
		mAdapter.setIntegralHistorys(mGuildCreateJoinFlowList);
		mAdapter.notifyDataSetChanged();
	}

	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}
}
