/*
 * Lists per-task statistics for the user's guild, page by page, with pull-to-refresh, filtered by
 * the handled extra; tapping a row opens that task's case statistics. Loads go through onRefresh,
 * which runs a SyncTask fetching ten rows per request off the UI thread, and a watchdog thread
 * that cancels the load after 60 seconds. The fetch rebuilds or extends mGuildTaskStaticsList and
 * advances page and hasMoreMember, and onPostExecute hands the list to the adapter. onPause
 * cancels a running load, and onResume rebinds the current list and restarts a cancelled load.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.tencent.zb.adapters.guild.GuildTaskStaticsAdapter;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildTaskStatics;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildTaskStaticsListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	public static final String TAG = "GuildTaskStaticsListActivity";
	public Activity mActivity;
	public LinearLayout mGuildBack;
	public TextView mTaskStaticsNotice;
	public PullToRefreshListView mPullRefreshListView;
	public GuildTaskStaticsAdapter mAdapter;
	public TestUser mUser;
	/**
	 * Next page for a pull-up, starting at 1; the background fetch writes it.
	 */
	public int page;
	/**
	 * Rows from all pages fetched so far. A successful pull-down swaps in a new list instead of
	 * clearing this one.
	 */
	public List<GuildTaskStatics> mGuildTaskStaticsList;
	/**
	 * True while the server count exceeds the rows held; a pull-up with it false does no request.
	 */
	public boolean hasMoreMember;
	/**
	 * Only the latest load is kept here, so onPause cancels just that one.
	 */
	public SyncTask mSyncTask;
	private boolean mRefreshCancelled;
	public Toast toast = null;
	/**
	 * Read from the intent and passed both to every statistics request and to the next screen.
	 */
	public int mHandled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");

		mActivity = this;
		setContentView(R.layout.guild_task_statics_list);
		// The intent must carry extras; a missing handled key reads as 0.
		mHandled = getIntent().getExtras().getInt("handled");
		Log.d(TAG, "mHandled: " + mHandled);

		mUser = UserUtil.getUser(mActivity);

		mGuildBack = (LinearLayout) findViewById(R.id.back_layout);
		mGuildBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click back");
				onBackPressed();
			}
		});

		page = 1;
		hasMoreMember = true;
		mGuildTaskStaticsList = new ArrayList<GuildTaskStatics>();
		mTaskStaticsNotice = (TextView) findViewById(R.id.tasks_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new GuildTaskStaticsAdapter(mActivity, mUser);
		// Starts the first load immediately, which needs mPullRefreshListView and its listener set
		// above.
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
			GuildTaskStatics guildTaskStatics = (GuildTaskStatics) mAdapter.getItem(index);
			Log.d(TAG, "onItemClick:" + guildTaskStatics.toString());

			Intent intent = new Intent(mActivity, GuildCaseStaticsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUser);
			// The next screen gets the user, the task id and name, and the same handled value, so
			// it shows cases under the same filter.
			bundle.putInt("taskId", guildTaskStatics.getTaskId());
			bundle.putString("taskName", guildTaskStatics.getName());
			bundle.putInt("handled", mHandled);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			// Any lookup or launch exception is logged, and the tap does nothing.
			Log.d(TAG, "goto user detail error:" + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPullRefreshListView.isRefreshing()) {
			// cancel(true) interrupts the worker, and mRefreshCancelled tells onResume to start
			// the load again.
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
		if (hasMoreMember) {
			onRefresh(refreshView);
		} else {
			// With no pages left, the gesture ends immediately so the footer does not keep
			// spinning.
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		// Resuming rebinds the current list and restarts a load cancelled on pause.
		updateAdapter();
		// Unlike the task list, only a load cancelled by onPause triggers a reload here.
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			updateAdapterFromRemote(true);
		}
	}
	
	public View getShowView() {
		return mPullRefreshListView;
	}

	private boolean getTaskStaticsFromRemote() {
		// Header shown means a pull-down, which requests page 1 regardless of page.
		boolean isPullDown = mPullRefreshListView.isHeaderShown();
		try {
			// The guild id comes from the stored user, so mUser and its guild must be present.
			JSONObject guildTaskStaticsJson = GuildHttpRequest.GetGuildTaskStaticsFromRemote(mUser, mUser.getGuild().getId(), 0, mHandled, isPullDown ? 1 : page, 10);
			if (guildTaskStaticsJson != null) {
				int result = guildTaskStaticsJson.getInt("result");
				if (result == 0) {
					// The page and list are reset only after a successful response arrives, so a
					// failed pull-down keeps the rows on screen.
					if (isPullDown) {
						page = 1;
						mGuildTaskStaticsList = new ArrayList<GuildTaskStatics>();
					}
					int count = 0;
					// A missing or null count leaves 0. Then hasMoreMember is false and no rows
					// are added, so a pull-down that reset the list ends empty and shows the
					// notice.
					if (guildTaskStaticsJson.has("count") && !guildTaskStaticsJson.isNull("count")) {
						count = guildTaskStaticsJson.getInt("count");
					}
					JSONArray jsonArray = guildTaskStaticsJson.getJSONArray("data");
					Log.d(TAG, "get guild task statics from remote, count:" + count);
					int length = jsonArray.length();
					// Compared before this page is added. With count 12 and 10 rows held, it is
					// true and 2 rows are appended. On the next pull-up, 12 >= 12 gives false, and
					// that response's rows are not used.
					hasMoreMember = !(mGuildTaskStaticsList.size() >= count);
					if (hasMoreMember) {
						for (int i = 0; i < length; i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							GuildTaskStatics guildTaskStatics = new GuildTaskStatics();
							// Each missing or null field falls back to 0 or an empty string,
							// except rankLimit, which falls back to 1.
							guildTaskStatics.setTaskId(json.has("taskId")&& !json.isNull("taskId") ? json.getInt("taskId") : 0);
							guildTaskStatics.setTaskIcon(json.has("taskIcon")&& !json.isNull("taskIcon") ? json.getString("taskIcon") : "");
							guildTaskStatics.setName(json.has("name")&& !json.isNull("name") ? json.getString("name") : "");
							guildTaskStatics.setIntegral(json.has("integral")&& !json.isNull("integral") ? json.getInt("integral") : 0);
							guildTaskStatics.setGuildRankLimit(json.has("rankLimit")&& !json.isNull("rankLimit") ? json.getInt("rankLimit") : 1);
							guildTaskStatics.setFinishCaseCnt(json.has("finishCaseCnt")&& !json.isNull("finishCaseCnt") ? json.getInt("finishCaseCnt") : 0);
							guildTaskStatics.setCaseCnt(json.has("caseCnt")&& !json.isNull("caseCnt") ? json.getInt("caseCnt") : 0);
							guildTaskStatics.setProcessNum(json.has("processNum")&& !json.isNull("processNum") ? json.getInt("processNum") : 0);
							guildTaskStatics.setNotProcessNum(json.has("notProcessNum")&& !json.isNull("notProcessNum") ? json.getInt("notProcessNum") : 0);
							mGuildTaskStaticsList.add(guildTaskStatics);
						}
					}
					Log.d(TAG, "refresh, isFooterShown:"
							+ mPullRefreshListView.isFooterShown());
					// The first load moves page from 1 to 2. Each pull-up that still has more rows
					// requests the current page and then adds one.
					if ((mPullRefreshListView.isFooterShown()
							|| page == 1) && hasMoreMember) {
						page++;
					}
				}
				// True for every non-null response, even a non-zero result that leaves the list
				// untouched.
				return true;
			} else {
				Log.d(TAG, "get guild task statics from remote is null.");
			}
		} catch (JSONException e) {
			Log.e(TAG, "getTaskStaticsFromRemote content is unknow", e);
		}

		// Reached on a null response or missing keys such as result or data.
		return false;
	}

	private void setAndUpdateAdapter(GuildTaskStaticsAdapter adapter) {
		Log.d(TAG, "setAndUpdateAdapter");
		ListView listview = mPullRefreshListView.getRefreshableView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		page = 1;
		boolean refresh = true;
		updateAdapterFromRemote(refresh);
	}

	private void showTextToast(String content) {
		// A single Toast is reused, so a new message replaces the current text.
		if (toast == null) {
			toast = Toast
					.makeText(mActivity.getApplicationContext(), content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A new task per call keeps mSyncTask pointing at the latest load.
		mSyncTask = new SyncTask();
		mSyncTask.execute();
		final SyncTask syncTask = mSyncTask;
		new Thread() {
			public void run() {
				try {
					// Only this helper thread waits, for up to 60,000 ms; interruption, failure
					// and cancellation are ignored.
					syncTask.get(60 * 1000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException | ExecutionException e) {

				} catch (TimeoutException e) {
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							// Cancel only if the spinner is still showing; a load that already
							// finished is left alone.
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
		// The adapter receives the list object itself rather than a copy.
		mAdapter.setGuildTaskStatics(mGuildTaskStaticsList);
		mAdapter.notifyDataSetChanged();
	}

	public class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			mTaskStaticsNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get guild task statics list start");
			try {
				boolean result = getTaskStaticsFromRemote();
				// A load cancelled mid-request reports failure instead of its result.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				return result;
			} catch (Exception e) {

			}
			// Runtime exceptions from the fetch are swallowed above and end here as a failed load.
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Rows and the empty notice change only on success; a failure keeps whatever is shown.
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();

				if (mGuildTaskStaticsList == null || mGuildTaskStaticsList.size() == 0) {
					mTaskStaticsNotice.setVisibility(View.VISIBLE);
				} else {
					mTaskStaticsNotice.setVisibility(View.GONE);
				}
			}

			// Ending the spinner and closing the progress indicator happen on both outcomes.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			closeProgress();
		}
	}
}
