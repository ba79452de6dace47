/*
 * Binds the user's signed-up TestTask list to rows that show product, time left, reward and case
 * progress, and handles the swipe menu that cancels a sign-up. getView fills a cached ViewHolder
 * for each row. onMenuItemClick asks for a cancel reason and, when one is given, starts
 * SyncCancelSignup. That task sends the request in the background and, on success, removes the row
 * from mTasks and redraws. showProgress and closeProgress share one lazily created loading dialog
 * around that request.
 */
package com.tencent.zb.adapters.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.SwipeMenu;
import com.handmark.pulltorefresh.library.SwipeMenuListView;
import com.tencent.zb.R;
import com.tencent.zb.models.TestApp;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyTaskFragmentAdapter extends BaseAdapter implements SwipeMenuListView.OnMenuItemClickListener {
	public static final String TAG = "MyTaskFragmentAdapter";
	/**
	 * Assigned by reference through setTestTasks; SyncCancelSignup removes from it directly, so
	 * the caller's list shrinks too.
	 */
	public List<TestTask> mTasks;
	public Context mContext;
	public HashMap<String, TestApp> mPackageMap;
	public ProgressDialog mLoadingDialog;
	/**
	 * Null when the one-argument constructor is used; it is passed as it is to each cancel
	 * request.
	 */
	public TestUser mUser;
	public SharedPreferences mShared;
	
	public MyTaskFragmentAdapter(Context context){
		mContext = context;
	}
	
	public MyTaskFragmentAdapter(Context context,TestUser user){
		mContext = context;
		mUser = user;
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
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		mShared = mContext.getSharedPreferences("zb", Context.MODE_PRIVATE);
		long timeDiff = mShared.getLong("timeDiff", 0);
		// Server-adjusted time in seconds: local seconds plus the stored timeDiff offset, which is
		// 0 if never stored. It is turned back into milliseconds only to format it for the log
		// line below.
		long currentTime = (System.currentTimeMillis()/1000) + timeDiff;
		Log.d(TAG, "Get timeDiff: " + timeDiff + ", Get currtime: " + currentTime);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currtimeDateTime = simpleDate.format(currentTime*1000);
		Log.d(TAG, "currtimeDateTime: " + currtimeDateTime);
		// Child views are looked up only for a fresh row; a recycled row reuses its tagged holder,
		// so every field below must be reset for the new task.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.test_tasks_item, null);
			viewHolder.productName = (TextView) convertView
					.findViewById(R.id.product_name);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.test_task_title);
			viewHolder.leftTime = (TextView) convertView
					.findViewById(R.id.test_task_left_time);
			viewHolder.progress = (TextView) convertView.findViewById(R.id.test_task_progress);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.test_task_progressbar);
			viewHolder.integral = (TextView) convertView.findViewById(R.id.test_task_integral);
			viewHolder.labelInProgress = (View) convertView.findViewById(R.id.test_task_in_progress);
			viewHolder.labelIsFinish = (TextView) convertView.findViewById(R.id.test_task_is_finish);
			viewHolder.taskIcon = (ImageView) convertView.findViewById(R.id.test_task_icon);
			TypefaceUtil.setTypeFace(mContext, (ViewGroup)convertView);
			
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TestTask task = (TestTask) getItem(position);
		Log.d(TAG, "task info:" + task.toString());
		// String.valueOf gives "null" for a null product name. With version "1.2" and execute type
		// 0, "App" becomes "App(1.2)"; otherwise the bare name is shown.
		String productName = String.valueOf(task.getProductName());
		if (!("".equals(task.getVersion())) && task.getVersion() != null && task.getExecuteType() == 0){
			productName = String.valueOf(task.getProductName() + "(" + task.getVersion()) + ")";
		}
		viewHolder.productName.setText(productName);
		viewHolder.title.setText(task.getName());
		viewHolder.integral.setText(String.valueOf(task.getIntegral()));
		viewHolder.leftTime.setText(task.getLeftTimeDisplay());
		Log.d(TAG, "task info:" + task.toString());
		task.updateTaskStatus();

		// Both branches set a color, so a recycled row cannot keep a red color left by a previous
		// task.
		if(task.getRed() > 0)
			viewHolder.leftTime.setTextColor(Color.RED);
		else
			viewHolder.leftTime.setTextColor(Color.GRAY);
		viewHolder.progress.setText(task.getReportCaseCnt()+"/"+task.getCaseCnt());
		// Percent of cases reported, using integer division: 3 of 4 gives 75 and 1 of 3 gives 33.
		// A case count of 0 yields 0 instead of dividing by zero.
		viewHolder.progressBar.setProgress(task.getCaseCnt()>0?task.getReportCaseCnt()*100/task.getCaseCnt():0);
		// With no cases at all, 0 >= 0 holds, so such a task is labelled finished.
		if(task.getReportCaseCnt()>=task.getCaseCnt()){
			viewHolder.labelIsFinish.setText("已完成");
			viewHolder.labelIsFinish.setTextColor(mContext.getResources().getColor(R.color.button_color));
		}else{
			viewHolder.labelIsFinish.setText("执行中");
			viewHolder.labelIsFinish.setTextColor(mContext.getResources().getColor(R.color.integral_color));
		}
		
		// Built again for every row: the loading drawable is shown while loading, for an empty URI
		// and on failure, with memory and disk caching and RGB_565 decoding.
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageOnLoading(R.drawable.loading);
		optionsBuilder.showImageForEmptyUri(R.drawable.loading);
		optionsBuilder.showImageOnFail(R.drawable.loading);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = optionsBuilder.build();

		ImageLoader.getInstance().displayImage(task.getTaskIcon(), viewHolder.taskIcon, options);
		
		return convertView;
	}
	
	public void setPackageMap(HashMap<String, TestApp> packageMap){
		mPackageMap = packageMap;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView leftTime;
		public TextView progress;
		public ProgressBar progressBar;
		public TextView integral;
		public View labelInProgress;
		public TextView labelIsFinish;
		public ImageView taskIcon;
		public TextView productName;
	}


	public void setTestTasks(List<TestTask> testSignups) {
		mTasks = testSignups;
	}
	
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mContext).create();
		}
		// Casts mContext to Activity, so this adapter must be built with an Activity or this call
		// throws.
		if (!((Activity) mContext).isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void closeProgress() {
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// 取消任务
			try {
				// The task and position are captured here for the confirm handler. Any exception
				// while building the dialog is logged and goes no further.
				final TestTask task = (TestTask) getItem(position);
				final LinearLayout mView = (LinearLayout) View
						.inflate(mContext,
								R.layout.signup_cancel_alert, null);
				new AlertDialog.Builder(
						mContext)
				.setTitle("取消报名")
				.setContentView(mView)
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String cancelReason = ((EditText) mView.findViewById(R.id.signup_cancel_reason))
										.getText().toString();
								// getText().toString() does not yield null, so in practice this is
								// the empty check. An empty reason shows a prompt and sends
								// nothing, and the user must open the menu again.
								if (cancelReason != null && !("".equals(cancelReason))) {
									new SyncCancelSignup(
											task, position, mUser , cancelReason).execute();
								} else {
									dialog.dismiss();
									new AlertDialog.Builder(
											mContext)
									.setTitle("提示")
									.setMessage("请填写取消报名原因！")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
												
											}).create().show();
								}
							}

						})
				.setNegativeButton("取消", null).create().show();
			} catch (Exception e) {
				Log.d(TAG, "cancel signup error: " + e.toString());
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Sends one cancel request for the task at the captured position: the dialog is shown before,
	 * the network call runs in the background, and the list is updated and the result shown after.
	 */
	public class SyncCancelSignup extends AsyncTask<Void, Void, Boolean> {
		public TestTask task;
		/**
		 * Shadows the adapter's field; the menu handler passes the adapter's own user in.
		 */
		public TestUser mUser;
		public String signupMsg = "";
		public int position = 0;
		public String cancelReason = "";
		
		public SyncCancelSignup(TestTask task, int position, TestUser user, String cancelReason) {
			this.task = task;
			mUser = user;
			this.position = position;
			this.cancelReason = cancelReason;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncCancelSignup start");

			int result = -1;
			try {
				JSONObject json = null;
				// A null response makes the next getInt throw, and the catch then returns false.
				json = TaskHttpRequest.signupCancelTaskFromRemote(mUser, task.getId(), cancelReason);
				if(json != null)
					Log.d(TAG, "cancel signup result:" + json.toString());
				result = json.getInt("result");
				signupMsg = json.getString("msg");
				Log.d(TAG, "SyncCancelSignup result:" + result);

				// Only result 0 counts as success; the server's message is kept for the failure
				// dialog in either case.
				if (result == 0) {
					return true;
				}
				
				return false;

			} catch (Exception e) {
				Log.e(TAG, "SyncCancelSignup response is unknow", e);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "SyncSubmitFeedback success");
				// Removes by the index captured when the menu was clicked, then redraws; the row
				// goes away only after the server accepts the request.
				mTasks.remove(position);
				notifyDataSetChanged();
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("提交取消报名申请成功，请耐心等待审核，审核状态可以在任务广场中查看!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				}).create().show();
			} else {
				// 请求失败的情况
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("取消报名失败: " + signupMsg.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
			
			// Runs after both branches, hiding the loading dialog once the result dialog has been
			// shown.
			closeProgress();
		}
	}
}
