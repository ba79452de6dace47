/*
 * Shows one guild's reward history in a pull-to-refresh list, 10 entries per page, for the guild
 * id taken from the hosting activity's intent extras. onRefresh turns on the spinner and runs a
 * RefreshTask. Its background step calls getRewardFlowFromRemote to fill mGuildRewardFlowList,
 * page and hasMoreHistory, and its UI step rebinds the adapter. A pull-down restarts at page 1,
 * and a pull-up loads the next page until a reply shows no more. onPause cancels a running load
 * and onResume repeats it; tapping a row does nothing.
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
import com.tencent.zb.adapters.guild.GuildRewardFlowFragmentAdapter;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildRewardFlow;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildRewardFlowFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	public static final String TAG = "GuildRewardFlowFragment";

	public Activity mActivity;

	public List<GuildRewardFlow> mGuildRewardFlowList;

	public TestUser mUser;
	public PullToRefreshListView mPullRefreshListView;
	public int page;

	public int PERPAGE;
	public int mGuildId;
	public boolean hasMoreHistory;
	public GuildRewardFlowFragmentAdapter mAdapter;
	public TextView mRewardFlowNotice;
	public RefreshTask mRefreshTask;
	private boolean mRefreshCancelled;

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guild_reward_hist, container,
				false);
		try {
			mActivity = getActivity();
			// With no extras bundle this throws and setup stops at the catch; a missing guildId
			// key gives 0.
			Bundle bundle = mActivity.getIntent().getExtras();
			mGuildId = bundle.getInt("guildId");
			Log.d(TAG, "guildId: " + mGuildId);
			mUser = UserUtil.getUser(mActivity);

			mRewardFlowNotice = (TextView) view
					.findViewById(R.id.integrals_notice);
			mPullRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_refresh_list);

			// The paging state must be set before setAndUpdateAdapter, because its first load
			// reads page and the list.
			page = 1;
			PERPAGE = 10;
			hasMoreHistory = true;
			mGuildRewardFlowList = new ArrayList<GuildRewardFlow>();
			mPullRefreshListView.setOnRefreshListener(this);
			mAdapter = new GuildRewardFlowFragmentAdapter(mActivity);
			setAndUpdateAdapter(mAdapter);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error:" + e.toString());
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a load still in flight is cancelled, and the flag makes onResume run it again.
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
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
			// Reloads through onRefresh, which turns the spinner back on.
			onRefresh(mPullRefreshListView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once hasMoreHistory is false, a pull-up just dismisses the spinner.
		if (hasMoreHistory) {
			onRefresh(refreshView);
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * No time limit applies here; the spinner ends only in onPostExecute or onPause.
	 */
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask();
		mRefreshTask.execute();
	}

	private void setAndUpdateAdapter(GuildRewardFlowFragmentAdapter adapter) {
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);
		onRefresh(mPullRefreshListView);
	}

	private void updateAdapter() {
		mAdapter.setIntegralHistorys(mGuildRewardFlowList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the spinner on the given view as well; onRefresh already sets it on the fragment's own
	 * list.
	 */
	public void doRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.setRefreshing(true);
		onRefresh(refreshView);
	}

	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mRewardFlowNotice.setVisibility(View.GONE);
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
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();
				// The empty-list notice follows the adapter's count, not the list size.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					mRewardFlowNotice.setVisibility(View.VISIBLE);
				} else {
					mRewardFlowNotice.setVisibility(View.GONE);
				}
			}
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}

		/**
		 * A cancellation during the request turns any result into false, so onPostExecute skips
		 * the rebind.
		 */
		private boolean run() {
			Log.d(TAG, "RefreshTask start");
			boolean status = getRewardFlowFromRemote();
			if (isCancelled()) {
				status = false;
			}
			return status;
		}
	}

	private boolean getRewardFlowFromRemote() {
		try {
			// A visible header means a pull-down, so loading restarts at page 1. The page and list
			// are reset only once a reply with result 0 has arrived.
			boolean isPullDown = mPullRefreshListView.isHeaderShown();
			JSONObject json = GuildHttpRequest.getGuildRewardFlow(mUser,
					mGuildId, isPullDown ? 1 : page, PERPAGE);

			// A null reply counts as failure and leaves the rows as they are.
			if (json == null) {
				Log.d(TAG, "Json: " + json);
				return false;
			}

			int result = json.getInt("result");
			Log.i(TAG, "getRewardFlowFromRemote result: " + result);
			// A nonzero result still returns true and leaves the list as it was.
			if (0 == result) {
				// clear list
				if (isPullDown) {
					page = 1;
					mGuildRewardFlowList = new ArrayList<GuildRewardFlow>();
				}

				int count = json.getInt("count");
				JSONArray jsonArray = json.getJSONArray("data");
				int len = jsonArray.length();
				int size = mGuildRewardFlowList.size();
				// Compared against the size before this page is appended. With count 12: the first
				// load adds 10 and moves page to 2, and a pull-up adds 2 and moves page to 3. The
				// next pull-up requests page 3, finds 12 < 12 false, adds nothing and stops
				// further requests.
				hasMoreHistory = size < count ? true : false;
				JSONObject historyJson = null;
				GuildRewardFlow mGuildRewardFlow = null;
				if (hasMoreHistory) {
					for (int i = 0; i < len; i++) {
						historyJson = jsonArray.getJSONObject(i);
						mGuildRewardFlow = new GuildRewardFlow();
						mGuildRewardFlow.setTaskId(historyJson
								.has("taskId") ? historyJson.getInt("taskId")
								: 0);
						mGuildRewardFlow.setCaseId(historyJson
								.has("caseId") ? historyJson.getInt("caseId")
								: 0);
						mGuildRewardFlow
								.setTaskName(historyJson.has("taskName") ? 
								historyJson.getString("taskName") : "");
						mGuildRewardFlow
								.setCaseName(historyJson.has("caseName") ?
								 historyJson.getString("caseName") : "");
						mGuildRewardFlow
								.setGuildId(historyJson.has("guildId") ? 
								historyJson.getInt("guildId") : 0);
						mGuildRewardFlow
								.setCreatedAt(historyJson.has("created_at") ? 
								historyJson.getString("created_at") : "");
						mGuildRewardFlow
								.setExperience(historyJson.has("experience") ? 
								historyJson.getInt("experience") : 0);
						mGuildRewardFlow.setType(historyJson.has("type") ?
								historyJson.getInt("type") : 0);
						mGuildRewardFlow.setTypeDesc(historyJson.has("typeDesc") ?
								historyJson.getString("typeDesc") : "");
						mGuildRewardFlowList.add(mGuildRewardFlow);
					}
				}
				Log.d(TAG, "getRewardFlowFromRemote size " + mGuildRewardFlowList.size());
				
				// The page moves on after a pull-up or a first-page load, and only while more
				// entries were expected.
				if (mPullRefreshListView.isFooterShown() || page == 1) {
					if (hasMoreHistory)
						page++;
				}
			}
		} catch (JSONException e) {
			// A reply missing result, count or data fails the load. Entries already appended in
			// the loop stay in the list.
			Log.e(TAG, "getRewardFlowFromRemote content is unknow", e);
			return false;
		}

		return true;
	}
}
