/*
 * Lists the user's product feedback in a paged pull-to-refresh list, where tapping a row asks the
 * adapter to expand it. Creating the view sets page 1, ten items per page and an empty list, then
 * starts a refresh at once. Each RefreshTask runs getFeedbackFromRemote in the background, which
 * rebuilds or extends the shared mFeedbacks list from JSON and updates page and hasMoreFeedback.
 * onPostExecute then rebinds the adapter, toggles the empty notice and resets a flag in the "zb"
 * preferences. onResume rebinds the current list without fetching again.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.adapters.FeedbackListProductFragmentAdapter;
import com.tencent.zb.models.FeedbackProduct;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.FeedbackHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListProductFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	public static final String TAG = "FeedbackListProductFragment";
	public Activity mActivity;
	public FeedbackListProductFragmentAdapter mAdapter;
	public PullToRefreshListView mPullRefreshListView;
	public RefreshTask mRefreshTask;
	public TestUser mUser;
	public List<FeedbackProduct> mFeedbacks;
	public int PERPAGE;
	public boolean hasMoreFeedback;
	public int page;
	public TextView mFeedbackNotice;
	public SharedPreferences mShared;

	/**
	 * 初始化View
	 */
	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feedback_list_product,
				container, false);
		try {
			mActivity = getActivity();
			mUser = UserUtil.getUser(mActivity);
			mFeedbackNotice = (TextView) rootView
					.findViewById(R.id.feedback_notice);
			mPullRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.pull_refresh_list);
			page = 1;
			PERPAGE = 10;
			hasMoreFeedback = true;
			mFeedbacks = new ArrayList<FeedbackProduct>();
			mPullRefreshListView.setOnRefreshListener(this);
			mAdapter = new FeedbackListProductFragmentAdapter(mActivity);
			// This starts the first refresh before mShared is assigned. That works because
			// onPostExecute, which reads mShared, is posted to the UI thread and so only runs
			// after this method returns.
			setAndUpdateAdapter(mAdapter);
			mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "has more feedback:" + hasMoreFeedback);
		// With nothing more to load, the footer spinner stops without a request.
		if (hasMoreFeedback) {
			onRefresh();
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the raw list position through unchanged; the adapter decides what to expand.
		mAdapter.showMore(view, position);
	}

	private void setAndUpdateAdapter(FeedbackListProductFragmentAdapter adapter) {
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);
		onRefresh();
	}

	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mFeedbackNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		private boolean run() {
			boolean isSuccess = false;
			Log.d(TAG, "RefreshTask start");
			isSuccess = getFeedbackFromRemote();
			// 任务被取消，返回false
			if (isCancelled()) {
				return false;
			}
			return isSuccess;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();
				// The notice follows the adapter's count rather than mFeedbacks, so it matches
				// what the list holds after updateAdapter.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					mFeedbackNotice.setVisibility(View.VISIBLE);
				} else {
					mFeedbackNotice.setVisibility(View.GONE);
				}
				// Each successful refresh writes false under "hasExchanged" in the "zb"
				// preferences.
				SharedPreferences.Editor editor = mShared.edit();

				editor.putBoolean("hasExchanged", false);
				editor.apply();

			}
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		// Rebinding here uses the list loaded so far, so a returning screen shows the last data
		// without a new request.
		DeviceUtil.checkNetwork(mActivity);
		updateAdapter();
	}

	private void updateAdapter() {
		mAdapter.setFeedbacks(mFeedbacks);
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * 从服务器获取反馈列表
	 */
	private boolean getFeedbackFromRemote() {
		boolean isSuccess = false;
		JSONObject content = null;
		try {
			if (mPullRefreshListView.isHeaderShown()) {
				page = 1;
			}
			content = FeedbackHttpRequest.getProductFeedbacksFromRemote(mUser,
					page, PERPAGE);
			if (content != null) {
				// A pull-down starts a new list, but only after a non-null response, so a failed
				// request leaves the old rows in place.
				if (mPullRefreshListView.isHeaderShown()) {
					mFeedbacks = new ArrayList<FeedbackProduct>();
				}
				int result = content.getInt("result");
				Log.i(TAG, "getFeedbackFromRemote result: " + result);
				if (result == 0) {
					int count = content.getInt("count");
					JSONArray data = content.getJSONArray("data");
					int len = data.length();
					// This is decided from the size before this page is added. With count 12 and
					// 10 per page, the first load adds 10 (0 < 12) and page becomes 2. The second
					// adds 2 (10 < 12) and page becomes 3. The third finds 12 < 12 false, adds
					// nothing and stops later pull-ups.
					hasMoreFeedback = mFeedbacks.size() < count;
					if (hasMoreFeedback) {
						for (int i = 0; i < len; i++) {
							JSONObject jsonFeedback = data.getJSONObject(i);
							// Each missing key falls back to 0, 0L or an empty string, so partial
							// records still produce an item. A value that cannot be converted to
							// the requested type throws JSONException and fails the whole refresh.
							FeedbackProduct fb = new FeedbackProduct();
							fb.setId(jsonFeedback.has("id") ? jsonFeedback
									.getLong("id") : 0L);
							fb.setTitle(jsonFeedback.has("title") ? jsonFeedback
									.getString("title") : "");
							fb.setImageUrl(jsonFeedback
									.has("imageUrl") ? jsonFeedback
									.getString("imageUrl") : "");
							fb.setFeedback(jsonFeedback
									.has("feedback") ? jsonFeedback
									.getString("feedback") : "");
							fb.setReply(jsonFeedback.has("reply") ? jsonFeedback
									.getString("reply") : "");
							fb.setStatus(jsonFeedback.has("status") ? jsonFeedback
									.getInt("status") : 0);
							fb.setEnvInfo(jsonFeedback.has("envInfo") ? jsonFeedback
									.getString("envInfo") : "");
							fb.setFtype(jsonFeedback.has("ftype") ? jsonFeedback
									.getInt("ftype") : 0);
							fb.setUpdatedAt(jsonFeedback.has("updated_at") ? jsonFeedback
									.getString("updated_at") : "");
							fb.setProductName(jsonFeedback
									.has("productName") ? jsonFeedback
									.getString("productName") : "");
							fb.setVersion(jsonFeedback.has("version") ? jsonFeedback
									.getString("version") : "");
							fb.setCreatedAt(jsonFeedback.has("created_at") ? jsonFeedback
									.getString("created_at") : "");
							mFeedbacks.add(fb);
						}
					}
					Log.d(TAG, "Found new " + data.length() + " feedback");
					Log.d(TAG, "mFeedbacks size " + mFeedbacks.size());
					Log.d(TAG,
							"refresh, isFooterShown:"
									+ mPullRefreshListView.isFooterShown());
					// Page only advances on a pull-up load or while on page 1.
					if (mPullRefreshListView.isFooterShown() || page == 1) {
						if (hasMoreFeedback) {
							page += 1;
						}
					}
				}
				// Any parsed response counts as success. A nonzero result leaves hasMoreFeedback
				// and page as they were.
				isSuccess = true;
			}
		} catch (JSONException e) {
			Log.e(TAG, "getFeedbackFromRemote content is unknow", e);
		}
		return isSuccess;
	}

	public void onRefresh() {
		// Turns the indicator on itself, so callers such as setAndUpdateAdapter need not set it
		// first.
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask();
		mRefreshTask.execute();

	}

	public void doRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.setRefreshing(true);
		onRefresh();
	}
}
