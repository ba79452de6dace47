/*
 * Binds a list of TestTask objects to rows of a task-browsing list and lets the user sign up for a
 * task from its row. getView fills a cached ViewHolder from each task and wires the row's button
 * to a SyncSignup background task. On success, SyncSignup updates the task in place, posts an
 * UnsignupRedPointEvent, sets two refresh flags in SharedPreferences and redraws the list.
 * showProgress and closeProgress bracket that request with one reused loading dialog. setTestTasks
 * must supply the list before rows can appear; until then getCount reports zero.
 */
package com.tencent.zb.adapters.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.event.UnsignupRedPointEvent;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DiscoveryAdapter extends BaseAdapter {
	public static final String TAG = "DiscoveryAdapter";
	/**
	 * Held by reference, not copied: SyncSignup changes its elements in place, and
	 * notifyDataSetChanged redraws them.
	 */
	public List<TestTask> mTasks;
	public TestUser mUser;
	public Activity mActivity;
	
	/**
	 * Created lazily on the first showProgress call and reused by every later sign-up.
	 */
	public ProgressDialog mLoadingDialog;
	/**
	 * Assigned in getView and read in SyncSignup.onPostExecute; a sign-up can only start from a
	 * row that was drawn, so it is set by then.
	 */
	public SharedPreferences mShared;
	public DisplayImageOptions options;
	
	/**
	 * 0 hides the product name block and the divider in every row; any other value shows them.
	 */
	public int mShowPage = 0; // 0 时隐藏产品信息
	
	public DiscoveryAdapter(Activity activity, TestUser user, int page){
		mActivity = activity;
		mUser = user;
		mShowPage = page;
	}
	
	@Override
	public int getCount() {
		if(mTasks != null)
			return mTasks.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Would throw before setTestTasks is called, but getCount returns 0 then, so the list asks
		// for no position.
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
		long timeDiff = mShared.getLong("timeDiff", 0);
		long currentTime = (System.currentTimeMillis()/1000);
		// Child views are looked up only for a fresh row; a recycled row reuses the holder stored
		// in its tag, so the code below must reset every field it touches.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.test_signup_item, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.test_task_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.dis_task_time);
			viewHolder.person = (TextView) convertView
					.findViewById(R.id.dis_task_person);
			viewHolder.internal = (TextView) convertView.findViewById(R.id.dis_task_int);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.test_signup_icon);
			viewHolder.signBtn = (Button) convertView.findViewById(R.id.dis_signup_btn);
			viewHolder.productName = (TextView)convertView.findViewById(R.id.dis_product_name);
			viewHolder.productLayout = (LinearLayout)convertView.findViewById(R.id.product_layout);
			viewHolder.itemDivider = convertView.findViewById(R.id.item_divider);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click listener and SyncSignup keep acting on this row's task object even
		// after the view is recycled for another position.
		final TestTask task = (TestTask) getItem(position);
		viewHolder.title.setText(task.getName());
		viewHolder.time.setText(task.getLeftTimeDisplay());
		Log.d(TAG, "task info:" + task.toString());
		task.updateTaskStatus();

		DecimalFormat df = new DecimalFormat("######0.0");
		// -1 marks a task with no sign-up cap: 5 signed up of 20 reads "5/20人报名", while an
		// uncapped task reads "5人报名".
		if (task.getSignUpMax() != -1) {
			viewHolder.person.setText(task.getSignUpNum() + "/"
					+ task.getSignUpMax() + "人报名");
		} else {
			viewHolder.person.setText(task.getSignUpNum() + "人报名");
		}
		// String.valueOf turns a null product name into the text "null". With version "1.2" and
		// execute type 0, "App" becomes "App(1.2)"; an empty or null version, or any other execute
		// type, leaves the bare name.
		String productName = String.valueOf(task.getProductName());
		if (!("".equals(task.getVersion())) && task.getVersion() != null && task.getExecuteType() == 0){
			productName = String.valueOf(task.getProductName() + "(" + task.getVersion()) + ")";
		}
			
		viewHolder.productName.setText(productName);
		viewHolder.internal.setText(String.valueOf(task.getIntegral()));


		// Statuses 1, 2 and 3 disable the button with a fixed label; -1 and all other values leave
		// it enabled. The listener below is attached in every case, but a disabled button delivers
		// no clicks.
		if (task.getSignupStatus() == 1){
			viewHolder.signBtn.setText("已报名");
			viewHolder.signBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
			viewHolder.signBtn.setBackgroundResource(R.drawable.white_bt_states);
			viewHolder.signBtn.setEnabled(false);
		}else if(task.getSignupStatus() == 2){
			viewHolder.signBtn.setText("取消中");
			viewHolder.signBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
			viewHolder.signBtn.setBackgroundResource(R.color.gray_font);
			viewHolder.signBtn.setEnabled(false);
		}else if(task.getSignupStatus() == 3){
			viewHolder.signBtn.setText("已取消");
			viewHolder.signBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
			viewHolder.signBtn.setBackgroundResource(R.color.gray_font);
			viewHolder.signBtn.setEnabled(false);
		}else if(task.getSignupStatus() == -1){
			viewHolder.signBtn.setText("体验");
			viewHolder.signBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
			viewHolder.signBtn.setBackgroundResource(R.drawable.green_bt_states);
			viewHolder.signBtn.setEnabled(true);
		}else{
			viewHolder.signBtn.setText("报名");
			viewHolder.signBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
			viewHolder.signBtn.setBackgroundResource(R.drawable.green_bt_states);
			viewHolder.signBtn.setEnabled(true);
		}

		// Replaces the listener left by the row's previous task, so a recycled row signs up for
		// the task it now shows.
		viewHolder.signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 报名任务
				new SyncSignup(task).execute();
			}
			
		});

		switch (mShowPage) {
		case 0:
			viewHolder.productLayout.setVisibility(View.GONE);
			viewHolder.itemDivider.setVisibility(View.GONE);
			break;
		default:
			viewHolder.productLayout.setVisibility(View.VISIBLE);
			viewHolder.itemDivider.setVisibility(View.VISIBLE);
			break;
		}
		
		// Rebuilt for every row and stored in the options field. Images show the loading drawable
		// while loading, for an empty URI and on failure, are cached in memory and on disk, and
		// decode as RGB_565.
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageOnLoading(R.drawable.loading);
		optionsBuilder.showImageForEmptyUri(R.drawable.loading);
		optionsBuilder.showImageOnFail(R.drawable.loading);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		options = optionsBuilder.build();

		ImageLoader.getInstance().displayImage(task.getTaskIcon(), viewHolder.icon, options);

		
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView person;
		public TextView internal;
		public Button signBtn;
		public ImageView icon;
		public TextView productName;
		public LinearLayout productLayout;
		public View itemDivider;
		public ImageView iconClock;
	}


	public void setTestTasks(List<TestTask> testSignups) {
		mTasks = testSignups;
	}
	
	/**
	 * Clears only the shared image loader's memory cache; the task list and the disk cache are
	 * left as they are.
	 */
	public void clear(){
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Runs one sign-up request per click: onPreExecute shows the loading dialog on the UI thread,
	 * doInBackground makes the network call off it, and onPostExecute applies the outcome and
	 * closes the dialog.
	 */
	public class SyncSignup extends AsyncTask<Void, Void, Boolean> {
		public TestTask task;
		/**
		 * Holds the server's message for the failure dialog; stays empty if the request fails
		 * before a message is read.
		 */
		public String signupMsg = "";
		public SyncSignup(TestTask task){
			this.task = task;
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncSignup start");

			int result = -1;
			try {
				JSONObject json = null;
				json = TaskHttpRequest.signupTaskFromRemote(mUser, task.getId());
				if(json != null)
					Log.d(TAG, "signup result:" + json.toString());
				// A null response makes this throw, and the catch turns that into false; a missing
				// result or msg key ends the same way.
				result = json.getInt("result");
				signupMsg = json.getString("msg");
				Log.d(TAG, "SyncSignup result:" + result);

				// Only result 0 is success; the server's case counts are written into the shared
				// task object before the UI thread reads it.
				if (result == 0) {
					int caseCount = json.getInt("caseCnt");
					int reportCaseCount = json.getInt("reportCaseCnt");
					task.setCaseCnt(caseCount);
					task.setReportCaseCount(reportCaseCount);
					Log.d(TAG, "update task case count, case count: " + caseCount + ", report case count : " + reportCaseCount);
					return true;
				}
				
				return false;

			} catch (Exception e) {
				Log.e(TAG, "SyncSignup response is unknow", e);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Never null here, because doInBackground returns only true or false.
			if (result) {
				UnsignupRedPointEvent event = new UnsignupRedPointEvent();
				event.setNeedReload(false);
				// Each count on this newly built event is lowered by one; classify 0 lowers the
				// normal count, 1 the guild count, and other values neither.
				event.setTotalTaskCnt(event.getTotalTaskCnt()-1);
				if (task.getClassify() == 0) {
					event.setNormalTaskCnt(event.getNormalTaskCnt()-1);
				} else if (task.getClassify() == 1) {
					event.setGuildTaskCnt(event.getGuildTaskCnt()-1);
				}
				EventBus.getDefault().post(event);
				// Sets both refresh flags in the same "zb" preferences file; apply writes them
				// asynchronously.
				SharedPreferences.Editor mEditor = mShared.edit();
				mEditor.putBoolean("myTaskNeedFresh", true);
				mEditor.putBoolean("taskSearchNeedFresh", true);
				mEditor.apply();
				// Marks the local task as signed up and raises its count by one, e.g. 5 becomes 6,
				// so the redrawn row shows the disabled button without a refetch.
				int num = task.getSignUpNum();
				task.setSignupStatus(1);
				task.setSignUpNum(num+1);
				notifyDataSetChanged();
				Log.d(TAG, "SyncSignup success");
				// Dialogs are skipped while the activity is finishing; the loading dialog is still
				// closed at the end in both branches.
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity)
					.setTitle("任务报名")
					.setMessage("报名成功！是否开始测试？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirm opens the task's detail screen with the task that now holds
							// the updated case counts.
							TaskUtil.gotoTaskDetail(mActivity, mUser, task);
						}
					})
					.setNegativeButton("取消", null)
					.create()
					.show();
				}
			} else {
				// 请求失败的情况
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("报名失败: " + signupMsg.toString())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
				}
			}
			
			closeProgress();
		}
	}
	
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		// When the activity is finishing, the dialog is created but not shown, and closeProgress
		// then does nothing.
		if (!mActivity.isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void closeProgress() {
		// Does nothing when no dialog was created or it is already hidden.
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
