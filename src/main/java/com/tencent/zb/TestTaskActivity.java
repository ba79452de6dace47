/*
 * Shows the cases of the user's current test task in a pull-to-refresh list, kept in a local
 * database and synced from the server. Each onResume loads the list from TestDBManager and then
 * starts a refresh, which runs SyncTask in the background to fetch cases and a pass summary, write
 * the cases to the database and, on success, reload the list without starting another refresh.
 * Tapping a case binds it to the user, then opens TestCaseActivity and starts TestFloatService
 * with that user. The share icon opens a popup whose items post a task link to QQ or Qzone through
 * mTencent.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.tauth.Tencent;
import com.tencent.zb.adapters.TestTaskAdapter;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.db.TestDBManager;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class TestTaskActivity extends BaseActivity implements
		OnItemClickListener, OnRefreshListener<ListView> {

	private static final String TAG = "TestTaskActivity";

	TestTaskAdapter mAdapter;
	TestUser mUser;
	Activity mActivity;
	TextView mTaskNum;
	TextView mTaskPassnum;
	TextView mTaskPassrate;
	TextView mTaskTotalIntegral;

	PullToRefreshListView mPullRefreshListView;
	private boolean mNeedRefresh = false;
	private SwipeBackLayout mSwipeBackLayout;
	private TextView mTitle;
	private ImageView mBack;
	private ImageView mShare;
	
	ImageView mTaskPassImage;
	/**
	 * Most recent SyncTask started by onRefresh; onPause cancels it while the list header is still
	 * refreshing.
	 */
	private SyncTask mRefreshTask;
	
	// 自定义弹出框类
	SelectPicPopupWindow menuWindow;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the share screens must be forwarded to mTencent so the BaseUiListener
		// passed to shareToQQ or shareToQzone receives its callback.
		if (mTencent != null) {
			Log.d(TAG, "qq share callback!");
		}
		mTencent.onActivityResult(requestCode, resultCode, data);
		return;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		mActivity = this;
		// The user and its test task are restored from the "zb" preferences under "mUser", and the
		// rest of onCreate dereferences them, so a stored user with a task must exist before this
		// activity starts.
		mUser = (TestUser) new SharedPreferencesUtils(this, "zb").getObject(
				"mUser", null);

		mTitle = (TextView) findViewById(R.id.title_task);
		mTitle.setText(mUser.getTestTask().getName());

		mBack = (ImageView) findViewById(R.id.goback_task);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//初始化qq分享界面
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mShare = (ImageView) findViewById(R.id.share_task);
		mShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) mActivity.findViewById(R.id.taskLinearLayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view_task);
		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new TestTaskAdapter(this, mUser);
		// Only attaches the adapter and click listener; the case data is first loaded in onResume.
		setAndUpdateAdapter(mAdapter);
		// Reads the "refresh" extra with a default of false, which relies on the launching intent
		// carrying an extras bundle.
		mNeedRefresh = getIntent().getExtras().getBoolean("refresh",
				false);

		mTaskTotalIntegral = (TextView) findViewById(R.id.task_totalscores);
		mTaskNum = (TextView) findViewById(R.id.taskcnt);
		mTaskPassnum = (TextView) findViewById(R.id.passcnt);
		mTaskPassrate = (TextView) findViewById(R.id.passrate);
		mTaskPassImage = (ImageView) findViewById(R.id.taskpassimage);
		
		 mSwipeBackLayout = getSwipeBackLayout();
		 
         mSwipeBackLayout.setEnableGesture(true);
         mSwipeBackLayout.setEdgeSize(250);
         mSwipeBackLayout.setEdgeTrackingEnabled(1);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		Log.d(TAG, "from task to case, cases is:" + mAdapter.getTestCases());
		// The refreshable ListView counts one row ahead of the adapter, so list position 1 maps to
		// adapter item 0.
		TestCase tcase = (TestCase) mAdapter.getItem(position - 1);
		// The case is bound before the user is stored and serialized, so the application,
		// TestCaseActivity and TestFloatService all see the selected case.
		mUser.bindCase(tcase);

		if (mUser != null) {
			((TestApplication) mActivity.getApplication()).setUser(mUser);
		}

		Intent intent = new Intent(this, TestCaseActivity.class);
		// 新建bundle对象
		Bundle bundle1 = new Bundle();
		bundle1.putSerializable("user", mUser);
		intent.putExtras(bundle1);
		
		
		startActivity(intent);
		
		Intent intent2 = new Intent(this, TestFloatService.class);
		// 新建bundle对象
		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("user", mUser);
		intent2.putExtras(bundle2);
		startService(intent2);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A sync still in flight is cancelled and the header closed so it does not keep spinning;
		// a cancelled task skips the database write and, under AsyncTask rules, never reaches
		// onPostExecute.
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

		Log.d(TAG, "Refresh");
		mRefreshTask = new SyncTask();
		mRefreshTask.execute();
		// taskSetTimeout is given the task with a 60000 ms limit, that is 60 seconds.
		taskSetTimeout(mActivity, mRefreshTask, 60000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing true makes every resume, including a return from TestCaseActivity, show the
		// cached cases first and then fetch from the server.
		updateAdapter(mAdapter, true);

		mNeedRefresh = false;
	}

	private void setAndUpdateAdapter(TestTaskAdapter adapter) {
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(this);
	}

	/**
	 * Reloads cases from the database and puts the count in the title, e.g. a task named "Login"
	 * with 3 cached cases shows "Login(3)". With fromDBDirectly true it also starts a refresh;
	 * SyncTask passes false so a successful sync does not start another one.
	 */
	final void updateAdapter(TestTaskAdapter adapter, boolean fromDBDirectly) {
		List<TestCase> cases = TestDBManager.getInstance().getCasesFromTask(
				this, mUser.getTestTask(), mUser);
		Log.d(TAG, "update Adapter:" + cases.toString());
		adapter.setTestCases(cases);
		adapter.notifyDataSetChanged();

		mTitle.setText(mUser.getTestTask().getName() + "(" + cases.size() + ")");

		if (fromDBDirectly) {
			// setRefreshing(true) only shows the header, so onRefresh is called directly to
			// actually start the sync.
			mPullRefreshListView.setRefreshing(true);
			onRefresh(mPullRefreshListView);
		}
	}
	
	class SyncTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Filled in by getCaseFromRemote during the fetch; set to null when the fetch or the
		 * database write throws, which makes onPostExecute leave the summary views unchanged.
		 */
		TaskPassInfo taskPassInfo = new TaskPassInfo();

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncTask start");
			try {

				List<TestCase> cases = new ArrayList<TestCase>();
				CaseHttpRequest.getCaseFromRemote(mUser, cases, taskPassInfo, 0);

				// Checked after the network call so a task cancelled in onPause does not write
				// fetched cases into the database.
				if (isCancelled()) {

					return false;
				}
				else {
					TestDBManager.getInstance().updateCaseToDB(mActivity, cases, mUser.getTestTask(), mUser);
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, "SyncTask failed: " + e.toString());
				taskPassInfo = null;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result, from cancellation or an exception, shows a toast and keeps the
			// current list.
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter(mAdapter, false);
			}
			else {
				Toast.makeText(mActivity, "同步失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			
			// The pass summary is shown whenever it was fetched, so the counters still update when the
			// case list is not reloaded.
			if (taskPassInfo == null) {
				Log.d(TAG, "task pass info is null");
			}
			else {
				Log.d(TAG, "task pass info: " + taskPassInfo.toString());
				mTaskTotalIntegral.setText(String.valueOf(taskPassInfo.getTotalIntegral()));
				mTaskNum.setText(String.valueOf(taskPassInfo.getTotalCnt()));
				mTaskPassnum.setText(String.valueOf(taskPassInfo.getPassCnt()));
				// The task passes at a rate of 80 or above: a rate of 85.0 shows "85.0%(通过)",
				// while 79.5 shows "79.5%(不通过)".
				if (taskPassInfo.getPassRate() >= 80) {
					mTaskPassrate.setText(Double.toString(taskPassInfo.getPassRate()) + "%(" + "通过" +")");
				}
				else {
					mTaskPassrate.setText(Double.toString(taskPassInfo.getPassRate()) + "%(" + "不通过" +")");
				}
				
				if (taskPassInfo.getPassRate() >= 80) {
					mTaskPassImage.setImageDrawable(getResources().getDrawable(R.drawable.taskpass));
					// The listener is replaced on every sync, so tapping the badge always
					// describes the latest pass state.
					mTaskPassImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mActivity, "任务达到通过标准(80%)", Toast.LENGTH_LONG).show();
							
						}});
				}
				else {
					mTaskPassImage.setImageDrawable(getResources().getDrawable(R.drawable.taskunpass));
					mTaskPassImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mActivity, "任务未达到通过标准(80%)", Toast.LENGTH_LONG).show();
							
						}});
				}
			}
		}

	}
	
	// 为弹出窗口实现监听类
	OnClickListener itemsOnClick = new View.OnClickListener() {

		// Dismisses the popup first for any item, then builds a link from the task id and a title
		// from the user's nick and task name. The QQ item passes a single image URL string, while
		// the Qzone item uses req_type 1 with a list of image URLs; any other item only closes the
		// popup.
		public void onClick(View v) {
			menuWindow.dismiss();
			String url = "http://task.example/detailshare?type=2&id=" + mUser.getTestTask().getId();
			String titleUrl = mUser.getNick() + "邀请你参与众测任务:" +mUser.getTestTask().getName();
			Log.d(TAG, "image url is:" + "https://task.example/assets/img/logo.png");
			switch (v.getId()) {
			case R.id.qq_ic:
				// The session state is only logged; sharing goes ahead whether or not the session
				// is valid.
				Log.d(TAG, "session valid: " + mTencent.isSessionValid());
				Log.d(TAG, "openId: " + mTencent.getOpenId());

					 final Bundle qqparams = new Bundle();
					 qqparams.putString("targetUrl",
					 url);
					 qqparams.putString("title",
							 titleUrl);
					 qqparams.putString("imageUrl",
					 "https://task.example/assets/img/logo.png");
					 qqparams.putString("summary", "参与众测任务，领取丰厚礼品！");
					 qqparams.putString("appName", "QQ众测");
					 qqparams.putString("site", "QQ众测YOUR_QQ_APP_ID");

					 mTencent.shareToQQ(mActivity, qqparams, new BaseUiListener(
					 mActivity));
					 Log.d(TAG, "click share buton finish.");

				break;
			case R.id.qzone_ic:
				 final Bundle params = new Bundle();
		            ArrayList<String> imageUrlList = new ArrayList<String>();
		            imageUrlList.add("https://task.example/assets/img/logo.png");
		            params.putInt("req_type", 1);
		            params.putString("title", titleUrl);
		            params.putString("summary",  "参与众测任务，领取丰厚礼品！");
		            params.putString("targetUrl", url); 
		            params.putStringArrayList("imageUrl", imageUrlList);
		          
		            mTencent.shareToQzone(mActivity, params, new BaseUiListener(mActivity));
				break;

			default:
				break;
			}
		}
	};

}
