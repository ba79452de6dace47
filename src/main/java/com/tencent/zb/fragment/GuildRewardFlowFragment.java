/*
 * Shows a guild's reward history as a pull-to-refresh list that is fetched page by page from the
 * server. Creating the view attaches the adapter and starts a first load. Each load runs in a new
 * RefreshTask, which calls getRewardFlowFromRemote off the main thread; that method fills the
 * shared list and moves the page counter forward. When the task finishes, it binds the list to the
 * adapter on the main thread and shows the notice view if there are no rows.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.os.AsyncTask;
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
import com.tencent.zb.adapters.GuildRewardFlowFragmentAdapter;
import com.tencent.zb.models.GuildRewardFlow;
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

public class GuildRewardFlowFragment extends BaseFragment implements
	OnItemClickListener, OnRefreshListener2  {
	private static final String TAG = "GuildRewardFlowFragment";
	/**
	 * True while the rows held are fewer than the server's count from the last result-0 reply;
	 * pull-up loads stop once it is false.
	 */
	private boolean hasMoreHistory;
	TextView mRewardFlowNotice;
	GuildRewardFlowFragmentAdapter mAdapter;
	private TestUser mUser;
	private Activity mActivity;
	private ProgressDialog mLoadingDialog;
	private RefreshTask mRefreshTask;
	/**
	 * Next page to ask for on pull-up; a pull-down always asks for page 1.
	 */
	private int page;
	private int PERPAGE;
	PullToRefreshListView mPullRefreshListView;
	List mGuildRewardFlowList;
	private int mGuildId;

	/**
	 * Runs on the background thread. It returns true whenever the reply parses, even when result
	 * is non-zero, so an error reply still counts as success. It returns false only for a null
	 * reply or a JSONException.
	 */
	final boolean getRewardFlowFromRemote() {
		boolean result = false;
		try {
			JSONObject json = GuildHttpRequest.getGuildRewardFlow(mUser,
					mGuildId, mPullRefreshListView.isHeaderShown() ? 1 : page, PERPAGE);
			if (json == null) {
				Log.d(TAG, "Json: " + json);
				return result;
			}
			int jret = json.getInt("result");
			Log.i(TAG, "getRewardFlowFromRemote result: " + jret);
			if (jret == 0) {
				// The page and list are reset only after a reply with result 0, so a failed pull-down
				// keeps the old rows on screen.
				if (mPullRefreshListView.isHeaderShown()) {
					page = 1;
					mGuildRewardFlowList = new ArrayList();
				}
				int count = json.getInt("count");
				JSONArray data = json.getJSONArray("data");
				int length = data.length();
				// Compares the size before this page's rows are added. For example, with count 25
				// and 20 rows held this is true and the rows in data are appended; with 25 rows
				// held it is false and data is ignored.
				hasMoreHistory = mGuildRewardFlowList.size() < count;
				if (hasMoreHistory) {
					for (int i = 0; i < length; i++) {
						JSONObject jo = data.getJSONObject(i);
						GuildRewardFlow historyUnit = new GuildRewardFlow();
						historyUnit.setTaskId(jo.has("taskId") ? jo
								.getInt("taskId") : 0);
						historyUnit.setCaseId(jo.has("caseId") ? jo
								.getInt("caseId") : 0);
						historyUnit.setTaskName(jo.has("taskName") ? jo
								.getString("taskName") : "");
						historyUnit.setCaseName(jo.has("caseName") ? jo
								.getString("caseName") : "");
						historyUnit.setGuildId(jo.has("guildId") ? jo
								.getInt("guildId") : 0);
						historyUnit.setCreatedAt(jo.has("created_at") ? jo
								.getString("created_at") : "");
						historyUnit.setExperience(jo.has("experience") ? jo
								.getInt("experience") : 0);
						historyUnit
								.setType(jo.has("type") ? jo.getInt("type") : 0);
						historyUnit
								.setTypeDesc(jo.has("typeDesc") ? jo
										.getString("typeDesc") : "");
						mGuildRewardFlowList.add(historyUnit);
					}
				}
				Log.d(TAG, "getRewardFlowFromRemote size "
						+ mGuildRewardFlowList.size());
				// With count 25, the first load leaves page at 2 and each footer pull adds one
				// more. The page == 1 test lets a pull-down, which reset page to 1, still advance
				// it.
				if ((mPullRefreshListView.isFooterShown() || page == 1)
						&& hasMoreHistory) {
					page += 1;
				}
			}
			result = true;
		} catch (JSONException e) {
			Log.e(TAG, "getRewardFlowFromRemote content is unknow", e);
		}
		return result;
	}

	/**
	 * Binding the adapter before the first load means the list is ready to take the rows when the
	 * task completes.
	 */
	private void setAndUpdateAdapter(GuildRewardFlowFragmentAdapter adapter) {
		ListView mListView = (ListView) mPullRefreshListView.getRefreshableView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		onRefresh(mPullRefreshListView);
	}

	private void updateAdapter() {
		mAdapter.setIntegralHistorys(mGuildRewardFlowList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * If flag is false and the dialog is showing, it is only hidden so it can be shown again.
	 * Otherwise it is dismissed.
	 */
	public void closeProgress(boolean flag) {
		if (mLoadingDialog != null) {
			if (!flag && mLoadingDialog.isShowing())
				mLoadingDialog.hide();
			else
				mLoadingDialog.dismiss();
		}
	}

	public void doRefresh(PullToRefreshBase pulltorefreshbase) {
		pulltorefreshbase.setRefreshing(true);
		onRefresh(pulltorefreshbase);
	}

	public View onDoCreateView(LayoutInflater layoutinflater,
                               ViewGroup viewgroup, Bundle bundle) {
		View view = layoutinflater.inflate(R.layout.guild_reward_flow_fragment, viewgroup,
				false);
		mActivity = getActivity();
		// Expects the activity's intent to carry extras that include guildId.
		mGuildId = mActivity.getIntent().getExtras().getInt("guildId");
		Log.d(TAG, "guildId: " + mGuildId);
		// Loaded from the "zb" preferences, with null as the default when nothing is stored.
		mUser = (TestUser) new SharedPreferencesUtils(mActivity, "zb").getObject("mUser",
				null);
		mRewardFlowNotice = (TextView) view.findViewById(R.id.reward_flow_notice);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		page = 1;
		PERPAGE = 10;
		hasMoreHistory = true;
		mGuildRewardFlowList = new ArrayList();
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new GuildRewardFlowFragmentAdapter(mActivity);
		setAndUpdateAdapter(mAdapter);
		// Detaches the view from any earlier parent before handing it back.
		ViewGroup viewgroup1 = (ViewGroup) view.getParent();
		if (viewgroup1 != null) {
			viewgroup1.removeView(view);
		}
		return view;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l) {

	}

	/**
	 * Only the latest task is held in mRefreshTask, so this cancels that one and closes the
	 * indicator.
	 */
	public void onPause() {
		super.onPause();
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void onPullDownToRefresh(PullToRefreshBase pulltorefreshbase) {
		onRefresh(pulltorefreshbase);
	}

	/**
	 * Once every row is loaded, a pull-up just closes the indicator without sending a request.
	 */
	public void onPullUpToRefresh(PullToRefreshBase pulltorefreshbase) {
		if (hasMoreHistory) {
			onRefresh(pulltorefreshbase);
		} else {
			pulltorefreshbase.onRefreshComplete();
			pulltorefreshbase.clearAnimation();
		}
	}

	/**
	 * Each call starts a separate task, and mRefreshTask is overwritten each time.
	 */
	public void onRefresh(PullToRefreshBase pulltorefreshbase) {
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask(this);
		((RefreshTask) mRefreshTask).execute(new Void[0]);
	}

	/**
	 * Rebinds the list on resume so rows loaded while paused are shown.
	 */
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);
		mAdapter.setIntegralHistorys(mGuildRewardFlowList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog is built once, on the first call, and reused afterwards.
	 */
	public void showProgress() {
		if(mLoadingDialog == null)
			mLoadingDialog = (new com.tencent.zb.widget.ProgressDialog.Builder(mActivity)).create();
		mLoadingDialog.show();
	}

	/**
	 * Static, so it holds the fragment only through the explicit field.
	 */
	static class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		private boolean run()
		{
			Log.d(TAG, "RefreshTask start");
			boolean success = fragment.getRewardFlowFromRemote();
			// The cancellation check comes after the fetch, so a cancelled task reports failure
			// even though the shared list may already have changed.
			if(isCancelled())
				return false;
			return success;
		}

		protected Boolean doInBackground(Void params[])
		{
			try {
				return run();
			} catch (Exception e) {
				Log.e(TAG, "RefreshTask failed", e);
				return false;
			}
		}

		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			// Only a successful load rebinds the list and updates the notice. The notice is shown
			// when the adapter reports zero rows.
			if (success) {
				Log.d(TAG, "Refresh success");
				fragment.mAdapter.setIntegralHistorys(fragment.mGuildRewardFlowList);
				fragment.mAdapter.notifyDataSetChanged();
				if (fragment.mAdapter == null
						|| fragment.mAdapter.getCount() == 0) {
					fragment.mRewardFlowNotice.setVisibility(View.VISIBLE);
				} else {
					fragment.mRewardFlowNotice.setVisibility(View.GONE);
				}
			}
			// Runs whether the load succeeded or failed, so the refresh indicator is always
			// closed.
			if(fragment.mPullRefreshListView.isRefreshing())
				fragment.mPullRefreshListView.onRefreshComplete();
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			// The notice is hidden while a load is running.
			fragment.mRewardFlowNotice.setVisibility(View.GONE);
		}

		final GuildRewardFlowFragment fragment;

		RefreshTask(GuildRewardFlowFragment fragment)
		{
			super();
			this.fragment = fragment;
		}
	}

}
