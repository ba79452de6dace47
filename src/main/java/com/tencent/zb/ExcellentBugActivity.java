/*
 * Shows a paged, pull-to-refresh list of excellent bugs loaded from a remote service. Every load
 * goes through onRefresh, which starts a RefreshTask. The task's background step calls
 * getExcellentBugFromRemote, which parses the JSON into ExcellentBug models and either grows or
 * replaces the shared mExcellentBugs list. onPostExecute then hands that list to the adapter. The
 * page counter and the hasMoreExcellent flag are shared across these steps: pull-down restarts at
 * page 1, and pull-up fetches the next page only while the server reports more items.
 */
package com.tencent.zb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.adapters.ExcellentBugListAdapter;
import com.tencent.zb.models.ExcellentBug;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.ExcellentBugHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentBugActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	public final static String TAG = "ExcellentBugActivity";
	public Activity mActivity;
	public TestUser mUser;
	public SharedPreferences mShared;
	public List<ExcellentBug> mExcellentBugs;
	public ExcellentBugListAdapter mAdapter;
	public PullToRefreshListView mPullRefreshListView;
	public TextView mExcellentNotice;
	public ImageView mBack;
	/**
	 * 1-based page number sent with the next request; it advances only after a successful page
	 * while more data remains.
	 */
	public int page;
	/**
	 * Page size sent to the server with every request.
	 */
	public int PERPAGE;
	public boolean hasMoreExcellent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.excellent_bug_list);

		mActivity = this;
		mUser = UserUtil.getUser(mActivity);
		mShared = getSharedPreferences("zb", MODE_PRIVATE);

		mExcellentNotice = (TextView) findViewById(R.id.excellent_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		page = 1;
		PERPAGE = 10;
		hasMoreExcellent = true;
		mExcellentBugs = new ArrayList<ExcellentBug>();
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new ExcellentBugListAdapter(mActivity);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Binds the adapter and starts the first load, so data is fetched as soon as the activity
		// is created.
		setAndUpdateAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);

		// Only pushes the list already held to the adapter; no request is made, so a resume shows
		// the last loaded data.
		updateAdapter();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels an in-flight load when leaving the screen; a cancelled AsyncTask skips
		// onPostExecute, so the spinner is stopped here instead.
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "has more excellent bug:" + hasMoreExcellent);
		// Once the server has reported no more items, pull-up ends at once without a request.
		if (hasMoreExcellent) {
			onRefresh();
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}

	}

	/**
	 * Most recent load task, kept so onPause can cancel it.
	 */
	public RefreshTask mRefreshTask;

	public void onRefresh() {
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask();
		mRefreshTask.execute();
	}

	public void doRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the given view as refreshing before starting the same load a pull gesture would.
		refreshView.setRefreshing(true);
		onRefresh();
	}

	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mExcellentNotice.setVisibility(View.GONE);
		}

		private boolean run() {
			Log.d(TAG, "RefreshTask start");
			boolean result = getExcellentBugFromRemote();
			// A cancelled task reports failure, so onPostExecute leaves the list and the notice
			// untouched.
			return this.isCancelled() ? false : result;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();
				// The empty notice appears only after a successful load that left the adapter with
				// no rows.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					mExcellentNotice.setVisibility(View.VISIBLE);
				} else {
					mExcellentNotice.setVisibility(View.GONE);
				}
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("hasExchanged", false);
				editor.apply();
			}
			// Runs on success and on failure alike, so the spinner always stops.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	private boolean getExcellentBugFromRemote() {
		try {
			// A pull-down (header visible) restarts from the first page; the list itself is
			// replaced only after a non-null response arrives.
			if (mPullRefreshListView.isHeaderShown()) {
				page = 1;
			}
			JSONObject json = ExcellentBugHttpRequest
					.getExcellenBugsFromRemote(mUser, page, PERPAGE);

			if (json != null) {
				if (mPullRefreshListView.isHeaderShown()) {
					mExcellentBugs = new ArrayList<>();
				}
				
				// Any non-null response returns true, even when result is not 0; in that case no
				// items are added and page stays the same.
				int status = json.getInt("result");
				Log.i(TAG, "getExcellentBugFromRemote result: " + status);
				
				if (status == 0) {

					int count = json.getInt("count");
					JSONArray data = json.getJSONArray("data");
					Log.d(TAG, "get excellent bug from remote, data:" + data.toString());
					
					int size = data.length();
					// Compares the items already held with the server total before this page is
					// added. With count 25 and PERPAGE 10, sizes 0, 10 and 20 all pass and add 10,
					// 10 and 5 items while page goes from 1 to 4. The next pull-up sees 25 < 25 as
					// false, adds nothing and blocks further pull-ups.
					hasMoreExcellent = mExcellentBugs.size() < count;
					
					if (hasMoreExcellent) {
						for (int i = 0; i < size; i++) {
							JSONObject one = data.getJSONObject(i);
							ExcellentBug model = new ExcellentBug();

							model.setCaseId(one.getInt("caseId"));
							model.setTaskId(one.getInt("taskId"));
							model.setId(one.getInt("id"));
							model.setUin(one.getLong("uin"));
							model.setEnvInfo(one.getString("envInfo"));
							model.setImageUrl(one.getString("imageUrl"));
							model.setStartTime(one.getString("startTime"));
							model.setIntegration(one.getInt("integral"));
							model.setFeedback(one.getString("feedback"));
							model.setUpdatedAt(one.getString("updated_at"));

							// Only the first element of profile and case is read, and an empty
							// array leaves those fields unset; a missing key throws JSONException
							// and fails the whole page.
							JSONArray profile = one.getJSONArray("profile");
							if (profile.length() > 0) {
								JSONObject pJson = (JSONObject) profile.get(0);
								model.setUserName(pJson.getString("userName"));
								model.setAvatar(pJson.getString("avatar"));
							}

							JSONArray caseInfo = one.getJSONArray("case");
							if (caseInfo.length() > 0) {
								JSONObject cJson = (JSONObject) caseInfo.get(0);
								model.setTaskName(cJson.getString("name"));
								model.setSteps(cJson.getString("steps"));
								model.setCaseImgs(cJson.getString("detailImg"));
							}
							Log.d(TAG, "excellent bug:" + model.toString());
							mExcellentBugs.add(model);
						}
					}
					Log.d(TAG, "Found new " + data.length() + " excellent bug");
					Log.d(TAG, "mExcellentBugs size " + mExcellentBugs.size());
					Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
					// The page == 1 test covers the first load and pull-down refreshes; the footer
					// test covers pull-up.
					if (mPullRefreshListView.isFooterShown() || page == 1) {
						if (hasMoreExcellent) {
							page++;
						}
					}
				}
				return true;
			}
		} catch (JSONException e) {
			Log.e(TAG, "getExcellentBugFromRemote content is unknow", e);
			return false;
		}
		// Reached when the request returns null, which counts as a failure.
		return false;
	}

	private void setAndUpdateAdapter(ExcellentBugListAdapter adapter) {
		// The adapter and click listener go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);

		onRefresh();
	}

	private void updateAdapter() {
		// Must run after each load, because a pull-down assigns a new list object to
		// mExcellentBugs.
		mAdapter.setExcellentBugs(mExcellentBugs);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "item click");
		// Passes the tapped row view and its position to the adapter's showMore.
		mAdapter.showMore(view, position);
	}
}
