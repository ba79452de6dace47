/*
 * Shows guilds in a pull-to-refresh list, loads them from the server in pages of 10 on a
 * background task, and opens a guild's detail screen when a row is tapped. onDoCreateView resets
 * the state and calls setAndUpdateAdapter, which starts a pull-down refresh. onRefresh runs a
 * SyncTask whose doInBackground calls getGuildListromRemote to fill the shared guilds list and
 * page counter, and onPostExecute then pushes the list into the adapter. A watcher thread waits up
 * to 60 seconds for each task and, on timeout, shows a toast and cancels it. Any broadcast of
 * mAction reloads the list from page one.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.activity.guild.GuildInfoActivity;
import com.tencent.zb.adapters.GuildListAdapter;
import com.tencent.zb.models.Guild;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildListFragment extends BaseFragment implements
		OnItemClickListener, OnRefreshListener2<ListView> {
	private static final String TAG = "GuildListFragment";
	/**
	 * Intent action the receiver registered in onDoCreateView listens for; each broadcast of it
	 * restarts loading from page one.
	 */
	public static String mAction = "com.tencent.zb.guildlistbroadcast.action";

	Activity mActivity;
	GuildListAdapter mAdapter;
	PullToRefreshListView mPullRefreshListView;
	TextView mGuildListNotice;
	protected GetGuildListBroadcastReceiver mGetGuildListBroadcastReceiver;
	SyncTask mSyncTask;
	private Toast toast = null;
	private SharedPreferencesUtils userShare;
	private TestUser mUser;

	/**
	 * Guilds gathered across loaded pages; replaced by a new list on a successful pull-down and
	 * appended to on pull-up.
	 */
	List guilds;
	/**
	 * Page requested on pull-up; a request made while the header is shown always asks for page 1
	 * instead.
	 */
	int page;
	/**
	 * When false, pull-up ends at once without a request.
	 */
	private boolean hasMoreGuild;
	private ProgressDialog mLoadingDialog;
	/**
	 * Join flag from the last successful response, passed to the adapter together with the list.
	 */
	private int isJoin = 0;

	/**
	 * Runs on the SyncTask worker thread. Returns false only for a null response or a JSON error;
	 * a response whose result is not 0 returns true but leaves the list and page untouched.
	 */
	final boolean getGuildListromRemote() {
		boolean result = true;
		try {
			JSONObject object = GuildHttpRequest.getGuildList(mUser,
					mPullRefreshListView.isHeaderShown() ? 1 : page, 10);
			if (object != null) {
				if (object.getInt("result") == 0) {
					// The reset comes before start is read, so on pull-down start is 0.
					if (mPullRefreshListView.isHeaderShown()) {
						page = 1;
						guilds = new ArrayList();
					}
					int count = object.getInt("count");
					Log.d(TAG, "get guild from remote, count:" + count);
					JSONArray data = object.getJSONArray("data");
					int len = data.length();
					int start = guilds.size();
					isJoin = object.getInt("isJoin");
					// Compares the list size before this page with the server total. Example:
					// count 25 and 20 held gives 20 < 25, so this page's items are added; with 25
					// held the flag turns false and the page is dropped, so the flag only clears
					// on the request after the last page.
					hasMoreGuild = start < count;
					if (hasMoreGuild) {
						for (int i = 0; i < len; i++) {
							JSONObject tmp = data.getJSONObject(i);
							Guild guild = new Guild();
							// A missing field falls back to 0 or an empty string instead of
							// throwing.
							guild.setId(tmp.has("guildId") ? tmp.getInt("guildId") : 0);
							guild.setName(tmp.has("name") ? tmp.getString("name") : "");
							guild.setBadge(tmp.has("badge") ? tmp.getString("badge") : "");
							guild.setRank(tmp.has("rank") ? tmp.getInt("rank") : 0);
							guild.setUserNumLimit(
									tmp.has("userNumLimit") ? tmp.getInt("userNumLimit") : 0);
							guild.setUserNum(tmp.has("userNum") ? tmp.getInt("userNum") : 0);
							guild.setState(tmp.has("state") ? tmp.getInt("state") : 0);
							guild.setPresidentUin(tmp.has("presidentUin") ? tmp
									.getLong("presidentUin") : 0);
							guild.setPresidentNick(tmp.has("presidentNick") ? tmp
									.getString("presidentNick") : "");
							guild.setVicePresident(tmp.has("vicePresident") ? tmp
									.getString("vicePresident") : "");
							guild.setExperience(tmp.has("experience") ? tmp
									.getInt("experience") : 0);
							guild.setDeclaration(tmp.has("declaration") ? tmp
									.getString("declaration") : "");
							guild.setQqGroup(tmp.has("qqGroup") ? tmp
									.getString("qqGroup") : "");
							guild.setCreatedAt(tmp.has("created_at") ? tmp
									.getString("created_at") : "");
							guild.setIsJoin(tmp.has("isJoin") ? tmp.getInt("isJoin") : 0);
							guild.setIdentity(tmp.has("identity") ? tmp.getInt("identity") : 0);
							guild.setState(tmp.has("guildState") ? tmp.getInt("guildState") : 0);
							guilds.add(guild);
						}
					}
					Log.d(TAG, "guilds size " + guilds.size());
					Log.d(TAG, "refresh, isFooterShown:"
							+ mPullRefreshListView.isFooterShown());
					// Example: a pull-down that loads page 1 with more remaining moves page to 2,
					// so the next pull-up asks for page 2.
					if (mPullRefreshListView.isFooterShown() || page == 1) {
						if (hasMoreGuild) {
							page += 1;
						}
					}
				}
			} else {
				Log.d(TAG, "get guild list from remote is null.");
				result = false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "getGuildListromRemote content is unknow", e);
			result = false;
		}
		return result;

	}
	
	/**
	 * Called at view creation and by the broadcast receiver; it resets page to 1 and starts a
	 * refresh, so the list reloads from the start.
	 */
	final void setAndUpdateAdapter(GuildListAdapter mGuildListAdapter) {
		Log.d(TAG, "setAndUpdateAdapter");
		ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mGuildListAdapter);
        actualListView.setOnItemClickListener(this);
        page = 1;
        // Showing the header is what makes getGuildListromRemote request page 1 and clear the
        // list.
        mPullRefreshListView.setRefreshing(true);
        onPullDownToRefresh(mPullRefreshListView);
	}

	/**
	 * Reuses one Toast, so a new message replaces the text instead of queueing another toast.
	 */
	final void showTextToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(mActivity.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Rereads the stored user so the next request uses the current one. Runs on resume and after
	 * each successful fetch.
	 */
	final void updateAdapter() {
		userShare = new SharedPreferencesUtils(mActivity, "zb");
		mUser = (TestUser) userShare.getObject("mUser", null);
		
		mAdapter.setGuilds(guilds, isJoin);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * firstIn shows the header first, which turns the fetch into a page-1 reload.
	 */
	private void updateAdapterFromRemote(boolean firstIn) {
		if (firstIn) {
			mPullRefreshListView.setRefreshing(true);
		}
        onPullDownToRefresh(mPullRefreshListView);
	}

	/**
	 * Without force, a showing dialog is only hidden for reuse; with force, or when it is not
	 * showing, it is dismissed.
	 */
	public void closeProgress(boolean force) {
		if (mLoadingDialog != null) {
			if (!force && mLoadingDialog.isShowing()) {
				mLoadingDialog.hide();
			} else {
				mLoadingDialog.dismiss();
			}
		}
	}

	public View getShowView() {
		return mPullRefreshListView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on destroy");
		mAdapter.clear();
		try {
			// unregisterReceiver throws for a receiver that is not registered, so the exception is
			// caught and logged.
			mActivity.unregisterReceiver(mGetGuildListBroadcastReceiver);
		} catch (Exception e) {
			Log.d(TAG, "onDestroy exception:" + e.toString());
		}
	}

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View result = inflater.inflate(R.layout.fragment_guildlist, container,
				false);

		mActivity = getActivity();
		userShare = new SharedPreferencesUtils(mActivity, "zb");
		mUser = (TestUser) userShare.getObject("mUser", null);
		
		// Every new view starts with an empty list on page 1 and assumes more guilds exist.
		guilds = new ArrayList();
		page = 1;
		hasMoreGuild = true;
		
		mGuildListNotice = (TextView)result.findViewById(R.id.guild_list_notice);
		mPullRefreshListView = (PullToRefreshListView) result
				.findViewById(R.id.fragment_guild_pull_refresh_list);
		setupHideKewyboard(mActivity, result);

		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new GuildListAdapter(mActivity);

		setAndUpdateAdapter(mAdapter);

		mGetGuildListBroadcastReceiver = new GetGuildListBroadcastReceiver(
				GuildListFragment.this);
		IntentFilter myIntentFilter = new IntentFilter(mAction);
		mActivity.registerReceiver(mGetGuildListBroadcastReceiver,
				myIntentFilter);

		// The container attaches the returned view, so any existing parent is removed first.
		ViewGroup parent = (ViewGroup) result.getParent();
		if (parent != null) {
			parent.removeView(result);
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		try {
			// The pull-to-refresh list puts a header row at position 0, so the position is shifted
			// by one; errors such as a tap on that row are only logged.
			Guild guild = (Guild)guilds.get(pos - 1);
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

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the running load and closes the indicator here, because cancel(true) stops
		// onPostExecute from doing it.
		if (mPullRefreshListView.isRefreshing()) {
			mSyncTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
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
		// With no more guilds, the pull-up animation is stopped without a request.
		if (hasMoreGuild) {
			onRefresh(refreshView);
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * mSyncTask keeps the newest task so onPause can cancel it. The watcher thread blocks on get
	 * for up to 60 seconds; only a timeout leads to action, and interruption, cancellation or a
	 * task exception end the watcher quietly.
	 */
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		final SyncTask task = new SyncTask(this);
		mSyncTask = task;
		task.execute();
		new Thread(){
			public void run() {
				try { 
					task.get(60000, TimeUnit.MILLISECONDS); 
				} catch (InterruptedException ie) { 
					return; 
					//被中断以后啥都不做
				} catch (ExecutionException ee) { 	
				} catch (CancellationException ce) {
					return;
				} catch (TimeoutException te) { 
					//超时
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							if (mPullRefreshListView.isRefreshing()) {
								task.cancel(true);
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				} 				
			}
		}.start();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Checks connectivity, then shows the current list, which may hold data from before the
		// pause.
		DeviceUtil.checkNetwork(mActivity);

		updateAdapter();
	}


	public void showProgress() {
		Log.d(TAG, "Show Progress");
		// The dialog is built once and reused; closeProgress(true) dismisses it.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}

	/**
	 * Runs on the main thread when it is registered without a handler, so it can call the
	 * fragment's UI setup directly.
	 */
	public static class GetGuildListBroadcastReceiver extends BroadcastReceiver {
		private static final String TAG = "GuildListFragment";
		final GuildListFragment fragment;

		public GetGuildListBroadcastReceiver(GuildListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,
					"receive broadcast, start to get my guild List from server.");
			fragment.setAndUpdateAdapter(fragment.mAdapter);
		}
	}

	static class SyncTask extends AsyncTask<Void, Integer, Boolean> {
		
		private static final String TAG = "GuildListFragment";

		final GuildListFragment fragment;
		
		SyncTask(GuildListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Log.d(TAG, "Sync get guild list start");
			boolean result = true;
			try {
				Log.d(TAG, "page before get guild list:" + fragment.page);
				result = fragment.getGuildListromRemote();
				// A task cancelled during the fetch reports failure even if the data arrived.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					result = false;
				}
			} catch (Exception e) {
				// Any other exception from the fetch also gives false.
				result = false;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The empty notice changes only after a successful load; after a failure it stays
			// hidden, as onPreExecute left it.
			if (result) {
				Log.d(TAG, "Refresh success");
				fragment.updateAdapter();
				//显示提示
				if (fragment.guilds == null || fragment.guilds.size() == 0) {
					fragment.mGuildListNotice.setVisibility(View.VISIBLE);
				} else {
					fragment.mGuildListNotice.setVisibility(View.GONE);
				}
			}

			// Runs whether or not the load succeeded, so the indicator and dialog always close.
			if (fragment.mPullRefreshListView.isRefreshing()) {
				fragment.mPullRefreshListView.onRefreshComplete();
			}

			fragment.closeProgress(true);
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			// Hides the empty notice while a load is running.
			fragment.mGuildListNotice.setVisibility(View.GONE);
		}
	}
}
