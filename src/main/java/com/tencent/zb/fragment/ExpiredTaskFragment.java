/*
 * Shows a paged pull-to-refresh list of expired test tasks fetched from the server and opens a
 * task's detail page on tap. Creating the view sets page 1 and ten tasks per page, attaches the
 * adapter and starts a refresh at once. Each pull down or up starts a new RefreshTask. Its
 * background step calls getExpiredTasksFromRemote, which changes the shared tasks, page and
 * hasMoreTask fields. onPostExecute then pushes tasks into the adapter on the UI thread and shows
 * the notice when the list is empty. onPause cancels a refresh still in flight.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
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
import com.tencent.zb.adapters.task.MyTaskFragmentAdapter;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredTaskFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	public static final String TAG = "TaskFragment";
	public Activity mActivity;
	public MyTaskFragmentAdapter mAdapter;
	public PullToRefreshListView mPullRefreshListView;
	public RefreshTask mRefreshTask;
	public List<TestTask> tasks = new ArrayList<TestTask>();
	public int mExpired = 1; // 1：获取过期任务
	/**
	 * Static, so every instance shares the user set by the most recent onDoCreateView.
	 */
	public static TestUser mUser;
	public int PERPAGE;
	public boolean hasMoreTask;
	public int page;
	public TextView mTasksNotice;
	public SharedPreferences mShared;

	private void setAndUpdateAdapter(MyTaskFragmentAdapter adapter) {
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);
		doRefresh(mPullRefreshListView);

	}

	/**
	 * Recomputes the local package map for the current tasks, then hands that same list to the
	 * adapter and redraws.
	 */
	private void updateAdapter(boolean force) {
		Log.d(TAG, "Force > :" + force);
		mAdapter.setPackageMap(PackageUtil.getLocalTestPackageOfTasks(
				mActivity, tasks, true));
		mAdapter.setTestTasks(tasks);
		mAdapter.notifyDataSetChanged();
	}

	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mTasksNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * A refresh cancelled from onPause reports false even if the fetch worked. The tasks list
		 * may already have been changed in the background.
		 */
		private boolean run() {
			boolean isSuccess = false;
			Log.d(TAG, "Sync get expired tasks start");
			isSuccess = getExpiredTasksFromRemote();
			// 任务被取消，返回false
			if (isCancelled()) {
				return false;
			}
			return isSuccess;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A failed fetch keeps the old rows and notice, but the refresh animation is still
			// stopped below.
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter(false);
				if (tasks == null || tasks.size() == 0) {
					mTasksNotice.setVisibility(View.VISIBLE);
				} else {
					mTasksNotice.setVisibility(View.GONE);
				}
			}
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When the last response showed no more tasks, the footer spinner stops at once and no
		// request is sent.
		if (hasMoreTask) {
			onRefresh(refreshView);
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * 初始化View
	 */
	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View rootView = inflater.inflate(R.layout.test_tasks_expired,
				container, false);
		try {
			mActivity = getActivity();
			page = 1;
			PERPAGE = 10;
			hasMoreTask = true;
			mTasksNotice = (TextView) rootView.findViewById(R.id.tasks_notice);
			mUser = UserUtil.getUser(mActivity);
			mPullRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setOnRefreshListener(this);
			mAdapter = new MyTaskFragmentAdapter(mActivity);
			setAndUpdateAdapter(mAdapter);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * 跳到任务详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the clicked position before looking up the adapter item. A bad index
		// or a failed lookup is only logged.
		position -= 1;
		TestTask testTask;
		try {
			testTask = (TestTask) mAdapter.getItem(position);
			TaskUtil.gotoTaskDetail(mActivity, mUser, testTask);
		} catch (Exception e) {
			Log.d(TAG, "goto task error:" + e.toString());
		}

	}

	/**
	 * 从服务器获取任务列表
	 */
	private boolean getExpiredTasksFromRemote() {
		boolean isSuccess = false;
		JSONObject content = null;
		try {
			// A visible header means a pull-down, so paging restarts. The list is replaced only
			// once a non-null response arrives, so a failed request keeps the old rows.
			if (mPullRefreshListView.isHeaderShown()) {
				page = 1;
			}
			content = TaskHttpRequest.getTaskFromRemote(mUser, page, PERPAGE,
					0L, mExpired);
			if (content != null) {
				Log.d(TAG, "Json: " + content.toString());
				if (mPullRefreshListView.isHeaderShown()) {
					tasks = new ArrayList<TestTask>();
				}
				int result = content.getInt("result");
				Log.i(TAG, "getExpiredTasksFromRemote result: " + result);
				if (result == 0) {
					int count = content.getInt("count");
					JSONArray data = content.getJSONArray("data");
					Log.d(TAG, "get expired tasks from remote, data:"
							+ data.toString());
					int len = data.length();
					// This is judged from the size before the batch is added. With count 25 and 10
					// per page, sizes 0, 10 and 20 each pass, so the list grows to 10, 20 and 25
					// and page goes to 2, 3 and 4. The next pull-up sends page 4, 25 < 25 fails,
					// nothing is added and later pull-ups stop.
					hasMoreTask = tasks.size() < count;
					if (hasMoreTask) {
						for (int i = 0; i < len; i++) {
							JSONObject temp = data.getJSONObject(i);
							tasks.add(TaskFactory.getTask(temp));
						}
					}
					Log.d(TAG, "found new task: " + data.length()
							+ ", task size: " + tasks.size());
					Log.d(TAG,
							"refresh, isFooterShown:"
									+ mPullRefreshListView.isFooterShown());
					// Page only advances on a pull-up load or on page 1. So a pull-down fetches
					// page 1 and then moves page to 2.
					if (mPullRefreshListView.isFooterShown() || page == 1) {
						if (hasMoreTask) {
							page += 1;
						}
					}
				} else {
					// A nonzero result code ends paging but still counts as success, so the
					// adapter is refreshed.
					hasMoreTask = false;
				}
				isSuccess = true;
			}
		} catch (JSONException e) {
			Log.e(TAG, "getExpiredTasksFromRemote content is unknow", e);
		}
		return isSuccess;
	}

	public View getShowView() {
		return mPullRefreshListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask never reaches onPostExecute, so the animation is stopped here
		// instead.
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshTask = new RefreshTask();
		mRefreshTask.execute();
	}

	/**
	 * Shows the refresh indicator, then starts the same task that a pull gesture would.
	 */
	public void doRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.setRefreshing(true);
		onRefresh(refreshView);
	}
}
