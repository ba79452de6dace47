/*
 * Shows a paged pull-to-refresh list of guild tasks that have not been received yet, and lets the
 * user check several of them and receive them in one batch request. Every load goes through
 * onRefresh, which starts a SyncTask. Its background step calls getTaskFromRemote to fill the
 * shared tasks list and the searchPage and hasMoreTask counters, while a separate thread waits up
 * to a minute and cancels the task on timeout. The isSelected map, keyed by task id, feeds
 * SyncTaskReceive, which sends the checked ids as one comma-separated string. After a successful
 * receive, all paging state is reset and the list reloads from page 1.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.task.TaskDetailActivity;
import com.tencent.zb.adapters.guild.GuildUnReceiveTaskAdapter;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class GuildUnReceiveTaskActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "GuildUnReceiveTaskActivity";


	public Activity mActivity;
	public boolean mFirstLoad = true;

	public TestUser mUser;
	public SharedPreferences mShared;

	public List<TestTask> tasks;
	/**
	 * Next page to request on a pull-up. It is set to 1 before each full reload and advanced by
	 * getTaskFromRemote after rows are appended.
	 */
	public int searchPage;
	/**
	 * True while the list holds fewer rows than the server's reported count. When it is false, a
	 * pull-up only closes the footer.
	 */
	public boolean hasMoreTask;

	/**
	 * Holds the latest refresh task, which onPause cancels. Each refresh overwrites it.
	 */
	public SyncTask mSyncTask;
	/**
	 * Set when onPause cancels a running refresh, so that onResume reloads from page 1.
	 */
	private boolean mRefreshCancelled;

	public PullToRefreshListView mPullRefreshListView;
	public GuildUnReceiveTaskAdapter mAdapter;
	public TextView mTasksNotice;
	public LinearLayout mReceiveBtn;
    public SmoothCheckBox mTaskSelectAll;
	public LinearLayout mGuildBack;
	/**
	 * A single Toast is reused, so repeated messages replace its text instead of queueing new
	 * toasts.
	 */
	public Toast toast = null;
	/**
	 * Maps task id to checked state. Entries are added or overwritten but never removed, and only
	 * a successful receive replaces the whole map.
	 */
	public Map<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		mActivity = this;
		setContentView(R.layout.guild_task_unreceive);

		mFirstLoad = true;
		mUser = UserUtil.getUser(mActivity);
		mShared = mActivity.getSharedPreferences("zb",
				Context.MODE_PRIVATE);
		
		mGuildBack = (LinearLayout) findViewById(R.id.back_layout);
		mGuildBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		tasks = new ArrayList<TestTask>();
		searchPage = 1;
		hasMoreTask = true;
		
		mTasksNotice = (TextView)findViewById(R.id.tasks_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new GuildUnReceiveTaskAdapter(mActivity, mUser);
		mTaskSelectAll = (SmoothCheckBox) findViewById(R.id.task_select_all);
		mTaskSelectAll.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean checked) {
				// Marks every task loaded so far. Tasks appended later by a pull-up get no entry
				// from this listener until the box is toggled again.
				for(int i = 0; i < tasks.size(); i++){
					isSelected.put(tasks.get(i).getId(), checked);
				}
				Log.d(TAG, "task check result: " + isSelected.toString());
				mAdapter.setTestTasks(tasks, isSelected);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mReceiveBtn = (LinearLayout) findViewById(R.id.guild_task_draw_layout);
		mReceiveBtn.setOnClickListener(this);
		
		// Binds the adapter and starts the first load from page 1.
		setAndUpdateAdapter(mAdapter);
	}

	
	
	private boolean getTaskFromRemote() {
		// During a pull-down the header is shown, so page 1 is requested whatever searchPage
		// holds.
		boolean isPullDown = mPullRefreshListView.isHeaderShown();
		boolean isSuccess = false;
		try {
			JSONObject response= TaskHttpRequest.getTaskByNameFromRemote(mUser, "", isPullDown ? 1 : searchPage, 10, 1, 0, -1, 0, 0);
			if (null != response) {
				int result = response.getInt("result");
				if (result == 0) {
					// The page and list are reset only once a successful response arrived, so a
					// failed pull-down keeps the old rows.
					if (isPullDown) {
						searchPage = 1;
						tasks = new ArrayList<TestTask>();
					}
					
					int tasksCount = response.getInt("count");
					JSONArray data = response.getJSONArray("data");
					Log.d(TAG, "get task from remote, count:" + tasksCount);
					int tasksSize = data.length();
					// hasMoreTask is computed before appending. With a count of 25 and pages of
					// 10, 10 and 5 rows, the checks see 0, 10 and 20 rows and append each page. A
					// fourth pull-up sees 25 < 25 as false, appends nothing and ends paging.
					hasMoreTask = (tasks.size() < tasksCount) ? true : false;
					if (hasMoreTask) {
						for (int i = 0; i < tasksSize; ++i) {
							JSONObject jobTasks = data.getJSONObject(i);
							tasks.add(TaskFactory.getTask(jobTasks));
						}
					}
					Log.d(TAG, "tasks size "+tasks.size());
					Log.d(TAG, "refresh, isFooterShown:"+mPullRefreshListView.isFooterShown());
					// The page advances after a pull-up or a load of page 1, but only while more
					// tasks remain. For example, a pull-down resets it to 1 and it then becomes 2.
					if((mPullRefreshListView.isFooterShown() || this.searchPage == 1) && hasMoreTask) {
							this.searchPage++;
					}
				}
				isSuccess =  true;
			} else {
				Log.d(TAG, "get task from remote is null.");
			}
				
		} catch (JSONException e) {
			Log.e(TAG, "getTaskByNameFromRemote content is unknow",e);
		}
		
		return isSuccess;
	}
	
	private void setAndUpdateAdapter(GuildUnReceiveTaskAdapter adapter) {
		Log.d(TAG, "setAndUpdateAdapter");
		
		ListView ll = mPullRefreshListView.getRefreshableView();
		ll.setAdapter(adapter);
		ll.setOnItemClickListener(this);
		this.searchPage = 1;
		updateAdapterFromRemote(true);
	}

	private void showTextToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(mActivity.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	private void updateAdapter() {
		mAdapter.setTestTasks(tasks, isSelected);
		mAdapter.notifyDataSetChanged();
	}

	private void updateAdapterFromRemote(boolean updateUI) {
		if (updateUI) {
			// Shows the refresh indicator, then runs the same path as a user pull-down.
			mPullRefreshListView.setRefreshing(true);
		}

		onPullDownToRefresh(mPullRefreshListView);
	}

	public View getShowView() {
		return mPullRefreshListView;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();
		mAdapter.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list puts a header row before the adapter's rows, so the click
		// position is shifted down by one.
		int index = position - 1;
		TestTask task = null;
		try {
			task = (TestTask) mAdapter.getItem(index);
			Log.d(TAG, "onItemClick:" + task.toString());
			TaskUtil.resetTaskStatus(mActivity, mUser, task);
			Intent intent = new Intent(mActivity, TaskDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure, such as an index past the adapter's rows or a null item, is only
			// logged.
			Log.d(TAG, "goto task error:" + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// If we're refreshing, cancel the current task
		if (mPullRefreshListView.isRefreshing()) {
			// A cancelled AsyncTask skips onPostExecute, so the indicator is closed here and the
			// flag makes onResume reload.
			mSyncTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullDownToRefresh");
		onRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullUpToRefresh");
		if(hasMoreTask) {
			onRefresh(refreshView);
		} else {
			// No request is made, and the footer indicator is simply closed.
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mSyncTask = new SyncTask();
		mSyncTask.execute();
		// mSyncTask is replaced by every refresh, so the waiting thread keeps its own reference to
		// this task.
		final SyncTask syncTask = mSyncTask;

		// 等待刷新任务最多60秒，超时则提示并取消刷新
		new Thread() {
			// Each refresh starts its own waiting thread. Only a timeout is acted on, and it
			// cancels the task this refresh started.
			public void run() {
				try {
					syncTask.get(60 * 1000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				} catch (TimeoutException e) {
					mActivity.runOnUiThread(new Runnable() {

						@SuppressLint("ShowToast")
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							// Checked again on the UI thread because the refresh may have
							// finished, or been cancelled by onPause, while the timeout was being
							// delivered.
							if (mPullRefreshListView.isRefreshing()) {
								syncTask.cancel(true);
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				} catch (CancellationException e) {
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		
		// When this flag is set in the shared preferences, the list is reloaded from page 1
		// instead of being rebound.
		Boolean needFresh = mShared.getBoolean("unreceiveTaskNeedFresh", false);
		if (mRefreshCancelled || needFresh) {
			// 如果正处于刷新状态，则返回
			if (mPullRefreshListView.isRefreshing()) {
				Log.d(TAG, "already refreshing, return.");
				// Returning here skips the flag reset at the end, so a pending reload request
				// stays set for the next resume.
				return;
			}
			mRefreshCancelled = false;
			searchPage = 1;
			tasks = new ArrayList<TestTask>();
			onRefresh(mPullRefreshListView);
		} else {
			// Without a reload, the current rows and selection are passed to the adapter again.
			updateAdapter();
		}
		SharedPreferences.Editor editor = mShared.edit();
		editor.putBoolean("unreceiveTaskNeedFresh", false);
		editor.apply();
	}
	
	public class SyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();

			mTasksNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {

			Log.d(TAG, "Sync get recommend task start");
			
			boolean result = false;
			
			try {
				
				Log.d(TAG, "page before add recommend:"+searchPage);

				result = getTaskFromRemote();
				// A cancel during the request discards the result, though getTaskFromRemote may
				// already have changed tasks and searchPage.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}

			} catch (Exception e) {
				Log.e(TAG, "Sync get recommend task error", e);
			}

			return result;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the old rows stay, and the empty notice stays hidden as onPreExecute left
			// it.
			if (result) {
				Log.d(TAG, "Refresh success");

				updateAdapter();

				if(tasks == null || tasks.size() == 0){
					mTasksNotice.setVisibility(View.VISIBLE);
				}else
				{
					mTasksNotice.setVisibility(View.GONE);
				}
			}
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			if (mFirstLoad) {
				mFirstLoad = false;
			}
			closeProgress();
		}
	}
	
	/**
	 * 将已领取的任务从列表中删除
	 */
	public void removeTaskFromList(String taskIdList){
		// Takes ids such as "12, 20" and drops the matching rows from tasks. A non-numeric id
		// makes Integer.valueOf throw NumberFormatException. The adapter is not touched, so the
		// change shows only when tasks is next passed to setTestTasks.
		Log.d(TAG , "start to remove task from task list, taskIds: "+taskIdList.toString());
		String[] ids = taskIdList.split(",");
		for(int i = 0; i < ids.length; i++){
			int taskid = Integer.valueOf(ids[i].trim());
			for(int j = 0; j < tasks.size(); j++){
				if(tasks.get(j).getId() == taskid){
					tasks.remove(j);
				}
			}
		}
	}
	
	/**
	 * 
	 * 类: SyncTaskReceive 领取任务
	 * 
	 */
	public class SyncTaskReceive extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Text shown in the failure dialog. It is filled with the local prompt, the timeout text
		 * or the server's msg.
		 */
		public String receiveMsg = "";
		public String taskIdList = "";
		@Override
		public void onPreExecute(){
			super.onPreExecute();
			showProgress();
		}
		
		@Override 
		public Boolean doInBackground(Void... params){
			Log.d(TAG, "SyncTaskReceive start");
			try{
				//checked task array
				Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
				// Collects only the checked ids. For example, {12=true, 15=false, 20=true} gives
				// "12,20,", and the trailing comma is cut below. HashMap order decides the id
				// order.
				while (iter.hasNext()) {
					Map.Entry<Integer, Boolean> entry = iter.next();
					if((boolean)entry.getValue()){
						taskIdList += entry.getKey()+",";
					}
				}
				if(taskIdList.endsWith(",")){
					taskIdList = taskIdList.substring(0, taskIdList.length()-1);
				}
				
				// In this case a toast appears, and onPostExecute then also shows the failure
				// dialog with the same text.
				if("".equals(taskIdList) || taskIdList == null){
					//未选择任务
					receiveMsg = "请选择需要领取的任务！";
					final String msg = receiveMsg;
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}
				JSONObject response = GuildHttpRequest.drawGuildTaskBatchFromServer(mUser, taskIdList);
				if(response != null){
					Log.d(TAG, "receive result:"+response.toString());
				} else {
					Log.d(TAG, "receive result is null.");
					receiveMsg = "网络超时,请检查网络设置后重试";
					return false;
				}
				int result = response.getInt("result");
				receiveMsg = response.getString("msg");
				
				Log.d(TAG, "SyncTaskReceive result:"+result);
				// Any non-zero result is a failure, and the server's msg set above goes into the
				// dialog.
				if(result != 0){
					return false;
				}
			}catch (Exception e){
				Log.e(TAG, "SyncTaskReceive response is unknow",e);
				// receiveMsg keeps whatever it held when the exception was thrown, which may be
				// empty.
				return false;
			}
			return true;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){//领取任务成功
				
				// These flags are set so that other screens reading them from the shared
				// preferences know to reload.
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("myTaskNeedFresh", true);
				editor.putBoolean("taskSearchNeedFresh", true);
				editor.apply();

				Toast.makeText(mActivity, "公会任务领取成功!", Toast.LENGTH_LONG).show();
				//更新任务列表
				mTaskSelectAll.setChecked(false);
				// Selection and paging are cleared before reloading, so page 1 is fetched afresh
				// and the received tasks are no longer listed.
				isSelected = new HashMap<Integer, Boolean>();
				tasks = new ArrayList<TestTask>();
				searchPage = 1;
				hasMoreTask = true;
				setAndUpdateAdapter(mAdapter);
			}else{
				new AlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage("领取失败: "+receiveMsg.toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
				}).create().show();
			}
			closeProgress();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		// Only the receive button is routed here, and each click starts a new batch request.
		case R.id.guild_task_draw_layout:
			new SyncTaskReceive().execute();
			break;
		}
		
	}
}
