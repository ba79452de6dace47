/*
 * Shows a paged, pull-to-refresh list of notices of the kind passed in the intent, fetched for the
 * user stored in the "zb" preferences. onCreate binds the list and at once starts a pull-down
 * refresh. Each refresh runs a SyncTask whose background call getDynamicFromRemote changes
 * mDynamics, searchPage and hasMoreDynamic, and onPostExecute then hands the list to
 * DynamicAdapter on the UI thread. A watcher thread ends a refresh that runs past 60 seconds.
 * onPause cancels a visible refresh and sets a flag so onResume restarts it, and tapping an item
 * opens that notice in SafeWebActivity.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.adapters.message.DynamicAdapter;
import com.tencent.zb.models.Dynamic;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.NoticeHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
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

/**
 * 公告列表
 */
@SuppressLint("NewApi")
public class DynamicListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{

	static final private String TAG = "DynamicListActivity";
	Activity mActivity;
	TestUser mUser;
	/**
	 * Recomputed after each successful response; a pull-up only sends a request while this is
	 * true.
	 */
	private boolean hasMoreDynamic;
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Cleared by the first finished task; otherwise it only decides a log line.
	 */
	boolean mFirstLoad = true;
	DynamicAdapter mAdapter;
	
	private SharedPreferences mShared;
	/**
	 * Written on the background thread (replaced on pull-down, appended to) and handed to the
	 * adapter only in onPostExecute and onResume.
	 */
	List mDynamics;
	TextView mDynamicsNotice;
	/**
	 * Holds only the newest task; onPause cancels this one.
	 */
	SyncTask mSyncTask;
	/**
	 * Set when onPause cancels a running refresh, so onResume knows to start it again.
	 */
	private boolean mRefreshCancelled;
	
	//当前请求第几页了
	int searchPage;
	//每页多少条
	private int PERPAGE;
	
	/**
	 * A single Toast is reused so a new message replaces the shown text instead of queueing
	 * another toast.
	 */
	private Toast toast = null;
	private RelativeLayout mTitleBar;
	private TextView mTitle;
	private ImageButton mBackbnt;
	private TextView mClose;
	private ProgressDialog mLoadingDialog;
	private String title;
	private int kind;
	
	//页面展示的列表
	public View getShowView() {
		return mPullRefreshListView;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_list);
		
		Log.d(TAG, "onDoCreateView");
		mActivity = this;
		mFirstLoad = true;
		Bundle extras = mActivity.getIntent().getExtras();
		// Missing extras fall back to an empty title and kind 0, which is sent with every request.
		title = extras.getString("title", "");
		kind  = extras.getInt("kind", 0);

		Log.d(TAG, "get user from share");
		@SuppressWarnings("deprecation")
		SharedPreferencesUtils sharedPrefs = new SharedPreferencesUtils(mActivity, "zb");
		mUser = (TestUser) sharedPrefs.getObject("mUser", null);
		mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
		mDynamics = new ArrayList();
		searchPage = 1;
		PERPAGE = 10;
		hasMoreDynamic = true;
		
		mDynamicsNotice = (TextView) findViewById(R.id.dynamic_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_list);
		
		mTitleBar = (RelativeLayout) findViewById(R.id.detail_head);
		mTitleBar.setVisibility(View.VISIBLE);
		mTitle = (TextView) findViewById(R.id.detail_title);
		mTitle.setText(title);
		mBackbnt = (ImageButton) findViewById(R.id.detail_back);
		mBackbnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "click back");
				onBackPressed();
			}
			
		});
		mClose = (TextView) findViewById(R.id.detail_close);
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "on close");
				Intent intent = new Intent(mActivity, MainTabActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("user", mUser);
		        intent.putExtras(bundle);
		        mActivity.startActivity(intent);
			}
			
		});
		// The close button is hidden, so its listener does not run unless something shows it
		// again.
		mClose.setVisibility(View.GONE);

		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new DynamicAdapter(mActivity);

		// Binds the adapter and starts the first load.
		setAndUpdateAdapter(mAdapter);
		if (mFirstLoad) {
			Log.d(TAG, "first Load showProgress");
		}
	}
	
	/**
	 * Setting the refreshing state before calling onPullDownToRefresh lets onPause see
	 * isRefreshing() and cancel this first load.
	 */
	private void setAndUpdateAdapter(DynamicAdapter adapter) {
		ListView actualListView= mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);
		
		//真正主动的去更新
		mPullRefreshListView.setRefreshing(true);
		//第一次进入的时候，true,主动去调用onPullDownToRefresh更新数据

		onPullDownToRefresh(mPullRefreshListView);
	}
	
	//在主线程中
	final void showTextToast(String msg) {
		if (toast == null) {
			//第一次弹出Toast的时候，创建一个Toast对象
			toast = Toast.makeText(mActivity.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			//更新要显示的消息
			toast.setText(msg);
		}
		toast.show();
	}
	

	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 1 maps to adapter item 0 because the refreshable list counts a header row at
		// position 0; a bad index throws inside the try and is only logged.
		int arrayIndex = position - 1;
		try {
			Log.d(TAG, "item on click: "+ arrayIndex);
			
			Dynamic dynamic = (Dynamic) mAdapter.getItem(arrayIndex);
			Intent intent = new Intent(mActivity, SafeWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUser);
			bundle.putString("title", dynamic.getKindDesc());
			bundle.putInt("kind", dynamic.getKind());
			// The notice id is appended to the page URL, and the extras ask the web view to carry
			// login state.
			bundle.putString("url", "https://tasks.example/index.php/appWebDynamicNotice?id=" + dynamic.getId());
			bundle.putBoolean("need_login_state", true);
			bundle.putBoolean("need_more", true);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
	        
		} catch (Exception e) {
			Log.d(TAG, "onItemClick error:" + e.toString());
		}
	}


	///////////////////////////////////////////////////////////////////////////////////
	final boolean getDynamicFromRemote() {
		// Runs on the SyncTask background thread. It returns true whenever a response parses, even
		// when "result" is non-zero, in which case no state changes.
		boolean result = false;
		try {
			JSONObject response;
			Log.d(TAG, "has more dynamic:" + hasMoreDynamic);
			//下拉
			boolean isPullDown = mPullRefreshListView.isHeaderShown();
				
			// A pull-down always requests page 1; otherwise the next page counter is used.
			response = NoticeHttpRequest.getDynamicFromRemote(mUser, isPullDown ? 1 : searchPage, PERPAGE, kind);
			if (response == null) {
				Log.d(TAG, "get dynamic from remote is null.");
				return result;
			}
			Log.d(TAG, "getDynamicFromRemote result: " + response.toString());

			if (response.getInt("result") == 0) {
				// 下拉把清空数据
				if(isPullDown) {
					// A pull-down drops all items already loaded and restarts paging.
					searchPage = 1;
					mDynamics = new ArrayList();
				}
				int count = response.getInt("count");
				JSONArray dynamics = response.getJSONArray("data");
				Log.d(TAG, "get dynamic list from remote, count:" + count);
				int remoteDynmicSize = dynamics.length();
				// Compares the items held before this page is added with the server total.
				// Example: count 25, 20 held, so true and 5 are appended; on the next pull-up 25 <
				// 25 is false, so nothing is appended and later pull-ups send no request.
				DynamicListActivity.this.hasMoreDynamic = (mDynamics.size() < count);
				
				if (hasMoreDynamic) {
					for (int i = 0; i < remoteDynmicSize; ++i) {
						JSONObject res = dynamics.getJSONObject(i);
						Dynamic dynamic = new Dynamic();
						// id, kind, kindDesc and title are optional and default to 0 or "".
						dynamic.setId(res.has("id") ? res.getLong("id") : 0);
						dynamic.setKind(res.has("kind") ? res.getInt("kind") : 0);
						dynamic.setKindDesc(res.has("kindDesc") ? res.getString("kindDesc") : "");
						dynamic.setTitle(res.has("title") ? res.getString("title"): "");
						// description, icon and updated_at must be present. A missing key throws
						// JSONException, which returns false and leaves the items added so far in
						// the list.
						dynamic.setDescription(res.getString("description"));
						dynamic.setIcon(res.getString("icon"));
						dynamic.setUpdatedAt(res.getString("updated_at"));
						mDynamics.add(dynamic);
					}
				} 
				
				Log.d(TAG, "Found new " + dynamics.length() + " dynamics");
				Log.d(TAG, "dynamics size " + mDynamics.size());
				Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
				
				// Advances the page only when more data exists. Example: first load, searchPage 1,
				// becomes 2; a pull-up then fetches page 2 and it becomes 3.
				if ((mPullRefreshListView.isFooterShown() || searchPage == 1) && hasMoreDynamic) {
					searchPage++;
				}
			}
			result = true;
		} catch (JSONException e) {
			Log.e(TAG, "getDynamicFromRemote content is unknow", e);
		}
		return result;
	}

	//进入页面
	@Override
	public void onResume() {
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
	
		//更新数据
		mAdapter.setDynamics(mDynamics);
		mAdapter.notifyDataSetChanged();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			// Restarts the refresh that onPause cancelled, with the header shown.
			updateAdapterFromRemote(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only a refresh still shown as running is cancelled; cancel(true) may interrupt the
		// network call.
		if (mPullRefreshListView.isRefreshing()) {
			mSyncTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();
		mAdapter.clear();
	}
	
	
	/**
	 * A static task holding the activity reference directly; it reads and writes the activity's
	 * fields on both threads.
	 */
	public static class SyncTask extends  AsyncTask<Void, Void, Boolean> {
		final DynamicListActivity activity;
		SyncTask(DynamicListActivity activity) {
			this.activity = activity;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get dynamic from remote start");
			boolean result = false;
			
			try {
				Log.d(TAG, "dynamic from remote request page:" + activity.searchPage);
				result = activity.getDynamicFromRemote();
				// A cancelled task reports false, and AsyncTask then calls onCancelled instead of
				// onPostExecute, so the list is not rebound.
				if (isCancelled()){
					Log.d(TAG, "refresh canceled!");
					result = false;
				}
			} catch (Exception e) {
				// Any runtime failure in the fetch becomes a plain false result.
				result = false;
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.mDynamicsNotice.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// After a failure the list and the empty notice stay as they were.
			if (result) {
				Log.d(TAG, "Refresh success");
				activity.mAdapter.setDynamics(activity.mDynamics);
				activity.mAdapter.notifyDataSetChanged();
				//set notice message visibility
				if ((activity.mDynamics != null) && (activity.mDynamics.size() != 0)) {
					activity.mDynamicsNotice.setVisibility(View.GONE);
				} else {
					activity.mDynamicsNotice.setVisibility(View.VISIBLE);
				}
			}
			// Ends the refresh animation whether the fetch succeeded or not.
			if (activity.mPullRefreshListView.isRefreshing()) {
				activity.mPullRefreshListView.onRefreshComplete();
			}
			if (activity.mFirstLoad) {
				activity.mFirstLoad = false;
			}
		}
	
	}

	
	
	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		//下拉头部刷新，第一次进入的时候，进入的时候，主动调用
		onRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		//加载更多
		if (hasMoreDynamic) {
			onRefresh(refreshView);
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}
	
	public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		// Saves the user's uin with a last-update time of 0 before each fetch.
		setLastUpdateTime(mUser, 0);
		// A new task is started on every call; an earlier task may still be running, and mSyncTask
		// then points only to the newest.
		mSyncTask = new SyncTask(this);
		mSyncTask.execute();
		final SyncTask syncTask = mSyncTask;
		
		// 超时监控：60秒内未完成则提示并取消刷新
		new Thread() {
			public void run() {
				try {
					syncTask.get(60000,TimeUnit.MILLISECONDS); 
				} catch (InterruptedException | ExecutionException
						| CancellationException e) {
				} catch (TimeoutException e) {
					// On timeout the toast is shown on the UI thread, and the task is cancelled
					// only if the list still shows refreshing.
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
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
		}.start();
	}
	
	
	private void setLastUpdateTime(TestUser user, long updateLong) {
		Log.d(TAG, "Set last update time: " + updateLong);
		// apply() writes the values in the background, so the call returns before they are on
		// disk.
		SharedPreferences.Editor editor = mShared.edit();
		editor.putString("uin", user.getUin());
		editor.putLong("lastUpdateTime", updateLong);
		editor.apply();
	}

	/**
	 * 更新适配器
	 */
	private void updateAdapter() {
		// Binds the current list to the adapter and redraws, as onResume does.
		mAdapter.setDynamics(mDynamics);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 从远程拉去数据,并且更新mAdapter
	 */
	private void updateAdapterFromRemote(boolean mustBePullDown) {
		// With true the header spinner is shown first; either way the pull-down path reloads from
		// page 1.
		if (mustBePullDown) {
			mPullRefreshListView.setRefreshing(true);
		}
		onPullDownToRefresh(mPullRefreshListView);
	}
	
	
	@Override
	public void showProgress() {
		Log.d(TAG, "Show Progress");
		// The dialog is built once and reused by later calls.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity)
								.create();
		}
		mLoadingDialog.show();
	}

	
	@Override
	public void closeProgress(boolean finish) {
		if (mLoadingDialog != null) {
			// finish false only hides a dialog that is showing, so it can be shown again; any
			// other case dismisses it.
			if ((finish == false) && mLoadingDialog.isShowing()) {
				mLoadingDialog.hide();				
			} else {
				mLoadingDialog.dismiss();
			}
		}
	}
}
