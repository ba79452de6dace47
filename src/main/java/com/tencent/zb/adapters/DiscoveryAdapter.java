/*
 * Binds a list of test tasks to rows that show each task's name, remaining time, sign-up count,
 * points and icon, and lets the user sign up from the row. getView works out the current time from
 * the device clock plus a stored offset, marks tasks as expired or active, and wires the row's
 * button to a SyncSignup task. SyncSignup shows a progress dialog, calls the remote sign-up on a
 * background thread and, on success, updates the task in the list, flags other lists for refresh,
 * saves the user and offers to open the task. The list must be supplied through setTestTasks
 * before rows are drawn.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.fragment.MyTaskViewPagerFragment;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The activity passed in must implement MyTaskViewPagerFragment.ReloadDataListener; otherwise
 * construction fails with a ClassCastException naming the activity.
 */
public class DiscoveryAdapter extends BaseAdapter {
	List mTasks;
	Activity mActivity;
	TestUser mUser;

	/**
	 * Assigned on every getView call, and later read by SyncSignup.onPostExecute, so a sign-up can
	 * only finish after at least one row has been drawn.
	 */
	SharedPreferences mShared;

	private DisplayImageOptions options;
	private MyTaskViewPagerFragment.ReloadDataListener mReloadDataListener;
	private static final String TAG = "DiscoveryAdapter";

	public DiscoveryAdapter(Activity activity, TestUser user) {
		this.mActivity = activity;
		this.mUser = user;
		try {
			mReloadDataListener = (MyTaskViewPagerFragment.ReloadDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement ReloadDataListener");
		}
	}

	public void setTestTasks(List taks) {
		this.mTasks = taks;
	}

	/**
	 * Clears the memory cache of the shared ImageLoader singleton, so it affects every other user
	 * of that loader too, not just this list.
	 */
	public void clear() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the view can be attached before setTestTasks is
		// called.
		if (mTasks != null) {
			return mTasks.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Assumes setTestTasks has supplied a list; the position comes from the framework and
		// stays below getCount.
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The offset is stored in seconds, so the adjusted current time is in seconds as well. For
		// example, a clock reading of 1000 s with timeDiff 5 gives currtime 1005.
		mShared = mActivity.getSharedPreferences("zb",
				Activity.MODE_PRIVATE);
		final long timeDiff = mShared.getLong("timeDiff", 0);
		final long currtime = System.currentTimeMillis() / 1000 + timeDiff;
		Log.d(TAG, "Get timeDiff: " + timeDiff);
		Log.d(TAG, "Get currtime: " + currtime);
		// New rows are inflated once and their child views cached in a ViewHolder stored as the
		// tag. Recycled rows reuse that holder instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			View view = View.inflate(mActivity,
					com.tencent.zb.R.layout.discover_info_item, null);
			holder.title = (TextView) view
					.findViewById(com.tencent.zb.R.id.list_title);
			holder.time = (TextView) view
					.findViewById(com.tencent.zb.R.id.list_city);
			holder.person = (TextView) view
					.findViewById(com.tencent.zb.R.id.list_income);
			holder.internal = (TextView) view
					.findViewById(com.tencent.zb.R.id.list_rating);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup) view);

			holder.icon = (ImageView) view
					.findViewById(com.tencent.zb.R.id.list_icon);

			holder.signBtn = (Button) view
					.findViewById(com.tencent.zb.R.id.task_signup_btn);
			holder.iconClock = (ImageView) view
					.findViewById(com.tencent.zb.R.id.time_icon);

			TypefaceUtil.setTypeFace(mActivity, (ViewGroup) view);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TestTask item = (TestTask) getItem(position);
		Log.d(TAG, "task info:" + item.toString());

		// An end time of -1 is never treated as expired. With currtime 1005, a task ending at 1003
		// gets the expired suffix and status 2, while one ending at 1010 stays active.
		if (item.getEndTime() < currtime && item.getEndTime() != -1) {
			holder.title.setText(item.getName() + "（已过期）");
			holder.time.setText(item.getLeftTimeDisplay(timeDiff));
			item.setStatus(2);
		} else {
			// Long-term tasks show a fixed label and keep whatever status they already had. Other
			// active tasks are reset to status 0.
			if (TaskUtil.isLongTerm(item)) {
				holder.time.setText("长期任务");
				holder.title.setText(item.getName());
			} else {
				holder.time.setText(item.getLeftTimeDisplay(timeDiff));
				holder.title.setText(item.getName());
				item.setStatus(0);
			}
		}

		DecimalFormat format = new DecimalFormat("######0.0");
		// A maximum of -1 means there is no cap, so only the count is shown. Otherwise it reads,
		// for example, 12/50.
		if (item.getSignUpMax() != -1) {
			holder.person.setText(item.getSignUserNum() + "/"
					+ item.getSignUpMax() + "人报名");
		} else {
			holder.person.setText(item.getSignUserNum() + "人报名");
		}

		holder.internal.setText(String.valueOf(item.getIntegral()));

		// Set signup status
		if (item.getSignupStatus() == 1) {
			holder.signBtn.setText("已报名");
			holder.signBtn.setTextColor(mActivity.getResources().getColor(
					R.color.red));
			holder.signBtn.setBackgroundResource(R.drawable.red_btn_bg);
			holder.signBtn.setEnabled(false);
		} else if (item.getSignupStatus() == 2) {
			holder.signBtn.setText("取消中");
			holder.signBtn.setTextColor(mActivity.getResources().getColor(
					R.color.gray));
			holder.signBtn.setBackgroundResource(R.color.third_btn_bg);
			holder.signBtn.setEnabled(false);
		} else if (item.getSignupStatus() == 3) {
			holder.signBtn.setText("已取消");
			holder.signBtn.setTextColor(mActivity.getResources().getColor(
					R.color.gray));
			holder.signBtn.setBackgroundResource(R.color.third_btn_bg);
			holder.signBtn.setEnabled(false);
		} else {
			holder.signBtn.setText("报名");
			holder.signBtn.setTextColor(mActivity.getResources().getColor(
					R.color.gray));
			holder.signBtn.setBackgroundResource(R.drawable.blue_btn_bg);
			holder.signBtn.setEnabled(true);
		}
		final ViewHolder finalHolder = holder;
		// The listener is replaced on each bind, so a recycled button always signs up the task
		// currently shown at this position.
		holder.signBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SyncSignup signupModelListener = new SyncSignup(item, position,
						finalHolder);
				signupModelListener.execute();
			}
		});

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(item.getTaskIcon(), holder.icon,
				options);
		return convertView;
	}

	/**
	 * Creates the dialog lazily on first use and reuses it afterwards.
	 */
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}

	/**
	 * Dismisses when forced or when the dialog is not showing. A showing dialog that is not forced
	 * is only hidden, so it can be shown again.
	 */
	public void closeProgress(boolean force) {
		if (mLoadingDialog != null) {
			if (force || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}

	final class ViewHolder {
		public TextView title, time, person, internal;
		public ImageView icon;
		public Button signBtn;
		public ImageView iconClock;
	}

	private ProgressDialog mLoadingDialog;

	/**
	 * Holds the task and position captured when the button was clicked; the row holder is kept
	 * alongside them.
	 */
	class SyncSignup extends AsyncTask<Void, Void, Boolean> {

		ViewHolder viewHolder;
		TestTask task;

		int position;

		public SyncSignup(TestTask model, int pos, ViewHolder vh) {
			this.task = model;
			viewHolder = vh;
			position = pos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Log.d(TAG, "SyncSignup start");
			try {
				JSONObject r = null;
				// A result of 0 counts as success, and only then are the case counts from the
				// response copied onto the task. Any exception, such as a missing key, ends in the
				// catch block and returns false; signupMsg keeps whatever message was read before
				// the failure.
				r = TaskHttpRequest.signupTaskFromRemote(mUser, task.getId());
				if (r != null) {
					Log.d(TAG, "signup result:" + r.toString());
				}

				int result = r.getInt("result");
				signupMsg = r.getString("msg");
				Log.d(TAG, "SyncSignup result:" + result);
				if(result == 0){
					int caseCnt = r.getInt("caseCnt");
					int reportCaseCnt = r.getInt("reportCaseCnt");
					task.setCaseCnt(caseCnt);
					task.setReportCaseCount(reportCaseCnt);
					Log.d(TAG, "update task case count, case count: " + caseCnt + ", report case count : " + reportCaseCnt);
				}
				return result == 0;
			} catch (Exception e) {
				Log.e(TAG, "SyncSignup response is unknow", e);
			}
			return false;
		}

		String signupMsg = "";

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Success sends the broadcast and sets both refresh flags in the "zb" preferences. It
			// then marks the list entry at the captured position as signed up and raises its count
			// by one, for example 12 to 13, so notifyDataSetChanged redraws the row with a
			// disabled button.
			if (result) {
				// 报名成功后，发送红点广播
				Intent intent = new Intent(
						"com.tencent.zb.redbroadcast.action");
				mActivity.sendBroadcast(intent);
				// 标记我的任务列表和发现列表需要刷新
				SharedPreferences.Editor edit = mShared.edit();
				edit.putBoolean("myTaskNeedFresh", true);
				edit.putBoolean("taskSearchNeedFresh", true);
				edit.apply();
				int signupNum = ((TestTask) mTasks.get(position)).getSignUserNum();
				((TestTask) mTasks.get(position)).setSignupStatus(1);
				((TestTask) mTasks.get(position)).setSignUserNum(signupNum + 1);
				notifyDataSetChanged();
				Log.d(TAG, "SyncSignup success");
				// The updated user is also stored in the application object, so other screens read
				// the user with this task bound.
				mUser.bindTask(task);
				// 更新本地用户信息
				if(mUser != null){
					TestApplication app = (TestApplication)mActivity.getApplication();
					app.setUser(mUser);
				}
				new AlertDialog.Builder(mActivity)
				.setTitle("任务报名")
				.setMessage("报名成功！是否开始测试？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Opening the task detail is left to the user's choice in this
								// dialog; choosing cancel just closes it.
								TaskUtil.gotoTaskDetail(mActivity,
										mUser, task);

							}
						}).setNegativeButton("取消", null)
				.create().show();
			} else {
				// Failure shows the server's message from signupMsg, which is empty if no message
				// was read.
				new AlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage(
						"报名失败: "
								+ signupMsg.toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
			// Forced, so the progress dialog is dismissed on both success and failure.
			closeProgress(true);
		}
	}
}
