/*
 * Shows the user's product feedback as a paged pull-to-refresh list. Every load goes through
 * onRefresh, which starts a RefreshTask. Its background step, getFeedbackFromRemote, fetches one
 * page of PERPAGE items and rebuilds or extends mFeedbacks. Its main-thread step hands the list to
 * the adapter and shows the empty notice when nothing is there. The fields page, hasMoreFeedback
 * and mFeedbacks are shared between these steps and decide what a pull-up fetches next, while
 * onPause cancels a running load and onResume restarts it.
 */
package com.tencent.zb.activity.about;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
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

public class CrowdFeedbackListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	public static final String TAG = "CrowdFeedbackListActivity";
	/**
	 * Next page number a pull-up requests; it starts at 1 and only getFeedbackFromRemote moves it.
	 */
	public int page;
	public int PERPAGE;
	/**
	 * True while the list held fewer items than the server's count before the last batch was
	 * added; once false, pull-ups send no request.
	 */
	public boolean hasMoreFeedback;
	public List<FeedbackProduct> mFeedbacks;
	public PullToRefreshListView mPullRefreshListView;
	public FeedbackListProductFragmentAdapter mAdapter;
	public LinearLayout mBack;
	public TextView mFeedbackNotice;

	public Activity mActivity;
	public RefreshTask mRefreshTask;
	/**
	 * Set by onPause when it cuts a load short, so onResume knows to start it again.
	 */
	private boolean mRefreshCancelled;
	public TestUser mUser;
	public SharedPreferences mShared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "on create");
		mActivity = this;
		setContentView(R.layout.feedback_list_product);

		getIntent().getExtras();
		mUser = UserUtil.getUser(mActivity);
		mFeedbackNotice = (TextView) findViewById(R.id.feedback_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mBack = (LinearLayout) findViewById(R.id.back_layout);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click back");
				onBackPressed();
			}
		});

		page = 1;
		PERPAGE = 10;
		hasMoreFeedback = true;
		mFeedbacks = new ArrayList<FeedbackProduct>();

		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new FeedbackListProductFragmentAdapter(mActivity);
		// This starts the first load. mShared, set just below, is first read in onPostExecute,
		// which runs on the main thread after onCreate has returned.
		setAndUpdateAdapter(mAdapter);

		mShared = mActivity.getSharedPreferences("zb", 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);
		// Rebinds mFeedbacks, which getFeedbackFromRemote may have replaced or extended during a
		// load that never reached onPostExecute.
		updateAdapter();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			onRefresh();
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		// Only a load still in progress is cancelled. The indicator is closed here because a
		// cancelled AsyncTask gets no onPostExecute call to close it.
		if(mPullRefreshListView.isRefreshing()){
			mRefreshTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * set the adapter and item click listener on the list, then start a refresh.
	 */
	private void setAndUpdateAdapter(FeedbackListProductFragmentAdapter adapter) {
		ListView listview = mPullRefreshListView.getRefreshableView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		onRefresh();
	}

	private void updateAdapter() {
		mAdapter.setFeedbacks(mFeedbacks);
		mAdapter.notifyDataSetChanged();
	}

	public void doRefresh(final PullToRefreshBase<ListView> refreshView) {
		refreshView.setRefreshing(true);
		onRefresh();
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "has more feedback:" + hasMoreFeedback);
		// Without more items no request is sent, and the indicator the library opened for this
		// pull is closed at once.
		if (hasMoreFeedback) {
			onRefresh();
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * Each call makes a new task and keeps only the latest in mRefreshTask, which is the one
	 * onPause cancels.
	 */
	public void onRefresh() {
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask();
		mRefreshTask.execute();
	}

	/**
	 * get feedback from remote and append to feedback list
	 */
	private boolean getFeedbackFromRemote() {
		boolean refreshed = true;
		try {
			// A shown header means a pull-down, which asks for page 1; otherwise the stored page
			// is sent.
			boolean isPullDown = mPullRefreshListView.isHeaderShown();

			JSONObject result = FeedbackHttpRequest.getProductFeedbacksFromRemote(mUser, isPullDown ? 1 : page, PERPAGE);
			if (result == null) {
				refreshed = false;
			} else {
				int res = result.getInt("result");
				Log.i(TAG, "getFeedbackFromRemote result: " + res);
				if (res == 0) {
					// The page and old list are reset only once a reply with result 0 has
					// arrived, so a failed reload keeps the current items.
					if (isPullDown) {
						page = 1;
						mFeedbacks = new ArrayList<FeedbackProduct>();
					}
					int count = result.getInt("count");
					JSONArray array = result.getJSONArray("data");
					int size = array.length();
					// This compares the size before the batch is added. With count 25 and 10 per
					// page, loads at sizes 0, 10 and 20 append 10, 10 and 5. The next pull-up
					// still sends a request, finds 25 < 25 false, adds nothing and clears the
					// flag.
					hasMoreFeedback = mFeedbacks.size() < count;
					if (hasMoreFeedback) {
						for (int i = 0; i < size; i++) {
							JSONObject fb = array.getJSONObject(i);
							FeedbackProduct feedback = new FeedbackProduct();
							// Missing keys fall back to 0 or empty text. A present but non-numeric
							// id, status or ftype makes getLong or getInt throw, which fails the
							// whole load.
							feedback.setId(fb.has("id") ? fb.getLong("id") : 0);
							feedback.setTitle(fb.has("title") ? fb.getString("title") : "");
							feedback.setImageUrl(fb.has("imageUrl") ? fb.getString("imageUrl") : "");
							feedback.setFeedback(fb.has("feedback") ? fb.getString("feedback") : "");
							feedback.setReply(fb.has("reply") ? fb.getString("reply") : "");
							feedback.setStatus(fb.has("status") ? fb.getInt("status") : 0);
							feedback.setEnvInfo(fb.has("envInfo") ? fb.getString("envInfo") : "");
							feedback.setFtype(fb.has("ftype") ? fb.getInt("ftype") : 0);
							feedback.setUpdatedAt(fb.has("updated_at") ? fb.getString("updated_at") : "");

							feedback.setProductName(fb.has("productName") ? fb.getString("productName") : "");
							feedback.setVersion(fb.has("version") ? fb.getString("version") : "");
							feedback.setCreatedAt(fb.has("created_at") ? fb.getString("created_at") : "");
							mFeedbacks.add(feedback);
						}
					}
					Log.d(TAG, "Found new " + array.length() + " feedback");
					Log.d(TAG, "mFeedbacks size " + mFeedbacks.size());

					Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
					// page == 1 covers the first load and any pull-down reload, so after either
					// one page becomes 2 and the next pull-up asks for the second page.
					if ((mPullRefreshListView.isFooterShown() || page == 1) && hasMoreFeedback) {
						page++;
					}
				}
			}
		} catch (JSONException e) {
			refreshed = false;
			Log.e(TAG, "getFeedbackFromRemote content is unknow", e);
		}
		return refreshed;
	}

	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		private boolean run() {
			Log.d(TAG, "RefreshTask start");
			boolean refreshed = getFeedbackFromRemote();
			// A cancelled task reports failure even when the request itself succeeded.
			if (isCancelled()) {
				refreshed = false;
			}
			return refreshed;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mFeedbackNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... param) {
			boolean refreshed = true;
			try {
				refreshed = run();
			} catch (Exception e) {
				refreshed = false;
				Log.e(TAG, "RefreshTask failed", e);
			}

			return refreshed;
		}

		@Override
		public void onPostExecute(Boolean refresh) {
			super.onPostExecute(refresh);
			// On success the adapter gets the current list, and the notice shows only for an empty
			// adapter. On failure the adapter is left as it was and the notice stays hidden from
			// onPreExecute.
			if (refresh) {
				Log.d(TAG, "Refresh success");
				updateAdapter();
				if (mAdapter == null || mAdapter.getCount() == 0) {
					mFeedbackNotice.setVisibility(View.VISIBLE);
				} else {
					mFeedbackNotice.setVisibility(View.GONE);
				}
				// Each successful load writes hasExchanged as false to the zb preferences.
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("hasExchanged", false);
				editor.apply();
			}

			// Runs on success and on failure, so a failed load also closes the pull indicator.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.showMore(view, position);
	}

}
