/*
 * Shows a paged grid of gifts loaded from a remote service, with pull-down to reload and pull-up
 * to load more. onCreate wires the views and starts the first load through setAndUpdateAdapter and
 * onRefresh, which runs a new SyncTask. The task's background step calls getGiftFromRemote, which
 * parses each reply into Gift objects appended to mGifts and moves page forward. onPostExecute
 * then hands mGifts to the adapter and shows the empty notice when nothing is listed. The fields
 * page, hasMoreGifts and mGifts carry the paging state between these calls.
 */
package com.tencent.zb.activity.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.integral.IntegralHistActivity;
import com.tencent.zb.adapters.gift.GiftListFragmentAdapter;
import com.tencent.zb.models.Gift;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GiftHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListActivity extends BaseActivity
		implements PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener {

	public static final String TAG = "GiftListActivity";

	/**
	 * Set from each successful reply and read by onPullUpToRefresh, which only sends a request
	 * while it is true.
	 */
	public boolean hasMoreGifts;

	/**
	 * Page size sent with every request; page is the 1-based number of the next page to fetch.
	 */
	public int PERPAGE = 9;
	public int page = 1;

	public Activity mActivity;

	public TestUser mUser;

	public TextView mIntegral;
	public TextView mIntegralHistTotal;
	public TextView mIntegralHistory;
	
	public LinearLayout mMyGift;
	// 返回按钮
	public LinearLayout mBack;

	public TextView mGiftsNotice;

	public PullToRefreshGridView mPullRefreshGridView;
	public GiftListFragmentAdapter mAdapter;
	public ProgressDialog mLoadingDialog;
	public ArrayList<Gift> mGifts;

	public Intent intent;

	/**
	 * 
	 * @return true if can connect remote success otherwise false
	 */
	private boolean getGiftFromRemote() {
		try {
			// 获取列表首先判断用户是否需要刷新
			// A visible header means a pull-down, so the reload starts again from the first
			// page.
			boolean isPullDown = mPullRefreshGridView.isHeaderShown();
			JSONObject jsonObject = GiftHttpRequest.getGiftFromRemote(mUser,
					isPullDown ? 1 : this.page, PERPAGE);
			// A null reply counts as a failed connection, so onPostExecute skips the adapter
			// update.
			if (null == jsonObject) {
				return false;
			} else {
				int result = jsonObject.getInt("result");
				Log.i(TAG, "getGiftFromRemote result: " + result);
				// A non-zero result changes no state, yet the method still returns true, so the
				// grid is redrawn from the items it already holds.
				if (result == 0) {
					// 重置之前的数据
					if (isPullDown) {
						// The page and list are reset only once a reply with result 0 has
						// arrived, so a failed request keeps the items already shown.
						page = 1;
						mGifts = new ArrayList<Gift>();
					}

					int mCount = jsonObject.getInt("count");
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					Log.d(TAG, "get hist from remote, data:"
							+ jsonArray.toString());
					int length = jsonArray.length();
					// The check runs before this page is added. With count 20: 0<20 adds 9, 9<20
					// adds 9, 18<20 adds 2 to reach 20, and the flag stays true. Only the next
					// pull-up, where 20<20 is false, adds nothing and stops further loads.
					hasMoreGifts = mGifts.size() < mCount;
					Log.d(TAG, "has more gifts: " + hasMoreGifts);
					if (hasMoreGifts) {
						JSONObject item;
						for (int indexPerPage = 0; indexPerPage < length; indexPerPage++) {
							item = jsonArray.getJSONObject(indexPerPage);
							Gift gift = new Gift();
							// A missing key falls back to 0 or an empty string, so a partial item
							// still yields a Gift.
							gift.setId(item.has("id") ? item.optInt("id") : 0);
							gift.setName(item.has("name") ? item
									.optString("name") : "");
							gift.setImgSrc(item.has("imgSrc") ? item
									.optString("imgSrc") : "");
							gift.setIntegration(item.has("integral") ? item
									.optLong("integral") : 0);
							gift.setKind(item.has("kind") ? item
									.optInt("kind") : 0);
							gift.setNeedCheckCredit(item
									.has("needCheckCredit") ? item
									.optInt("needCheckCredit") : 0);
							
							gift.setNeedCheckCredit(item
									.has("needCheckCredit") ? item
									.optInt("needCheckCredit") : 0);
							gift.setExchangeCntThisWeek(item
									.has("exchangeCnt") ? item
									.optInt("exchangeCnt") : 0);
							mGifts.add(gift);
						}
					}

					Log.d(TAG, "Found new " + jsonArray.length() + " gitfs");
					Log.d(TAG, "giftList size " + mGifts.size());
					Log.d(TAG, "refresh, isFooterShown:"
							+ mPullRefreshGridView.isFooterShown());
					// 判断设置下次去获取数据的页码
					if (mPullRefreshGridView.isFooterShown() || page == 1) {
						if (hasMoreGifts) {
							page++;
						}
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "mPullRefreshGridView content is unknow", e);
			return false;
		}
		return true;
	}

	/**
	 * The adapter and click listener are attached before the first load so that its results have a
	 * grid to show in.
	 */
	private void setAndUpdateAdapter(GiftListFragmentAdapter adapter) {
		GridView gradView = mPullRefreshGridView.getRefreshableView();
		gradView.setAdapter(adapter);
		gradView.setOnItemClickListener(this);
		onRefresh();
	}

	/**
	 * A pull-down swaps in a new mGifts list, so the adapter is given the current list each time
	 * rather than once.
	 */
	private void updateAdapter() {
		Log.d(TAG, "update adaper");
		mAdapter.setGifts(mGifts);
		mAdapter.notifyDataSetChanged();
		if (mPullRefreshGridView.getRefreshableView().getAdapter() != mAdapter) {
			mPullRefreshGridView.getRefreshableView().setAdapter(mAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		mActivity = this;
		setContentView(R.layout.gifts_list);

		mActivity.getIntent().getExtras();
		// The stored user supplies the point totals shown here and is passed to both the request
		// and the adapter.
		mUser = UserUtil.getUser(mActivity);

		mIntegral = (TextView) this.findViewById(R.id.integral_val);
		mIntegral.setText(String.valueOf(mUser.getIntegral()));
		mIntegralHistTotal = (TextView) this.findViewById(R.id.integral_total_val);
		mIntegralHistTotal.setText(String.valueOf(mUser.getIntegralHistTotal()));
		mIntegralHistory = (TextView) this
				.findViewById(R.id.integral_history);
		
		mMyGift = (LinearLayout) findViewById(R.id.my_gift);
		
		mBack = (LinearLayout) this.findViewById(R.id.back_layout);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.finish();
			}
		});

		// 积分记录事件绑定
		mIntegralHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(mActivity, IntegralHistActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", mUser);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//我的礼物点击事件
		mMyGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(mActivity, GiftHistActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", mUser);
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});

		// 设置没有更多动态提示的文案
		mGiftsNotice = (TextView) this.findViewById(R.id.gifts_notice);
		// 设置礼物列表的数据
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setOnRefreshListener(this);
		mGifts = new ArrayList<Gift>();

		mAdapter = new GiftListFragmentAdapter(mActivity, mUser);

		mPullRefreshGridView.setRefreshing(true);
		setAndUpdateAdapter(mAdapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Only the refresh animation is ended here. The running task is not cancelled, so its
		// onPostExecute still runs later.
		if (mPullRefreshGridView.isRefreshing()) {
			mPullRefreshGridView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		Log.d(TAG, "has more gifts:" + hasMoreGifts);
		// When the last reply reported no more gifts, the pull-up is closed at once without a
		// request.
		if (hasMoreGifts) {
			onRefresh();
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	public SyncTask mSyncTask;

	public void onRefresh() {
		mPullRefreshGridView.setRefreshing(true);
		// A new task is created for each refresh because an AsyncTask instance can be executed
		// only once.
		mSyncTask = new SyncTask();
		mSyncTask.execute();
	}

	public class SyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mGiftsNotice.setVisibility(View.GONE);
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Any exception thrown during the request or the parsing becomes a false result, so it
			// is handled the same way as a failed connection.
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		private boolean run() {
			Log.d(TAG, "RefreshTask start");
			boolean result = true;
			result = getGiftFromRemote(); // get from remote
			// Cancellation is checked only after the request returns, so mGifts and page may
			// already have changed.
			if (isCancelled()) {
				result = false;
			}
			return result;
		};

		@Override
		public void onPostExecute(Boolean isConnected) {
			super.onPostExecute(isConnected);
			if (isConnected) {
				Log.d(TAG, "Refresh success");
				updateAdapter();

				// 当列表为空的时候，提示用户当前列表为空
				if (mAdapter == null || mAdapter.getCount() == 0) {
					mGiftsNotice.setVisibility(View.VISIBLE);
				} else {
					mGiftsNotice.setVisibility(View.GONE);
				}
			}
			// 更新页面listview底部上拉加载提示,结束动画
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
			// Runs whatever the result, closing the dialog opened in onPreExecute.
			closeProgress();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		DeviceUtil.checkNetwork(mActivity);
		// onResume also runs right after onCreate, before the first reply arrives, so at that
		// point it binds the still-empty list.
		updateAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
