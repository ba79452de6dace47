/*
 * Shows the flow history of one test case in a pull-to-refresh list and reloads it from the server
 * on demand. On view creation it reads the saved user, with its task and case, from preferences,
 * wires the adapter and listeners, then starts the first load. Each load runs a new
 * GetCaseHistFromServerTask. Its background step replaces mCaseflows and calls
 * addCaseHistFromRemote to fill it, and its main-thread step hands the list to the adapter or
 * shows the notice. The package-private fields are the state shared with that task, so they must
 * be set before onRefresh runs.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.tencent.zb.adapters.CaseFlowAdapter;
import com.tencent.zb.models.ReportCollect;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class TestCaseHistFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = "TestCaseHistFragment";

	/**
	 * Attached to the inner ListView once in setAndUpdateAdapter. After a successful load the task
	 * gives it the new list and notifies it.
	 */
	CaseFlowAdapter mAdapter;

	/**
	 * The task replaces this with an empty list before each fetch, and addCaseHistFromRemote
	 * appends to it on the background thread. The adapter receives it only when the load succeeds.
	 */
	List mCaseflows;

	/**
	 * Created lazily by showProgress and reused. The task closes it after a load if it is showing.
	 */
	ProgressDialog mDialog;

	/**
	 * Hidden before each load and on success, and made visible when a load returns false.
	 */
	TextView mCaseFlowNotice;

	/**
	 * Holds only the most recently started task, so onPause can cancel just that one.
	 */
	private GetCaseHistFromServerTask mRefreshTask;

	PullToRefreshListView mPullRefreshListView;

	/**
	 * Filled in onDoCreateView. addCaseHistFromRemote sends the user, the task id and the case id
	 * with each request.
	 */
	private Activity mActivity;
	private TestUser mUser;
	private TestTask mTask;
	private TestCase mTestCase;

	// Returns 0 when the list was parsed, -1 for an empty data list, a nonzero server result or
	// any caught exception.
	final int addCaseHistFromRemote() {
		int ret = 0;
		try {
			Log.d(TAG, "test case: " + mTestCase.toString());

			JSONObject object = CaseHttpRequest.getCaseFlow(mUser,
					mTask.getId(), mTestCase.getId());
			// optInt gives 0 when "result" is missing, so a reply without that key is treated as
			// success.
			int result = object.optInt("result");
			if (result != 0) {
				return -1;
			}
			// If "data" is absent, optJSONArray gives null. The length call then throws, and the
			// catch below returns -1.
			JSONArray array = object.optJSONArray("data");
			// An empty list returns -1, so the task shows the notice instead of an empty list.
			if (array.length() <= 0) {
				ret = -1;
				return ret;
			}

			// A flow is appended only after its whole collect list has parsed. If a later element
			// throws, the flows already appended stay in mCaseflows while the method returns -1.
			for (int index = 0; index < array.length(); index++) {
				JSONObject jsonObject = array.getJSONObject(index);

				TestCaseFlow caseflow = new TestCaseFlow();

				// Each field checks has() and falls back to 0 or "" when the key is absent. For
				// example, {"id":7} gives id 7, and an object without "id" gives 0, with the int
				// widened to long.
				caseflow.setId(jsonObject.has("id") ? jsonObject.optInt("id")
						: 0L);
				caseflow.setUin(jsonObject.has("uin") ? jsonObject
						.optString("uin") : "");
				caseflow.setCaseStatus(jsonObject.has("caseStatusDesc") ? jsonObject
						.optString("caseStatusDesc") : "");
				caseflow.setIntegral(jsonObject.has("integral") ? jsonObject
						.optInt("integral") : 0);
				caseflow.setCreatedAt(jsonObject.has("created_at") ? jsonObject
						.optString("created_at") : "");
				caseflow.setResult(jsonObject.has("resultDesc") ? jsonObject
						.optString("resultDesc") : "");
				caseflow.setFeedbackProcessStatus(jsonObject
						.has("feedbackProcessStatus") ? jsonObject
						.optInt("feedbackProcessStatus") : 0);
				caseflow.setFeedbackProcessStatusDesc(jsonObject
						.has("feedbackProcessStatusDesc") ? jsonObject
						.optString("feedbackProcessStatusDesc") : "");
				// The server key feedbackIntegralExtra is stored as the feedback integral.
				caseflow.setFeedbackIntegral(jsonObject
						.has("feedbackIntegralExtra") ? jsonObject
						.optInt("feedbackIntegralExtra") : 0);
				// The numeric "result" of the item is stored apart from its "resultDesc" text,
				// which went to setResult above.
				caseflow.setResultValue(jsonObject.has("result") ? jsonObject
						.optInt("result") : 0);
				caseflow.setIsFeedbackProcessed(jsonObject
						.has("isProcessed") ? jsonObject
						.optInt("isProcessed") : 0);
				caseflow.setFeedbackReply(jsonObject.has("reply") ? jsonObject
						.optString("reply") : "");
				caseflow.setFeedbackContent(jsonObject.has("feedback") ? jsonObject
						.optString("feedback") : "");
				caseflow.setUpdatedAt(jsonObject.has("updated_at") ? jsonObject
						.optString("updated_at") : "");
				caseflow.setCaseName(jsonObject.has("caseName") ? jsonObject
						.optString("caseName") : "");
				caseflow.setTaskName(jsonObject.has("taskName") ? jsonObject
						.optString("taskName") : "");
				caseflow.setImageUrl(jsonObject.has("imageUrl") ? jsonObject
						.optString("imageUrl") : "");
				caseflow.setAttachment(jsonObject.has("attachment") ? jsonObject
						.optString("attachment") : "");

				// An absent key gives an empty array, so the flow gets an empty collect list. If
				// the key is present but not an array, optJSONArray gives null, the length call
				// throws, and the whole parse returns -1.
				JSONArray collectArray = null;
				if (jsonObject.has("collectResult")) {
					collectArray = jsonObject.optJSONArray("collectResult");

				} else {
					collectArray = new JSONArray();
				}

				int arrayLength = collectArray.length();
				ArrayList<ReportCollect> collectList = new ArrayList<ReportCollect>();
				for (int index2 = 0; index2 < arrayLength; index2++) {
					JSONObject collectObject = collectArray
							.getJSONObject(index2);
					ReportCollect reportCollect = new ReportCollect();
					// optInt gives 0 for any missing numeric key here. Note that uin is read as an
					// int in this object, while the flow's uin is read as a string.
					reportCollect.setId(collectObject.optInt("id"));
					reportCollect.setTaskId(collectObject.optInt("taskId"));
					reportCollect.setCaseId(collectObject.optInt("caseId"));
					reportCollect.setGuildId(collectObject.optInt("guildId"));
					reportCollect.setUin(collectObject.optInt("uin"));
					// Unlike the optInt fields, getString throws when a key is missing. That
					// applies to collectUrl, feedback, md5 and invalidTypeDesc. The catch then
					// ends the whole parse with -1.
					reportCollect.setCollectUrl(collectObject
							.getString("collectUrl"));
					reportCollect
							.setFeedback(collectObject.getString("feedback"));
					reportCollect.setIsValid(collectObject.optInt("isValid"));
					reportCollect.setInvalidType(collectObject
							.optInt("invalidType"));
					reportCollect.setIsProcessed(collectObject
							.optInt("isProcessed"));
					reportCollect.setMd5(collectObject.getString("md5"));
					reportCollect
							.setReportId(collectObject.optInt("reportId"));
					reportCollect.setSubType(collectObject.optInt("subType"));
					reportCollect.setInvalidTypeDesc(collectObject
							.getString("invalidTypeDesc"));
					
					collectList.add(reportCollect);
				}
				caseflow.setCollectResult(collectList);
				
				mCaseflows.add(caseflow);
			}

			Log.i(TAG, "testCaseFlow " + mCaseflows.toString());

		} catch (Exception e) {
			Log.e(TAG, "addCaseHistFromRemote content is unknow", e);
			return -1;
		}
		// Only the success path reaches here, with ret still 0.
		return ret;
	}

	/**
	 * getRefreshableView returns the ListView inside the pull-to-refresh widget. Clicks on its
	 * rows come back to onItemClick.
	 */
	private void setAndUpdateAdapter() {
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	private void updateAdapter() {
		mAdapter.setTestCaseFlow(mCaseflows);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * With time true the dialog is always dismissed. With false, a showing dialog is only hidden
	 * and a hidden one is dismissed. The task passes true, and only when the dialog is showing.
	 */
	public void closeProgress(boolean time) {
		if (mDialog != null)
			if (time || !mDialog.isShowing())
				mDialog.dismiss();
			else
				mDialog.hide();
	}

	/**
	 * Order matters here. The user, the list, the notice, the adapter and mCaseflows must all
	 * exist before onRefresh, because the task touches each of them.
	 */
	@Override
	public View onDoCreateView(LayoutInflater mInflater, ViewGroup mContainer,
			Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);

		Log.d(TAG, "onCreate.");

		View view = mInflater.inflate(R.layout.tabhost_case_report,
				mContainer, false);
		mActivity = getActivity();
		SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(
				mActivity, "zb");
		// Precondition: a TestUser was saved under "mUser" in the "zb" preferences, with a task
		// set. A null case is only logged here. The later mTestCase.toString() throws, the catch
		// returns -1, and the task shows the notice.
		mUser = (TestUser) sharedPreferencesUtils.getObject(
				"mUser", null);
		mTask = mUser.getTestTask();
		Log.d(TAG, "task:" + mTask.toString());
		mTestCase = mUser.getTestCase();
		if (mTestCase == null) {
			Log.d(TAG, "test case is null");
		}

		mCaseflows = new ArrayList();
		mCaseFlowNotice = (TextView) view.findViewById(R.id.case_flow_notice);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.caseflow_list_pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new CaseFlowAdapter(mActivity);
		setAndUpdateAdapter();

		// The first load starts as soon as the view is built, with no pull needed.
		onRefresh();
		return view;
	}

	/**
	 * The list position is reduced by one before it reaches the adapter, so position 1 maps to
	 * adapter item 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "on item click, show more");
		mAdapter.showMore(view, position - 1);
	}

	/**
	 * A cancelled AsyncTask skips onPostExecute, so the refresh indicator is ended here instead.
	 * This only happens while the list is still refreshing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.");
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Pulling in either direction reloads the whole history. There is no paging.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullRefreshListView.setRefreshing(true);
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullRefreshListView.setRefreshing(true);
		onRefresh();
	}

	/**
	 * A new task is built on every call, because an AsyncTask instance can be executed only once.
	 * Nothing stops a second task from starting while an earlier one is still running.
	 */
	public void onRefresh() {
		mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new GetCaseHistFromServerTask(this);
		mRefreshTask.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	/**
	 * Builds the dialog on the first call and shows the same instance on later calls.
	 */
	public void showProgress() {
		Log.d(TAG, "Show Progress");

		if (mDialog == null)
			mDialog = new ProgressDialog.Builder(mActivity).create();
		mDialog.show();
	}
}
