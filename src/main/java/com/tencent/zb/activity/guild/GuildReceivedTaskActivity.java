/*
 * Shows a paged, pull-to-refresh list of the user's guild tasks, expired or in progress depending
 * on the isExpired extra. Every load, whether from creation, a pull gesture or resume, goes
 * through onRefresh. onRefresh starts a SyncTask that fetches one page of ten rows on a background
 * thread, plus a watchdog thread that gives up after 60 seconds. The fetch appends to the shared
 * tasks list and advances searchPage and hasMoreTask; onPostExecute then copies that list into the
 * adapter on the UI thread. onPause cancels a running load, and onResume restarts it from page 1,
 * as it also does when the receivedTaskNeedFresh preference is set.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.task.TaskDetailActivity;
import com.tencent.zb.adapters.guild.GuildReceivedTaskAdapter;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildReceivedTaskActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	public static final String TAG = "GuildReceivedTaskActivity";
	/**
	 * Set in onCreate and set to false after the first finished load; this class does nothing else
	 * with it.
	 */
	public boolean mFirstLoad = true;
	public Activity mActivity;
	public LinearLayout mGuildBack;
	public TextView mTitle;
	public TextView mTasksNotice;
	public PullToRefreshListView mPullRefreshListView;
	public GuildReceivedTaskAdapter mAdapter;
	public TestUser mUser;
	/**
	 * Next page to request on a pull-up, counting from 1; it is written by the background fetch.
	 */
	public int searchPage;
	/**
	 * Rows gathered across pages. A successful pull-down or a forced reload in onResume replaces
	 * it with a new list; nothing here clears it in place.
	 */
	public List<TestTask> tasks;
	/**
	 * True while the server count exceeds the rows held; it gates whether a pull-up fetches at
	 * all.
	 */
	public boolean hasMoreTask;
	/**
	 * Holds only the most recently started load, so onPause can cancel only that one.
	 */
	public SyncTask mSyncTask;
	/**
	 * Set by onPause when it cancels a load, so that onResume reloads from page 1.
	 */
	private boolean mRefreshCancelled;
	public SharedPreferences mShared;
	public Toast toast = null;
	/**
	 * A value of 1 selects the expired-task title; the value is also passed to the adapter and to
	 * every request.
	 */
	public int isExpired = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");

		mActivity = this;
		setContentView(R.layout.guild_task_received);

		mFirstLoad = true;

		mUser = UserUtil.getUser(mActivity);
		mShared = this.mActivity.getSharedPreferences("zb", 0);
		// The launching intent must carry extras; a missing key reads as 0, which gives the
		// in-progress view.
		isExpired = getIntent().getExtras().getInt("isExpired");
		Log.d(TAG, "isExpired: " + isExpired);

		mGuildBack = (LinearLayout) findViewById(R.id.back_layout);
		mGuildBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click back");
				onBackPressed();
			}
		});

		tasks = new ArrayList<TestTask>();
		searchPage = 1;
		hasMoreTask = true;

		mTitle = (TextView) findViewById(R.id.title);
		if (isExpired == 1) {
			mTitle.setText("过期的公会任务");
		} else {
			mTitle.setText("进行中的公会任务");
		}

		mTasksNotice = (TextView) findViewById(R.id.tasks_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new GuildReceivedTaskAdapter(mActivity, mUser, isExpired);
		// This call starts the first load at once, so the views and the refresh listener must
		// already be set up.
		setAndUpdateAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();
		mAdapter.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list header occupies position 0
		int index = position - 1;
		try {
			TestTask task = (TestTask) mAdapter.getItem(index);
			Log.d(TAG, "onItemClick:" + task.toString());

			TaskUtil.resetTaskStatus(mActivity, mUser, task);

			Intent intent = new Intent(mActivity, TaskDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			// Any exception from the lookup or the launch is logged, and the click is ignored.
			Log.d(TAG, "goto task error:" + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPullRefreshListView.isRefreshing()) {
			// cancel(true) interrupts the worker; mRefreshCancelled makes the next onResume start
			// over.
			mSyncTask.cancel(true);
			mRefreshCancelled = true;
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
		if (hasMoreTask) {
			onRefresh(refreshView);
		} else {
			// With no further pages, the pull-up gesture ends at once so the footer spinner does
			// not hang.
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		// When the flag is set or a load was cancelled on pause, reload from page 1 into a new
		// list. Otherwise just rebind the current list.
		Boolean needRefresh = mShared.getBoolean("receivedTaskNeedFresh",
				false);
		if (mRefreshCancelled || needRefresh) {
			// A running load is left alone so that two SyncTasks never fill the same list; this
			// early return also skips clearing the preference below.
			if (mPullRefreshListView.isRefreshing()) {
				Log.d(TAG, "already refreshing, return.");
				return;
			}
			mRefreshCancelled = false;
			searchPage = 1;
			tasks = new ArrayList<TestTask>();
			onRefresh(mPullRefreshListView);
		} else {
			updateAdapter();
		}

		// Cleared after use so the forced reload happens once per request.
		SharedPreferences.Editor editor = mShared.edit();
		editor.putBoolean("receivedTaskNeedFresh", false);
		editor.apply();
	}
	
	public View getShowView() {
		return mPullRefreshListView;
	}

	private boolean getTaskFromRemote() {
		// A visible header means a pull-down, which always asks for page 1 whatever searchPage
		// holds.
		boolean isPullDown = mPullRefreshListView.isHeaderShown();
		try {
			JSONObject taskJson = TaskHttpRequest.getTaskByNameFromRemote(mUser,
					"", isPullDown ? 1 : searchPage, 10, 1, 0, -1, 1, isExpired);
			if (taskJson != null) {
				int result = taskJson.getInt("result");
				if (result == 0) {
					// The page and list are reset only once a successful response arrives, so a
					// failed pull-down keeps the rows already shown.
					if (isPullDown) {
						searchPage = 1;
						tasks = new ArrayList<TestTask>();
					}
					int count = taskJson.getInt("count");
					JSONArray jsonArray = taskJson.getJSONArray("data");
					Log.d(TAG, "get task from remote, count:" + count);
					int length = jsonArray.length();
					// Computed from the rows held before this page is appended. With count 25 and
					// 20 rows held, it is true and 5 rows are added. On the next pull-up, 25 >= 25
					// makes it false, and that page's data is dropped.
					hasMoreTask = !(tasks.size() >= count);
					if (hasMoreTask) {
						for (int i = 0; i < length; i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							tasks.add(TaskFactory.getTask(json));
						}
					}
					Log.d(TAG, "tasks size " + tasks.size());
					Log.d(TAG, "refresh, isFooterShown:"
							+ mPullRefreshListView.isFooterShown());
					// After the page-1 load, searchPage goes from 1 to 2. A pull-up then requests
					// page 2 with the footer shown and moves it to 3.
					if ((mPullRefreshListView.isFooterShown()
							|| searchPage == 1) && hasMoreTask) {
						searchPage++;
					}
				}
				// Any non-null response returns true, even with a non-zero result, in which case
				// onPostExecute rebinds the unchanged list.
				return true;
			} else {
				Log.d(TAG, "get task from remote is null.");
			}
		} catch (JSONException e) {
			Log.e(TAG, "getTaskByNameFromRemote content is unknow", e);
		}

		// Reached for a null response or JSON that lacks an expected key.
		return false;
	}

	private void setAndUpdateAdapter(GuildReceivedTaskAdapter adapter) {
		Log.d(TAG, "setAndUpdateAdapter");
		ListView listview = mPullRefreshListView.getRefreshableView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		searchPage = 1;
		boolean refresh = true;
		updateAdapterFromRemote(refresh);
	}

	private void showTextToast(String content) {
		// One Toast is reused, so repeated messages replace the text instead of queueing.
		if (toast == null) {
			toast = Toast
					.makeText(mActivity.getApplicationContext(), content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each call makes a new task, so mSyncTask always points at the latest load.
		mSyncTask = new SyncTask();
		mSyncTask.execute();
		final SyncTask syncTask = mSyncTask;
		new Thread() {
			public void run() {
				try {
					// Blocks this extra thread, not the UI thread, for up to 60,000 ms.
					syncTask.get(60 * 1000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException | ExecutionException e) {

				} catch (TimeoutException e) {
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							// Cancel only if the spinner is still running; a load that finished
							// first is left as is.
							if (mPullRefreshListView.isRefreshing()) {
								syncTask.cancel(true);
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				} catch (CancellationException e) {

				}
			}
		}.start();
	}

	private void updateAdapterFromRemote(final boolean refresh) {
		if (refresh) {
			mPullRefreshListView.setRefreshing(true);
		}
		onPullDownToRefresh(mPullRefreshListView);
	}

	private void updateAdapter() {
		// The adapter gets a snapshot, so later appends to tasks by a background fetch reach the
		// screen only on the next call.
		mAdapter.setTestTasks(new ArrayList<TestTask>(tasks));
		mAdapter.notifyDataSetChanged();
	}

	public class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			mTasksNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get recommend task start");
			try {
				Log.d(TAG, "page before add recommend:" + searchPage);
				boolean result = getTaskFromRemote();
				// A load cancelled during the request reports failure instead of its result.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				return result;
			} catch (Exception e) {

			}
			// A runtime exception thrown by the fetch ends here as a failed load.
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a successful load rebinds the list and shows the empty notice when no rows are
			// held.
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();

				if (tasks == null || tasks.size() == 0) {
					mTasksNotice.setVisibility(View.VISIBLE);
				} else {
					mTasksNotice.setVisibility(View.GONE);
				}
			}

			// The spinner and the progress indicator are closed whether the load succeeded or
			// failed.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			if (mFirstLoad) {

				mFirstLoad = false;
			}
			closeProgress();
		}
	}
}
