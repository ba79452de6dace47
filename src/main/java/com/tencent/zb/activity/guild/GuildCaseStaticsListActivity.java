/*
 * Lists per-case statistics for one task of the user's guild, ten rows per page, with pull-down to
 * reload and pull-up to load more. Tapping a row opens GuildFeedbackActivity for that case. The
 * intent extras handled, taskId and taskName choose the data and set the title. onCreate goes
 * through setAndUpdateAdapter, updateAdapterFromRemote and onPullDownToRefresh to onRefresh, which
 * runs a SyncTask and starts a watcher thread that waits up to 60 seconds for it. The background
 * step fills mGuildCaseStaticsList and moves page forward, and onPostExecute copies the list into
 * the adapter. onPause cancels a running refresh, and onResume starts it again.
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
import com.tencent.zb.adapters.guild.GuildCaseStaticsAdapter;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildCaseStatics;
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

public class GuildCaseStaticsListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	public final static String TAG = "GuildCaseStaticsListActivity";

	public Activity mActivity;

	public TestUser mUser;

	/**
	 * Both come from the intent extras. They are sent with every request and passed on to the
	 * feedback screen.
	 */
	public int mHandled;
	public int mTaskId;

	public String mTaskName;

	// 返回按钮
	public LinearLayout mGuildBack;

	public TextView mTitle;

	public TextView mCaseStaticsNotice;

	/**
	 * Starts true in onCreate so that a pull-up is allowed before any reply has arrived.
	 */
	public boolean hasMoreMember;
	public int page;

	public PullToRefreshListView mPullRefreshListView;
	public GuildCaseStaticsAdapter mAdapter;
	public List<GuildCaseStatics> mGuildCaseStaticsList;
	/**
	 * Set by onPause when it cancels a refresh, and cleared by onResume when it reloads.
	 */
	private boolean mRefreshCancelled;

	/**
	 * 
	 * @return true if can connect remote success otherwise false
	 */
	private boolean getGuildCaseStaticsListFromRemote() {
		// Becomes true whenever any reply object arrives, even one with a non-zero result code.
		// Only a null reply or a JSON error returns false.
		boolean result = false;
		boolean isPullDown = mPullRefreshListView.isHeaderShown();
		try {
			// Reads the guild id from the user, so the user must have a guild. Each page holds 10
			// rows.
			JSONObject jsonObject = GuildHttpRequest.GetGuildCaseStaticsFromRemote(mUser, mUser.getGuild().getId(),  mHandled, mTaskId, isPullDown ? 1 : page,
					10);
			if(jsonObject != null){
				int iResult = jsonObject.getInt("result");
				if (iResult == 0) {
					if (isPullDown) {
						page = 1;
						mGuildCaseStaticsList = new ArrayList<GuildCaseStatics>();
					}

					int mCount = jsonObject
							.getInt("count");
					JSONArray jsonArray = jsonObject
							.getJSONArray("data");
					Log.d(TAG,
							"get guild case statics from remote, count:" + mCount);

					JSONObject item;
					int length = jsonArray.length();
					// The check runs before this page is added. With count 25: 0<25, 10<25 and
					// 20<25 add 10, 10 and 5 rows. The flag is still true at 25, so one more
					// pull-up is sent, and only then does 25<25 turn it false.
					hasMoreMember = mGuildCaseStaticsList.size() < mCount;
					if (hasMoreMember) {
						for (int indexPerPage = 0; indexPerPage < length; indexPerPage++) {
							item = jsonArray.getJSONObject(indexPerPage);
							GuildCaseStatics temp = new GuildCaseStatics();
							// Keys that are missing or hold JSON null fall back to 0 or an empty
							// string, so a null field does not stop the parse with a
							// JSONException. The key excUinCnt is read as it is spelled.
							temp.setTaskId(item.has("taskId")&&!item.isNull("taskId") ? item
									.getInt("taskId") : 0);
							temp.setCaseId(item.has("caseId")&&!item.isNull("caseId") ? item
									.getInt("caseId") : 0);
							temp.setName(item.has("name")&&!item.isNull("name") ? item.getString("name") : "");
							temp.setIntegral(item.has("integral")&&!item.isNull("integral") ? item
									.getInt("integral") : 0);
							temp.setExecUinCnt(item.has("excUinCnt")&&!item.isNull("excUinCnt") ? item
									.getInt("excUinCnt") : 0);
							temp.setFinishCaseCnt(item.has("finishCaseCnt")&&!item.isNull("finishCaseCnt") ? item.getInt("finishCaseCnt") : 0);
							temp.setNotProcessNum(item.has("notProcessNum")&&!item.isNull("notProcessNum") ? item
									.getInt("notProcessNum") : 0);
							temp.setProcessNum(item.has("processNum")&&!item.isNull("processNum")? item
									.getInt("processNum") : 0);
							
							mGuildCaseStaticsList.add(temp);
						}
					}
					Log.d(TAG,
							"refresh, isFooterShown:"
									+ mPullRefreshListView.isFooterShown());
					// The page moves forward only after a pull-up or a first-page load. A
					// pull-down resets page to 1 and then moves it to 2.
					if (mPullRefreshListView.isFooterShown() || page == 1) {

						if (hasMoreMember) {
							page++;
						}
					}
				}
				result = true;
			}else{
				Log.d(TAG, "get guild case staticfrom remote is null.");
			}

		} catch (JSONException e) {
			Log.e(TAG, "getGuildCaseStaticsListFromRemote content is unknow", e);
		}
		return result;
	}

	private void setAndUpdateAdapter(GuildCaseStaticsAdapter adapter) {
		Log.d(TAG, "setAndUpdateAdapter");
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Resets paging before the first load, which goes through the pull-down path.
		page = 1;
		updateAdapterFromRemote(true);
	}

	private void updateAdapter() {
		mAdapter.setGuildCaseStatics(mGuildCaseStaticsList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * init only decides whether the spinner is shown first. Every call loads through
	 * onPullDownToRefresh.
	 */
	private void updateAdapterFromRemote(boolean init) {
		if (init) {
			mPullRefreshListView.setRefreshing(true);
		}
		onPullDownToRefresh(mPullRefreshListView);
	}

	public View getShowView() {
		View view = mPullRefreshListView;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		mActivity = this;
		setContentView(R.layout.guild_case_statics_list);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		mHandled = bundle.getInt("handled");
		mTaskId = bundle.getInt("taskId");
		mTaskName = bundle.getString("taskName");
		Log.d(TAG, "mHandled: "+mHandled+", taskId:"+mTaskId);
		
		mUser = UserUtil.getUser(mActivity);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mTaskName);
		
		mGuildBack = (LinearLayout) this.findViewById(R.id.back_layout);
		mGuildBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "click back");
				onBackPressed();
			}
		});

		// 初始化全局变量
		page = 1;
		hasMoreMember = true;
		mGuildCaseStaticsList = new ArrayList<GuildCaseStatics>();

		// 设置没有更多动态提示的文案
		mCaseStaticsNotice = (TextView) this.findViewById(R.id.cases_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new GuildCaseStaticsAdapter(mActivity, mUser);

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

		// The clicked position is shifted down by one before the adapter lookup. Any exception
		// from the lookup or the cast is only logged, so a bad position opens nothing.
		int index = position - 1;

		try {
			GuildCaseStatics guildCaseStatics = (GuildCaseStatics) mAdapter.getItem(index);
			
			Log.d(TAG, "onItemClick:"+guildCaseStatics.toString());
			Intent intent = new Intent(mActivity, GuildFeedbackActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUser);
			bundle.putInt("taskId", guildCaseStatics.getTaskId());
			bundle.putInt("caseId", guildCaseStatics.getCaseId());
			bundle.putString("caseName", guildCaseStatics.getName());
			bundle.putInt("handled", mHandled);
			intent.putExtras(bundle);

			startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, "goto user detail error:" + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPullRefreshListView.isRefreshing()) {
			// Cancels the running task and sets the flag so that onResume reloads the list.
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
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	public SyncTask mSyncTask;

	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		// A new task is created for each refresh because an AsyncTask instance can be executed
		// only once.
		mSyncTask = new SyncTask();
		mSyncTask.execute();
		final SyncTask syncTask = mSyncTask;

		// The watcher blocks on the task result for up to 60 seconds and acts only on a timeout.
		// It then shows a toast on the UI thread and cancels the task if the list is still
		// refreshing. Other exceptions are ignored.
		new Thread() {
			public void run() {
				try {
					syncTask.get(60000L,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				} catch (TimeoutException e) {
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							// 更新页面listview底部上拉加载提示,结束动画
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
	
	
	public Toast toast = null;
	/**
	 * One Toast is kept and its text is replaced, so repeated messages update a single toast
	 * instead of queuing new ones.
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
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		// Rebinds the current list to the adapter. If onPause cancelled a refresh, a new pull-down
		// load starts with the spinner shown.
		updateAdapter();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			updateAdapterFromRemote(true);
		}
	}

	public class SyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			mCaseStaticsNotice.setVisibility(View.GONE);
		}
		
		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get guild case static list start");
			boolean result = true;
			try {
				result = getGuildCaseStaticsListFromRemote();
				// Cancellation is checked only after the request returns, so the list and page may
				// already have changed.
				if (isCancelled()) {
					result = false;
					Log.d(TAG, "refresh canceled!");
					return result;
				}
			} catch (Exception e) {
				result = false;
				return result;
			}
			return result;
		};

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();

				// 当列表为空的时候，提示用户当前列表为空
				if (mGuildCaseStaticsList == null
						|| mGuildCaseStaticsList.size() == 0) {
					mCaseStaticsNotice.setVisibility(View.VISIBLE);
				} else {
					mCaseStaticsNotice.setVisibility(View.GONE);
				}

			}
			// 更新页面listview底部上拉加载提示,结束动画
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			closeProgress();
		}
	}
}
