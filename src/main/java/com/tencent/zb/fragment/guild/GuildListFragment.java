/*
 * Shows a paged list of guilds in a pull-to-refresh list and opens a guild's detail screen when a
 * row is tapped. Every load goes through onRefresh, which starts a SyncTask. Its background step
 * calls getGuildListromRemote, which fetches 10 guilds per page and rewrites the shared guilds,
 * page, hasMoreGuild and isJoin fields. Its UI-thread step then pushes guilds into the adapter. A
 * pull-down restarts from page 1 and a pull-up asks for the next page. A watcher thread ends a
 * load that runs past 60 seconds, and onPause and onResume cancel and later redo an interrupted
 * load.
 */
package com.tencent.zb.fragment.guild;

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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.activity.guild.GuildInfoActivity;
import com.tencent.zb.adapters.guild.GuildListAdapter;
import com.tencent.zb.event.GuildInfoEvent;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	public static final String TAG = "GuildListFragment";

	public static GuildListFragment getInstance() {
		return new GuildListFragment();
	}

	public PullToRefreshListView mPullRefreshListView;
	public GuildListAdapter mAdapter;
	public Activity mActivity;

	/**
	 * Rows handed to the adapter: replaced by a new list on a successful pull-down and appended to
	 * on later pages. It is written on SyncTask's background thread and read on the UI thread.
	 */
	public List<Guild> guilds;

	public Toast toast = null;

	public SyncTask mSyncTask;
	/**
	 * Set when onPause cuts off a running refresh, so that onResume starts a fresh page-1 load.
	 */
	private boolean mRefreshCancelled;
	public TestUser mUser;
	public TextView mGuildListNotice;
	/**
	 * Top-level isJoin from the last successful reply, passed to the adapter together with the
	 * rows.
	 */
	public int isJoin = 0;
	/**
	 * Next page to request on pull-up; it starts at 1 and only getGuildListromRemote advances it.
	 */
	public int page;
	/**
	 * Becomes false once a reply shows the list already holds count rows; a pull-up then ends
	 * without a request.
	 */
	public boolean hasMoreGuild;

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View view = inflater.inflate(R.layout.guild_list, container, false);
		try {
			mActivity = getActivity();
			mUser = UserUtil.getUser(mActivity);

			guilds = new ArrayList<Guild>();
			page = 1;
			hasMoreGuild = true;

			mGuildListNotice = (TextView) view
					.findViewById(R.id.guild_list_notice);
			mPullRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_refresh_list);
			setupHideKewyboard(mActivity, view);

			mPullRefreshListView.setOnRefreshListener(this);
			mAdapter = new GuildListAdapter(mActivity);
			// This starts the first page-1 load, so mPullRefreshListView, mAdapter and mUser must
			// already be set.
			setAndUpdateAdapter(mAdapter);

			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error:" + e.toString());
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Any GuildInfoEvent rebinds the adapter and reloads from page 1.
	 */
	@Subscribe
	public void onGuildListEvent(GuildInfoEvent e) {
		Log.d(TAG, "onGuildListEvent: " + e.toString());
		// Update mAdapter
		setAndUpdateAdapter(mAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a load still in flight is cancelled; the flag makes onResume reload, since the
		// cancelled task's rows never reach the adapter.
		if (mPullRefreshListView.isRefreshing()) {
			mSyncTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		DeviceUtil.checkNetwork(mActivity);

		// Rebinds the rows already held first, so the list shows data before any reload finishes.
		updateAdapter();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			updateAdapterFromRemote(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on destroy");
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			Log.d(TAG, "onDestroy exception:" + e.toString());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullDownToRefresh");
		onRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullUpToRefresh");

		// With hasMoreGuild false the pull-up spinner is just dismissed and no request is made.
		if (hasMoreGuild) {
			onRefresh(refreshView);
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * Each call starts a new SyncTask and a watcher thread that blocks on it for up to 30 * 2000 =
	 * 60000 ms. Only a timeout gets a reaction: on the UI thread it shows a toast and, if the list
	 * is still refreshing, cancels the task and ends the spinner. Completion, cancellation and
	 * errors end the watcher silently, leaving the UI to onPostExecute.
	 */
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mSyncTask = new SyncTask();
		mSyncTask.execute();
		// Captured in a final local so that the watcher waits on this task even if a later call
		// replaces mSyncTask.
		final SyncTask syncTask = mSyncTask;
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					syncTask.get(30 * 2000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				} catch (CancellationException e) {
				} catch (TimeoutException e) {
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");

							if (mPullRefreshListView.isRefreshing()) {
								syncTask.cancel(true);
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				}
			}
		};
		thread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// headerview 数据偏移
			int pos = position - 1;
			// A tap on the header row gives -1 and get throws; the catch only logs it.
			Guild guild = this.guilds.get(pos);
			Intent intent = new Intent(mActivity, GuildInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("guildId", guild.getId());
			bundle.putInt("isMember", guild.getIsJoin());
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, "goto guild info error:" + e.toString());
		}
	}

	public View getShowView() {
		return mPullRefreshListView;
	}

	/**
	 * Binds the adapter and the click listener, then resets page to 1 and starts a remote load
	 * with the spinner shown.
	 */
	private void setAndUpdateAdapter(GuildListAdapter adapter) {
		Log.d(TAG, "setAndUpdateAdapter");

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);
		page = 1;
		updateAdapterFromRemote(true);
	}

	/**
	 * Also reloads mUser, so the next request uses the stored user.
	 */
	private void updateAdapter() {
		mUser = UserUtil.getUser(mActivity);
		mAdapter.setGuilds(guilds, isJoin);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Goes through the pull-down path, so a reload started in code runs the same onRefresh as a
	 * user's pull.
	 */
	private void updateAdapterFromRemote(boolean showRefreshView) {
		if (showRefreshView) {
			mPullRefreshListView.setRefreshing(true);
		}
		onPullDownToRefresh(mPullRefreshListView);
	}

	/**
	 * A single Toast is reused, so repeated timeouts replace the shown text instead of queuing
	 * more toasts.
	 */
	private void showTextToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(mActivity.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			mGuildListNotice.setVisibility(View.GONE);
		}

		/**
		 * Runs off the UI thread. A task cancelled during the request reports false; AsyncTask
		 * then calls onCancelled rather than onPostExecute.
		 */
		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get guild list start");
			try {
				Log.d(TAG, "page before get guild list:" + page);
				boolean status = getGuildListromRemote();
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				return status;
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
				if (guilds == null || guilds.size() == 0) {
					mGuildListNotice.setVisibility(View.VISIBLE);
				} else {
					mGuildListNotice.setVisibility(View.GONE);
				}
			}
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * get guild list json from remote server
	 */
	private boolean getGuildListromRemote() {
		try {
			// A visible header marks a pull-down, which always asks for page 1; otherwise the
			// current page is requested, 10 per page.
			boolean isPullDown = mPullRefreshListView.isHeaderShown();
			JSONObject json = GuildHttpRequest.getGuildList(mUser,
					isPullDown ? 1 : page, 10);

			// A null reply counts as failure, so onPostExecute leaves the rows as they are.
			if (json == null) {
				Log.d(TAG, "get guild list from remote is null.");
				return false;
			}

			// A nonzero result still returns true and leaves the list as it was.
			int result = json.getInt("result");
			if (0 == result) {
				// clear list
				if (isPullDown) {
					// The page and list are reset only after a reply with result 0, so a failed
					// request keeps the old rows.
					page = 1;
					guilds = new ArrayList<Guild>();
				}

				int count = json.getInt("count");
				Log.d(TAG, "get guild from remote, count:" + count);
				JSONArray jsonArray = json.getJSONArray("data");
				int len = jsonArray.length();
				int size = guilds.size();
				isJoin = json.getInt("isJoin");
				// Compared against the size before this page is added. With count 25: a pull-down
				// adds 10 and moves page to 2. Pull-ups add 10 and then 5, leaving 25 rows and
				// page 4. The next pull-up requests page 4, finds 25 < 25 false, adds nothing and
				// stops later requests.
				hasMoreGuild = size < count ? true : false;
				JSONObject guildJson = null;
				Guild m_guild = null;
				if (hasMoreGuild) {
					for (int i = 0; i < len; i++) {
						guildJson = jsonArray.getJSONObject(i);
						m_guild = new Guild();
						m_guild.setId(guildJson.has("guildId") ? guildJson
								.getInt("guildId") : 0);
						m_guild.setName(guildJson.has("name") ? guildJson
								.getString("name") : "");
						m_guild.setBadge(guildJson.has("badge") ? guildJson
								.getString("badge") : "");
						m_guild.setRank(guildJson.has("rank") ? guildJson
								.getInt("rank") : 0);
						m_guild.setUserNumLimit(guildJson
								.has("userNumLimit") ? guildJson
								.getInt("userNumLimit") : 0);
						m_guild.setUserNum(guildJson.has("userNum") ? guildJson
								.getInt("userNum") : 0);

						m_guild.setState(guildJson.has("state") ? guildJson
								.getInt("state") : 0);
						m_guild.setPresidentUin(guildJson
								.has("presidentUin") ? guildJson
								.getLong("presidentUin") : 0);
						m_guild.setPresidentNick(guildJson
								.has("presidentNick") ? guildJson
								.getString("presidentNick") : "");
						m_guild.setVicePresident(guildJson
								.has("vicePresident") ? guildJson
								.getString("vicePresident") : "");
						m_guild.setExperience(guildJson.has("experience") ? guildJson
								.getInt("experience") : 0);
						m_guild.setDeclaration(guildJson.has("declaration") ? guildJson
								.getString("declaration") : "");
						m_guild.setQqGroup(guildJson.has("qqGroup") ? guildJson
								.getString("qqGroup") : "");
						m_guild.setQqGroupKey(guildJson.has("qqGroupKey") ? guildJson
								.getString("qqGroupKey") : "");
						m_guild.setCreatedAt(guildJson.has("created_at") ? guildJson
								.getString("created_at") : "");
						m_guild.setIsJoin(guildJson.has("isJoin") ? guildJson
								.getInt("isJoin") : 0);
						m_guild.setIdentity(guildJson.has("identity") ? guildJson
								.getInt("identity") : 0);
						m_guild.setState(guildJson.has("guildState") ? guildJson
								.getInt("guildState") : 0);

						guilds.add(m_guild);
					}
				}
				Log.d(TAG, "guilds list " + guilds.toString());
				// The page moves on after a pull-up or a first-page load, and only while more rows
				// were expected.
				if (mPullRefreshListView.isFooterShown() || page == 1) {
					if (hasMoreGuild)
						page++;
				}
			}
		} catch (JSONException e) {
			// A reply missing result, count, data or isJoin fails the whole load. Rows already
			// added in the loop stay in guilds.
			Log.e(TAG, "getGuildListromRemote content is unknow", e);
			return false;
		}

		return true;
	}
}
