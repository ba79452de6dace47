/*
 * Lists the test cases fetched from the server for the show type passed as the caseShowType
 * argument, in a pull-to-refresh list. Creating the view sets up the adapter and starts the first
 * RefreshTask. Pulling down starts another task; pulling up starts one only while hasMoreFeedback
 * is true. Each task fills a fresh case list in the background, then on the UI thread pushes it
 * into the adapter and shows or hides the empty-list notice. Tapping a case binds it to the user,
 * saves the user and opens TestCaseFragmentActivity.
 */
package com.tencent.zb.fragment;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.adapters.task.TaskCasesListAdapter;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TestTaskCaseFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	public String TAG = "TestTaskCaseFragment";
	public PullToRefreshListView mPullRefreshListView;
	public TaskCasesListAdapter mAdapter;
	/**
	 * Replaced, not appended to, by each refresh, so a reload always shows the full current set
	 * from the server.
	 */
	public List<TestCase> cases = new ArrayList<TestCase>();
    public TextView mTaskCaseNotice;
	/**
	 * Gates pull-up loading; while it is false, pull-up only ends the refresh gesture.
	 */
	public boolean hasMoreFeedback;
	public Activity mActivity;
	/**
	 * Holds the most recent task, which onPause cancels.
	 */
	public RefreshTask mRefreshTask;
	/**
	 * Passed into every request, which may fill it alongside the cases.
	 */
	public TaskPassInfo taskPassInfo = new TaskPassInfo();
	public TestUser mUser;
	public int mCaseShowType;
	
	/**
	 * Needs mAdapter and mPullRefreshListView to be created first; it wires the item click and
	 * starts the first load.
	 */
	private void setAndUpdateAdapter() {
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(this);
		
		onRefresh();
	}

	/**
	 * Hands the current case list to the adapter and redraws the list.
	 */
	private void updateAdapter() {
		Log.d(TAG, "update adapter: " + cases.size());
		mAdapter.setTestCases(cases);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View view = inflater.inflate(R.layout.test_task_cases, container, false);
		
		try {
			Bundle bundle = getArguments();
			mCaseShowType = (int) bundle.getInt("caseShowType");
			// Adds the show type to the log tag, so type 2 logs as "TestTaskCaseFragment2" and the
			// logs of several instances can be told apart.
			TAG = TAG + mCaseShowType;
			hasMoreFeedback = false;
			mTaskCaseNotice = (TextView) view.findViewById(R.id.tasks_notice);
			mTaskCaseNotice.setVisibility(View.GONE);
			mActivity = getActivity();
			mUser = UserUtil.getUser(mActivity);
			mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setOnRefreshListener(this);
			mAdapter = new TaskCasesListAdapter(mActivity, mUser);
			setAndUpdateAdapter();
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The running task is cancelled only while the list shows its refresh indicator, and the
		// indicator is then cleared.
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
		Log.d(TAG, "has more feedback:" + hasMoreFeedback);
		if (hasMoreFeedback) {
			onRefresh();
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * Each call starts a new task without cancelling an earlier one that is still running.
	 */
	public void onRefresh() {
		Log.d(TAG, "Refresh");
		mRefreshTask = new RefreshTask();
		mRefreshTask.execute();
	}


	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "RefreshTask start");

			try {
				// A new list is created for the request to fill, so nothing from the previous load
				// remains.
				cases = new ArrayList<TestCase>();
				CaseHttpRequest.getCaseFromRemote(mUser, cases, taskPassInfo, mCaseShowType);
				if (isCancelled()) {
					return false;
				}
				return true;
			} catch (Exception e) {
				Log.e(TAG, "get cases from server error: " + e.toString());
			}
			return false;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// On failure, the adapter keeps the cases it had, and the notice below reflects those.
			if (success) {
				updateAdapter();
			}
			
			if ((mAdapter == null) || mAdapter.getCount() == 0) {
                mTaskCaseNotice.setVisibility(View.VISIBLE);
            } else {
                mTaskCaseNotice.setVisibility(View.GONE);
            }
			// Ends the pull gesture animation once the data has arrived.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//下拉刷新的头部占用第一个位置
		int index = position - 1;
		// With the pull header at position 0, tapping the first case gives position 1 and index 0.
		Log.d(TAG, "goto case detail:" + mAdapter.getItem(index));
		mUser.bindCase((TestCase) mAdapter.getItem(index));
		// The user, with the bound case, is saved before the detail screen opens, and it is also
		// passed along in the intent.
		UserUtil.setUser(mActivity, mUser);
		Intent intent = new Intent(mActivity, TestCaseFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", mUser);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pushes the current case list into the adapter again each time the fragment comes back
		// into view.
		updateAdapter();
	}

}
