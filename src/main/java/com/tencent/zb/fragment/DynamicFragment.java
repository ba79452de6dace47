/*
 * Shows a paged, pull-to-refresh list of dynamic notices for the user kept in shared preferences,
 * and opens a tapped item in SafeWebActivity. Every refresh starts a SyncTask whose background
 * thread calls getDynamicFromRemote. That method fetches one page, replaces or extends mDynamics,
 * and moves searchPage and hasMoreDynamic; the task then binds the list on the UI thread. A
 * watchdog thread started with each refresh gives up after 60 seconds and shows a toast. onPause
 * cancels a running refresh, and onResume starts it again.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class DynamicFragment extends BaseFragment implements OnItemClickListener, OnRefreshListener2 {
	private static final String TAG = "DynamicFragment";
	Activity mActivity;
	PullToRefreshListView mPullRefreshListView;
	private ProgressDialog mLoadingDialog;
	TextView mDynamicsNotice;

	DynamicAdapter mAdapter;
	/**
	 * Rows for the adapter, written on SyncTask's background thread and read on the UI thread; a
	 * pull-down reload swaps in a new list.
	 */
	List mDynamics;
	
	private SharedPreferences mShared;
	boolean mFirstLoad = true;
	private Toast toast = null;
	private TestUser mUser;
	
	SyncTask mSyncTask;
	/**
	 * Set when onPause cancels a running refresh, so that onResume starts a new load.
	 */
	private boolean mRefreshCancelled;
	private int PERPAGE; // 每次请求数量
	int searchPage; // 获取请求页数
	private boolean hasMoreDynamic; // 是否有更多动态

	/**
	 * 从远程拉取动态
	 */
	final boolean getDynamicFromRemote() {
		try {
			Log.d(TAG, "has more dynamic:" + hasMoreDynamic);
			// A shown header means a pull-down, which asks for page 1; otherwise searchPage, the
			// next page not yet loaded, is requested.
			boolean isPullDown = mPullRefreshListView.isHeaderShown();
			JSONObject cont = NoticeHttpRequest.getDynamicFromRemote(mUser,
					isPullDown ? 1 : searchPage, PERPAGE, 0);
			if (cont == null) {
				Log.d(TAG, "get dynamic from remote is null.");
				return false;
			}
			Log.d(TAG, "getDynamicFromRemote result: " + cont.toString());
			int result = cont.getInt("result");
			if (result == 0) {
				// The page and list are reset only after a reply with result 0, so a failed reload
				// keeps the old entries.
				if (isPullDown) {
					searchPage = 1;
					mDynamics = new ArrayList<Dynamic>();
				}
				
				int count = cont.getInt("count");
				JSONArray data = cont.getJSONArray("data");
				Log.d(TAG, "get dynamic from remote, count:" + count);
				int len = data.length();
				// Compared before this page is added, so it turns false only on the request after
				// the list has reached count. With count 25 and 10 per page, pages 1 to 3 leave
				// 10, 20 and 25 rows; the page-4 request finds 25 < 25 false, adds nothing and
				// blocks further pull-ups.
				hasMoreDynamic = mDynamics.size() < count ? true : false;
				if (hasMoreDynamic) {
					for (int i = 0; i < len; ++i) {
						JSONObject jo = data.getJSONObject(i);
						Dynamic dynamic = new Dynamic();
						// id, kind, kindDesc and title default to 0 or an empty string, but
						// description, icon and updated_at are required: a missing one throws, and
						// the catch returns false with the rows added so far kept in mDynamics.
						dynamic.setId(jo.has("id") ? jo.getLong("id"): 0);
						dynamic.setKind(jo.has("kind") ? jo.getInt("kind"): 0);
						dynamic.setKindDesc(jo.has("kindDesc") ? jo
								.getString("kindDesc") : "");
						dynamic.setTitle(jo.has("title") ? jo
								.getString("title") : "");
						dynamic.setDescription(jo.getString("description"));
						dynamic.setIcon(jo.getString("icon"));
						dynamic.setUpdatedAt(jo.getString("updated_at"));
						mDynamics.add(dynamic);
					}
				}
				Log.d(TAG, "Found new " + data.length() + " dynamics");
				Log.d(TAG, "dynamics size " + mDynamics.size());
				Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
				// The page moves on only after a pull-up or a page-1 load, and only while rows
				// remain.
				if (mPullRefreshListView.isFooterShown() || searchPage == 1) {
					if (hasMoreDynamic) {
						searchPage += 1;
					}
				}
			}
			// A parsed reply with a non-zero result also returns true and leaves the list
			// untouched; only a null reply or a JSON error gives false.
			return true;
		} catch (JSONException e) {
			Log.e(TAG, "getDynamicFromRemote content is unknow", e);
		}
		return false;
	}

	/**
	 * Binds the adapter and click handler, then shows the refreshing state and starts the first
	 * load at once, so the fields that load reads must already be set.
	 */
	private void setAndUpdateAdapter(DynamicAdapter dAdapter) {
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(dAdapter);
		listView.setOnItemClickListener(this);
		mPullRefreshListView.setRefreshing(true);
		onPullDownToRefresh(mPullRefreshListView);
	}

	/**
	 * One Toast is reused, so repeated messages such as successive timeouts replace its text.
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

	private void updateAdapter() {
		mAdapter.setDynamics(mDynamics);
		mAdapter.notifyDataSetChanged();
	}

	private void updateAdapterFromRemote(boolean isFromRemote) {
		if (isFromRemote) {
			mPullRefreshListView.setRefreshing(true);
		}
		onPullDownToRefresh(mPullRefreshListView);
	}

	/**
	 * The dialog is only hidden when it is showing and bFinish is false; otherwise it is
	 * dismissed.
	 */
	public void closeProgress(boolean bFinish) {
		if (mLoadingDialog != null) {
			if (bFinish || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}
	
	public View getShowView() {
		return mPullRefreshListView;
	}

	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();
		mAdapter.clear();
	}

	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View rootView = inflater
				.inflate(R.layout.fragment_account, container,false);
		mActivity = getActivity();
		mFirstLoad = true;
		SharedPreferencesUtils sUtils = new SharedPreferencesUtils(mActivity,
				"zb");
		Bundle b = mActivity.getIntent().getExtras();
		Log.d(TAG, "get user from share");
		// null when no user is stored; passed as-is to every request and to SafeWebActivity.
		mUser = (TestUser) sUtils.getObject("mUser", null);
		mShared = mActivity.getSharedPreferences("zb",
				Context.MODE_PRIVATE);

		// Paging state is set before setAndUpdateAdapter below, because the load it starts right
		// away reads these fields.
		mDynamics = new ArrayList();
		searchPage = 1;
		PERPAGE = 10;
		hasMoreDynamic = true;

		mDynamicsNotice = (TextView) rootView.findViewById(R.id.dynamics_notice);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new DynamicAdapter(mActivity);
		setAndUpdateAdapter(mAdapter);
		if (mFirstLoad) {
			Log.d(TAG, "first Load showProgress");
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Builds the extras SafeWebActivity reads: the user, kindDesc as title, kind, a notice page
	 * address ending in the item id, and two flags set to true. Any exception on the way is only
	 * logged, and nothing opens.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int realPos = position - 1; // pulltorefresh准备了header,占用了pos 0
		try {
			Dynamic dynamic = (Dynamic) mAdapter.getItem(realPos);
			Intent intent = new Intent(mActivity, SafeWebActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("user", mUser);
			b.putString("title", dynamic.getKindDesc());
			b.putInt("kind", dynamic.getKind());
			b.putString(
					"url",
					"https://task.example/index.php/appWebDynamicNotice?id="
							+ dynamic.getId());
			b.putBoolean("need_login_state", true);
			b.putBoolean("need_more", true);
			intent.putExtras(b);
			mActivity.startActivity(intent);

		} catch (Exception e) {
			Log.d(TAG, "onItemClick error:" + e.toString());
		}
	}

	public void onPause() {
		super.onPause();
		// Assumes mSyncTask is set whenever the list is refreshing, since onRefresh sets it for
		// every load.
		if (mPullRefreshListView.isRefreshing()) {
			mSyncTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void onPullDownToRefresh(PullToRefreshBase paramPullToRefreshBase) {
		onRefresh(paramPullToRefreshBase);
	}

	public void onPullUpToRefresh(PullToRefreshBase paramPullToRefreshBase) {
		// With no more rows left, the pull-up ends at once without a request.
		if (hasMoreDynamic) {
			onRefresh(paramPullToRefreshBase);
		} else {
			paramPullToRefreshBase.onRefreshComplete();
			paramPullToRefreshBase.clearAnimation();
		}
	}

	public void onRefresh(final PullToRefreshBase paramPullToRefreshBase) {
		// Every refresh starts a new task. onPause cancels whichever task mSyncTask holds at that
		// moment; the watchdog cancels its own.
		mSyncTask = new SyncTask(this);
		mSyncTask.execute();
		final SyncTask syncTask = mSyncTask;
		// 超时监控：60秒内未完成则提示并取消刷新
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits on the task started above. Only a timeout acts; completion,
					// cancellation, errors and interrupts end the watchdog silently.
					syncTask.get(60000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				} catch (CancellationException e) {
				} catch (TimeoutException e) {
					// Toast and list calls belong on the UI thread, so the timeout handling is
					// posted there from the watchdog thread.
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							// The toast shows in any case; the task is cancelled only while the
							// list still shows refreshing.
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

	public void onResume() {
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		// Rebinds the current rows; a load only starts here if onPause cancelled one.
		mAdapter.setDynamics(mDynamics);
		mAdapter.notifyDataSetChanged();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			updateAdapterFromRemote(true);
		}
	}

	public void showProgress() {
		Log.d(TAG, "Show Progress");
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}
}
