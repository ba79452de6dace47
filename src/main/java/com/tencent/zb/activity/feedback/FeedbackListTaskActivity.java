/*
 * Lists the current user's feedback records for one question, given by the quesId extra, as a
 * paged pull-to-refresh list; tapping a row opens FeedbackDetailActivity for that record. Loads
 * start in onRefresh, which runs a RefreshTask: getFeedbackFromRemote fetches one page in the
 * background and rebuilds or extends mCaseflows, then onPostExecute binds the list and toggles the
 * empty notice. The fields page, hasMoreFeedback and mCaseflows are shared between these steps.
 * Besides pulls, a RefreshFeedbackListEvent on the default EventBus reloads the list while the
 * activity is registered, between onCreate and onDestroy.
 */
package com.tencent.zb.activity.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.tencent.zb.R;
import com.tencent.zb.adapters.feedback.FeedbackListTaskFragmentAdapter;
import com.tencent.zb.event.RefreshFeedbackListEvent;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.FeedbackHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListTaskActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	public static final String TAG = "FeedbackListTaskActivity";
	/**
	 * Next page number a pull-up requests; it starts at 1 and only getFeedbackFromRemote moves it.
	 */
	public int page;
	public int PERPAGE;
	public boolean hasMoreFeedback;
	public List<TestCaseFlow> mCaseflows;
	public PullToRefreshListView mPullRefreshListView;
	public FeedbackListTaskFragmentAdapter mAdapter;
	public LinearLayout mBack;
	/**
	 * Question id sent with every request; it is 0 when the intent carries no quesId.
	 */
	public long quesId;
	public TextView mFeedbackNotice;

	public Activity mActivity;
	public RefreshTask mRefreshTask;
	/**
	 * Set by onPause when it cuts a load short, so onResume knows to start it again.
	 */
	private boolean mRefreshCancelled;
	public TestUser mUser;

	public LinearLayout mAppealRuleLayout;

	public SharedPreferences mShared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		setContentView(R.layout.feedback_list_task);
		mActivity = this;
		mUser = UserUtil.getUser(mActivity);
		page = 1;
		PERPAGE = 10;
		hasMoreFeedback = true;

		// The long extra goes through an int cast before being stored, so only its low 32 bits are
		// kept.
		quesId = (int) getIntent().getLongExtra("quesId", 0);
		Log.d(TAG, "get feedback list, quesId: " + quesId);
		mCaseflows = new ArrayList<TestCaseFlow>();
		mFeedbackNotice = (TextView) findViewById(R.id.feedback_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new FeedbackListTaskFragmentAdapter(mActivity);
		// This starts the first load. mShared, set just below, is first read in onPostExecute,
		// which runs on the main thread after onCreate has returned.
		setAndUpdateAdapter(mAdapter);

		mShared = mActivity.getSharedPreferences("zb", 0);
		mBack = (LinearLayout) findViewById(R.id.back_layout);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		mAppealRuleLayout = (LinearLayout) findViewById(R.id.appeal_rule_layout);
		// Shows the fixed appeal rules in a dialog whose only button dismisses it.
		mAppealRuleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mActivity)
				.setTitle("申诉规则")
				.setMessage("1、任务结束7天内可以进行反馈申诉\n2、任务结束10天内可以对申诉结果进行评分\n3、申诉时请提交详细的佐证信息，如录屏、日志等")
				.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
		});

		// Registering last means events can arrive only after the list and adapter exist. The
		// matching unregister in onDestroy stops the bus from calling a finished activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy.");
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onRefreshFeedbackListEvent(RefreshFeedbackListEvent event) {
		Log.d(TAG, "received RefreshFeedbackListEventre");
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		// Unlike onCreate, resuming does not reload or rebind the list, unless a load was
		// cancelled on pause. Only the refresh task updates it.
		DeviceUtil.checkNetwork(mActivity);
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
	private void setAndUpdateAdapter(FeedbackListTaskFragmentAdapter adapter) {
		ListView listview = mPullRefreshListView.getRefreshableView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		onRefresh();
	}

	private void updateAdapter() {
		mAdapter.setFeedbacks(mCaseflows);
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

			JSONObject result = FeedbackHttpRequest.getTaskFeedbacksFromRemote(mUser, isPullDown ? 1 : page, PERPAGE, quesId);
			if (result == null) {
				refreshed = false;
			} else {
				int res = result.getInt("result");
				Log.i(TAG, "getFeedbackFromRemote result: " + res);
				if (res == 0) {
					// The page and old list are reset only once a reply with result 0 has
					// arrived, so a failed reload keeps the current rows.
					if (isPullDown) {
						page = 1;
						mCaseflows = new ArrayList<TestCaseFlow>();
					}
					int count = result.getInt("count");
					JSONArray array = result.getJSONArray("data");
					int size = array.length();
					// This compares the size before the batch is added. With count 12 and 10 per
					// page, the first load at size 0 appends 10 and a pull-up at size 10 appends
					// 2. A further pull-up still sends a request, finds 12 < 12 false, adds
					// nothing and clears the flag.
					hasMoreFeedback = mCaseflows.size() < count;
					if (hasMoreFeedback) {
						for (int i = 0; i < size; i++) {
							JSONObject caseFlowJson = array.getJSONObject(i);
							TestCaseFlow caseFlow = new TestCaseFlow();
							// optInt and optString return 0 or text in place of throwing when a
							// value has an unexpected type, so one odd field does not fail the
							// load.
							caseFlow.setId(caseFlowJson.has("id") ? caseFlowJson.optInt("id") : 0);
							caseFlow.setUin(caseFlowJson.has("uin") ? caseFlowJson.optString("uin") : "");
							caseFlow.setCaseStatus(caseFlowJson.has("caseStatus") ? caseFlowJson.optInt("caseStatus") : 0);
							caseFlow.setCaseStatusDesc(caseFlowJson.has("caseStatusDesc") ? caseFlowJson.optString("caseStatusDesc") : "");
							caseFlow.setIntegral(caseFlowJson.has("integral") ? caseFlowJson.optInt("integral") : 0);
							caseFlow.setCreatedAt(caseFlowJson.has("created_at") ? caseFlowJson.optString("created_at") : "");

							// Several keys fill differently named fields: resultDesc goes to
							// setResult and result to setResultValue, while isProcessed, reply,
							// feedback and feedbackIntegralExtra fill the feedback-prefixed
							// setters.
							caseFlow.setResult(caseFlowJson.has("resultDesc") ? caseFlowJson.optString("resultDesc") : "");
                            caseFlow.setFeedbackProcessStatus(caseFlowJson.has("feedbackProcessStatus") ? caseFlowJson.optInt("feedbackProcessStatus") : 0);
                            caseFlow.setFeedbackProcessStatusDesc(caseFlowJson.has("feedbackProcessStatusDesc") ? caseFlowJson.optString("feedbackProcessStatusDesc") : "");
                            caseFlow.setFeedbackIntegral(caseFlowJson.has("feedbackIntegralExtra") ? caseFlowJson.optInt("feedbackIntegralExtra") : 0);
                            caseFlow.setResultValue(caseFlowJson.has("result") ? caseFlowJson.optInt("result") : 0);
                            caseFlow.setIsFeedbackProcessed(caseFlowJson.has("isProcessed") ? caseFlowJson.optInt("isProcessed") : 0);
                            caseFlow.setFeedbackReply(caseFlowJson.has("reply") ? caseFlowJson.optString("reply") : "");
                            caseFlow.setFeedbackContent(caseFlowJson.has("feedback") ? caseFlowJson.optString("feedback") : "");
                            caseFlow.setUpdatedAt(caseFlowJson.has("updated_at") ? caseFlowJson.optString("updated_at") : "");
							caseFlow.setCaseName(caseFlowJson.has("caseName") ? caseFlowJson.optString("caseName") : "");
							caseFlow.setTaskName(caseFlowJson.has("taskName") ? caseFlowJson.optString("taskName") : "");
							caseFlow.setImageUrl(caseFlowJson.has("imageUrl") ? caseFlowJson.optString("imageUrl") : "");
							caseFlow.setAttachment(caseFlowJson.has("attachment") ? caseFlowJson.optString("attachment") : "");
							caseFlow.setRedPointTime(caseFlowJson.has("redPointTime") ? caseFlowJson.optString("redPointTime") : "");
							caseFlow.setCaseId(caseFlowJson.has("caseId") ? caseFlowJson.optInt("caseId") : 0);
							caseFlow.setTaskId(caseFlowJson.has("taskId") ? caseFlowJson.optInt("taskId") : 0);
							caseFlow.setQuesId(caseFlowJson.has("quesId") ? caseFlowJson.optInt("quesId") : 0);
							caseFlow.setQuesType(caseFlowJson.has("quesType") ? caseFlowJson.optInt("quesType") : 0);
							caseFlow.setProcessResultDesc(caseFlowJson.has("feedbackProcessResultDesc") ? caseFlowJson.optString("feedbackProcessResultDesc") : "");
                            caseFlow.setShowAppeal(caseFlowJson.has("showAppeal") ? caseFlowJson.optInt("showAppeal") : 0);

							mCaseflows.add(caseFlow);
						}
					}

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
			Log.e(TAG, "getTaskFeedbackFromRemote content is unknow", e);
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
		// The record index is position - 1, so list position 1 maps to the first entry of
		// mCaseflows. The whole record is passed as a Serializable under caseflow, with
		// fromCaseFlow set to 0.
		TestCaseFlow caseFlow = mCaseflows.get(position - 1);

		Intent intent = new Intent(mActivity, FeedbackDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("caseflow", caseFlow);
		bundle.putInt("fromCaseFlow", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
