/*
 * Shows a paged, pull-to-refresh list of dynamic notices of one kind, fetched for the user
 * returned by UserUtil through NoticeHttpRequest. The first load, every pull-down and a resume
 * after a cancelled refresh run SyncGetDynamic. Its background step, getDynamicFromRemote, fills
 * mDynamics and advances searchPage; onPostExecute then hands the list to DynamicAdapter. A
 * watcher thread waits up to 60 seconds on each task and, on timeout, shows a toast and cancels
 * it. Tapping a row opens SafeWebActivity for that notice's id, and searchPage, hasMoreDynamic and
 * mDynamics are shared between the UI thread and the task's background thread.
 */
package com.tencent.zb.fragment.message;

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
import com.tencent.zb.adapters.message.DynamicAdapter;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.Dynamic;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.NoticeHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;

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
 * 动态消息列表
 */
@SuppressLint("NewApi")
public class DynamicListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener{
	public final static String TAG = "DynamicListFragment";
	/**
	 * True when the list held fewer rows than the server's count before the last successful fetch;
	 * it gates pull-up requests and page advances.
	 */
	public boolean hasMoreDynamic;
	public TestUser mUser = null;
	public List<Dynamic> mDynamics = null;
	public PullToRefreshListView mPullRefreshListView;
	public TextView mDynamicsNotice;
	public DynamicAdapter mAdapter;
	public Activity mActivity;
	/**
	 * One-based page asked for by a pull-up; a pull-down always asks for page 1.
	 */
	public int searchPage;
	public int PERPAGE;
	
	public int kind;
	/**
	 * Set by onPause when it cancels an in-flight refresh, so that onResume starts a fresh one.
	 */
	private boolean mRefreshCancelled;

	public View getShowView() {
		return mPullRefreshListView;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();
		mAdapter.clear();
	}

	/**
	 * The kind travels in the arguments bundle so it is restored with the fragment; onDoCreateView
	 * reads it back, with 0 if absent.
	 */
	public static DynamicListFragment getInstance(int kind) {
		DynamicListFragment fragment = new DynamicListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("kind", kind);
		fragment.setArguments(bundle);
		
		Log.d(TAG, "getInstance kind: " + kind);
		
		return fragment;
	}

	@Override
	public View onDoCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View view = inflater.inflate(R.layout.dynamic_list, container, false);
		// Any setup failure is only logged, and the inflated view is still returned.
		try{
			mActivity = getActivity();
			mUser=UserUtil.getUser(getActivity());
			
			Bundle args = getArguments();
			int kind = args.getInt("kind", 0);
			this.kind = kind;
			
			Log.d(TAG, "get param from argument, kind: " + kind);
			
			mDynamics = new ArrayList<Dynamic>();
			
			searchPage = 1;
			PERPAGE = 10;
			hasMoreDynamic = true;
			
			mDynamicsNotice = (TextView) view.findViewById(R.id.dynamics_notice);
			mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setOnRefreshListener(this);
			
			mAdapter = new DynamicAdapter(getActivity());		
			// This starts the first fetch at once, so every field above must already be set.
			setAndUpdateAdapter(mAdapter);
		}catch(Exception e){
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * 刷新响应
	 */
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		// Each refresh replaces the field, so the local copy keeps the watcher thread tied to this
		// task even if a later refresh replaces it.
		mSyncGetDynamic = new SyncGetDynamic();
		mSyncGetDynamic.execute();
		final SyncGetDynamic syncGetDynamic = mSyncGetDynamic;
		new Thread() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unused")
					Object result = syncGetDynamic.get(60000,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					// Thread interrupted
				} catch (ExecutionException e) {
					// Thread execution error
				} catch (CancellationException e) {
				} catch (TimeoutException e) {
					// Thread time out
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									mActivity.getApplicationContext(),
									"网络超时,请检查网络设置后重试", Toast.LENGTH_LONG)
									.show();
							// The task is cancelled only if the list still shows its refresh
							// indicator.
							if (mPullRefreshListView.isRefreshing()) {
								syncGetDynamic.cancel(true);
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
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		updateAdapter();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			updateAdapterFromRemote(true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions count one leading entry before the first notice, so the first notice arrives
		// as 1 and is read as adapter item 0.
		position--;
		try {
			Log.d(TAG, "item on click: " + position);
			
			Dynamic dynamic = (Dynamic)mAdapter.getItem(position);
			
			Intent intent = new Intent(mActivity, SafeWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUser);
			bundle.putString("title", dynamic.getKindDesc());
			bundle.putInt("selectKind", dynamic.getKind());
			bundle.putString("url", "https://tasks.example/index.php/appWebDynamicNotice?id=" + dynamic.getId());
			bundle.putBoolean("need_login_state", true);
			bundle.putBoolean("need_more", true);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, "onItemClick error:" + e.toString());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// cancel a pending refresh
		if(mPullRefreshListView.isRefreshing()){
			mSyncGetDynamic.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	public class SyncGetDynamic extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mDynamicsNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncGetDynamic start");
			try {
				Log.d(TAG, "SyncGetDynamic page:" + searchPage);
				boolean success = getDynamicFromRemote();
				// A fetch cancelled while its request ran reports failure rather than its result.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				return success;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the list is left as it was; only the refresh indicator is stopped.
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();
                if (mDynamics == null || mDynamics.size() == 0) {
					mDynamicsNotice.setVisibility(View.VISIBLE);
				} else {
					mDynamicsNotice.setVisibility(View.GONE);
				}
			}
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
	
	public SyncGetDynamic mSyncGetDynamic;
	
	private boolean getDynamicFromRemote() {
		try {
			Log.d(TAG, "has more dynamic:" + hasMoreDynamic);
			
			// A visible header means a pull-down, which always requests page 1 and replaces the
			// list.
			boolean isPullDown = mPullRefreshListView.isHeaderShown();
			
			Log.d(TAG, "get dynamic from server, kind: " + kind);
			
			JSONObject result = NoticeHttpRequest.getDynamicFromRemote(mUser, isPullDown ? 1 : searchPage, PERPAGE, this.kind);
			// A null reply returns false, so the shown rows stay unchanged.
			if(result == null){
				Log.d(TAG, "get dynamic from remote is null.");
			}else{
				Log.d(TAG, "getDynamicFromRemote result: " + result.toString());
				
				if (result.getInt("result") == 0) {
					// A pull-down resets the page and list only when the reply reports success, so
					// an error reply keeps the rows already shown.
					if(isPullDown){
						searchPage = 1;
						mDynamics = new ArrayList<Dynamic>();
					}
					int count = result.getInt("count");
					JSONArray dynamicsJSON = result.getJSONArray("data");
					
					Log.d(TAG, "get dynamic list from remote, count:" + count);

					int len = dynamicsJSON.length();
					
					// Compared before appending: with count 25 and 20 rows held, the page is
					// appended, giving 25. On the next pull-up 25 < 25 is false, so nothing is
					// added and the page does not advance.
					hasMoreDynamic = mDynamics.size() < count;
					if(hasMoreDynamic){
						for(int i = 0;i < len;i++){
							JSONObject dynamicJSON = dynamicsJSON.getJSONObject(i);
							
							Dynamic dynamic = new Dynamic();
							dynamic.setId(dynamicJSON.has("id") ? dynamicJSON.getLong("id") : 0);
							dynamic.setKind(dynamicJSON.has("kind") ? dynamicJSON.getInt("kind") : 0);
							dynamic.setKindDesc(dynamicJSON.has("kindDesc") ? dynamicJSON.getString("kindDesc") : "");
							dynamic.setTitle(dynamicJSON.has("title") ? dynamicJSON.getString("title") : "");
							// These three keys have no default. A missing one throws, the catch
							// below returns false, and rows appended earlier in this loop stay in
							// mDynamics.
							dynamic.setDescription(dynamicJSON.getString("description"));
							dynamic.setIcon(dynamicJSON.getString("icon"));
							dynamic.setUpdatedAt(dynamicJSON.getString("updated_at"));
							mDynamics.add(dynamic);
						}
					}

					Log.d(TAG, "dynamics: " +mDynamics.toString());
					
					// Advances after a pull-up or from page 1. For example, a pull-down fetches
					// page 1 and sets searchPage to 2; the next pull-up fetches page 2 and sets it
					// to 3.
					if(mPullRefreshListView.isFooterShown() || searchPage == 1){
						if(hasMoreDynamic){
							searchPage++;
						}
					}
				}
				
				// Also reached when the reply's result code is non-zero, so the adapter is
				// refreshed with the unchanged list.
				return true;
			}
		} catch (JSONException e) {
			Log.e(TAG, "getDynamicFromRemote content is unknow", e);
		}
		return false;
	}
	
	/**
	 * 初始化并刷新Adatper相关数据
	 */
	private void setAndUpdateAdapter(DynamicAdapter adapter) {
		ListView list = mPullRefreshListView.getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// True shows the header indicator, so getDynamicFromRemote treats the first load as a
		// pull-down.
		updateAdapterFromRemote(true);
	}
	
	/**
	 * 用当前动态列表刷新Adapter
	 */
	private void updateAdapter() {
		// The adapter receives the current list object, so it must be called again after a
		// pull-down replaces mDynamics.
		mAdapter.setDynamics(mDynamics);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 从网络获取动态
	 */
	private void updateAdapterFromRemote(boolean isShowTop) {
		if(isShowTop){
			mPullRefreshListView.setRefreshing(true);
		}
		// A programmatic load goes through the same path as a user's pull-down.
		onPullDownToRefresh(mPullRefreshListView);
	}
	
	/**
	 * 滑动刷新 消息列表 下滑
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefresh(refreshView);
	}

	/**
	 * 滑动刷新 消息列表 上拉
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no more rows on the server, the indicator is closed without a request.
		if(hasMoreDynamic){
			onRefresh(refreshView);
		}else{
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}
	
}
