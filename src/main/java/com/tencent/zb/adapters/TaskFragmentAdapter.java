/*
 * Binds a list of test tasks to rows of a swipe-menu list and lets the user cancel a signup from a
 * row's first swipe-menu item. The task list comes from setTestTasks, and getView recycles row
 * views through a ViewHolder kept in each row's tag. Each row shows its labels, a remaining-time
 * text coloured by urgency, its progress, its integral and an icon. Cancelling opens a dialog for
 * a reason, then runs SyncCancelSignup. That task shows the shared progress dialog, calls the
 * server off the main thread, and on success removes the row and refreshes the list.
 */
package com.tencent.zb.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.SwipeMenu;
import com.handmark.pulltorefresh.library.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class TaskFragmentAdapter extends BaseAdapter implements SwipeMenuListView.OnMenuItemClickListener {
	private static final String TAG = "TaskFragmentAdapter";
	Context mContext;
	TestUser mUser;
	/**
	 * Raw list of TestTask items, supplied by setTestTasks. getCount treats null as empty, but
	 * getItem assumes it is set.
	 */
	List mTasks;
	private HashMap mPackageMap;
	private SharedPreferences mShared;
	/**
	 * Created lazily by showProgress and reused for later calls, so each adapter owns at most one
	 * loading dialog.
	 */
	private ProgressDialog mLoadingDialog;

	public TaskFragmentAdapter(Context context) {
		this.mContext = context;
	}

	public TaskFragmentAdapter(Context context, TestUser user) {
		this.mContext = context;
		this.mUser = user;
	}

	/**
	 * With finish true the dialog is dismissed outright. With finish false a showing dialog is
	 * only hidden so it can be shown again, and a dialog that is not showing is dismissed.
	 */
	public void closeProgress(boolean finish) {
		if (this.mLoadingDialog != null)
			if ((finish) || (!this.mLoadingDialog.isShowing()))
				this.mLoadingDialog.dismiss();
			else
				this.mLoadingDialog.hide();
	}

	public int getCount() {
		return this.mTasks != null ? this.mTasks.size() : 0;
	}

	public Object getItem(int location) {
		return this.mTasks.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public View getView(int position, View convertView, ViewGroup parent) {
		// timeDiff is an offset in seconds added to the device clock, so currtime is in epoch
		// seconds on the corrected clock, defaulting to the raw device time when no offset was
		// stored.
		this.mShared = this.mContext.getSharedPreferences("zb", 0);
		long timeDiff = this.mShared.getLong("timeDiff", 0L);
		long currtime = System.currentTimeMillis() / 1000L + timeDiff;
		Log.d("TaskFragmentAdapter", "Get timeDiff: " + timeDiff + ", Get currtime: " + currtime);
		// The formatted time is used only for the log line. It needs milliseconds, hence the
		// multiplication by 1000.
		String currtimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(currtime * 1000L));
		Log.d("TaskFragmentAdapter", "currtimeDateTime: " + currtimeStr);
		ViewHolder viewHolder = null;
		// A new row is inflated only when the list has none to recycle. Its child views are looked
		// up once and cached in the tag, so scrolling does not repeat findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = View.inflate(this.mContext, 2130903165, null);
			viewHolder.title = ((TextView) convertView.findViewById(2131231162));
			viewHolder.iconClock = ((ImageView) convertView.findViewById(2131231164));
			viewHolder.leftTime = ((TextView) convertView.findViewById(2131231458));
			viewHolder.progress = ((TextView) convertView.findViewById(2131231459));
			viewHolder.integral = ((TextView) convertView.findViewById(2131231457));
			viewHolder.labelDownload = ((TextView) convertView.findViewById(2131231460));
			viewHolder.labelInProgress = convertView.findViewById(2131231461);
			viewHolder.labelIsFinish = convertView.findViewById(2131231462);
			viewHolder.icon = ((ImageView) convertView.findViewById(2131231224));

			TypefaceUtil.setTypeFace(this.mContext, (ViewGroup) convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TestTask task = (TestTask) getItem(position);
		Log.d("TaskFragmentAdapter", "task info:" + task.toString());
		viewHolder.title.setText(task.getName());
		viewHolder.labelDownload.setText(2131099726);
		// The label is reset on every bind because recycled rows keep text and tag from the task
		// they showed before.
		viewHolder.labelDownload.setTag("");

		// Visibility 8 is View.GONE and 0 is View.VISIBLE. Expired tasks hide all three labels.
		// Sub-types 2 and 101 choose finished or in-progress by progress percentage. Every other
		// sub-type uses isFinish instead.
		if (TaskUtil.isTaskExpried(task)) {
			viewHolder.labelDownload.setVisibility(8);
			viewHolder.labelInProgress.setVisibility(8);
			viewHolder.labelIsFinish.setVisibility(8);
		} else if ((task.getSubType() == 2) || (task.getSubType() == 101)) {
			viewHolder.labelDownload.setVisibility(8);
			// getProgressDisplay is parsed as an integer here, so a non-numeric value throws
			// NumberFormatException out of getView.
			if (Integer.valueOf(task.getProgressDisplay()).intValue() >= 100) {
				viewHolder.labelInProgress.setVisibility(8);
				viewHolder.labelIsFinish.setVisibility(0);
			} else {
				viewHolder.labelInProgress.setVisibility(0);
				viewHolder.labelIsFinish.setVisibility(8);
			}
		} else {
			viewHolder.labelDownload.setVisibility(8);
			viewHolder.labelInProgress.setVisibility(8);
			viewHolder.labelIsFinish.setVisibility(8);

			Log.d("TaskFragmentAdapter", "task is finished:" + task.getName() + ", is finished:" + task.isFinish()
					+ ", case count: " + task.getCaseCnt() + ", report count: " + task.getReportCaseCount());
			if (task.isFinish()) {
				viewHolder.labelDownload.setVisibility(8);
				viewHolder.labelInProgress.setVisibility(8);
				viewHolder.labelIsFinish.setVisibility(0);
			} else {
				viewHolder.labelDownload.setVisibility(8);
				viewHolder.labelInProgress.setVisibility(0);
				viewHolder.labelIsFinish.setVisibility(8);
			}

		}

		viewHolder.leftTime.setText(task.getLeftTimeDisplay(timeDiff));

		// 518400 seconds is six days. For example, an end time 300000 seconds after currtime is
		// within range, so the text turns red if fewer reports than cases have been submitted. An
		// end time already past, or all cases reported, stays grey.
		if ((task.getEndTime() - currtime <= 518400L) && (task.getEndTime() > currtime) && (task.getReportCaseCount() < task.getCaseCnt())) {
			Log.d("TaskFragmentAdapter", "过期时间标红显示！");
			viewHolder.leftTime.setTextColor(-65536);
		} else {
			Log.d("TaskFragmentAdapter", "过期时间不标红显示！");
			viewHolder.leftTime.setTextColor(-7829368);
		}

		viewHolder.progress.setText(task.getProgressDisplay() + "%");
		viewHolder.integral.setText(String.valueOf(task.getIntegral()));
		// Long-term tasks replace the remaining-time text after the colour was chosen, so they can
		// still show in red.
		if (TaskUtil.isLongTerm(task)) {
			viewHolder.leftTime.setText("长期任务");
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(2130837670)
				.showImageForEmptyUri(2130837670)
				.showImageOnFail(2130837670)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// One placeholder drawable serves loading, empty URI and failure. Images are cached in
		// memory and on disk and decoded as RGB_565 to halve bitmap memory.
		ImageLoader.getInstance().displayImage(task.getTaskIcon(), viewHolder.icon, options);
		return convertView;
	}

	/**
	 * Only menu item 0 does anything, and the method always returns false. Any exception while
	 * building the dialogs is logged and swallowed.
	 */
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			try {
				final TestTask task = (TestTask) getItem(position);
				final TaskFragmentAdapter adapter = this;

				final LinearLayout layout = (LinearLayout) View.inflate(this.mContext, 2130903127, null);
				// Only sub-types 0, 1 and 2 offer the reason dialog. Any other sub-type gets a
				// message that the signup cannot be cancelled.
				if ((task.getSubType() == 0) || (task.getSubType() == 1) || (task.getSubType() == 2)) {
					new AlertDialog.Builder(this.mContext).setTitle("取消报名").setContentView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int idx) {
							dialog.dismiss();

							String cancelReason = ((EditText) layout.findViewById(2131231251)).getText().toString();
							// An empty reason shows a prompt and starts no request. The user has
							// to swipe again, since the reason dialog is already dismissed.
							if ((cancelReason == null) || ("".equals(cancelReason))) {
								dialog.dismiss();
								new AlertDialog.Builder(adapter.mContext).setTitle("提示").setMessage("请填写取消报名原因！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int i) {
										di.dismiss();
									}
								}).create().show();
							} else {
								// position and task are captured now, and onPostExecute later
								// removes the list entry at this same position.
								new SyncCancelSignup(adapter, task, position, mUser, cancelReason).execute(new Void[0]);
							}
						}
					}).setNegativeButton("取消", null).create().show();
				} else {
					new AlertDialog.Builder(this.mContext).setTitle("取消报名").setMessage("该任务不能取消报名！").setPositiveButton("确定", null).create().show();
				}

			} catch (Exception e) {
				Log.d("TaskFragmentAdapter", "cancel signup error: " + e.toString());
			}

		}

		return false;
	}

	public void setPackageMap(HashMap packageMap) {
		this.mPackageMap = packageMap;
	}

	public void setTestTasks(List adapterList) {
		this.mTasks = adapterList;
	}

	public void showProgress() {
		if (this.mLoadingDialog == null) {
			this.mLoadingDialog = new ProgressDialog.Builder(this.mContext).create();
		}
		this.mLoadingDialog.show();
	}

	final class ViewHolder {
		public ImageView icon;
		public ImageView iconClock;
		public TextView integral;
		public TextView labelDownload;
		public View labelInProgress;
		public View labelIsFinish;
		public TextView leftTime;
		public TextView progress;
		public TextView title;

		ViewHolder() {
		}
	}

	/**
	 * The call order is onPreExecute on the UI thread (shows the dialog), then doInBackground off
	 * it (the network call), then onPostExecute back on the UI thread (updates the list and closes
	 * the dialog).
	 */
	class SyncCancelSignup extends AsyncTask<Void, Void, Boolean> {
		final TaskFragmentAdapter adapter;
		String cancelReason = "";
		String signupMsg = "";
		TestTask task;
		int position = 0;
		TestUser mUser;


		public SyncCancelSignup(TaskFragmentAdapter adapter, TestTask task, int position, TestUser user, String cancelReason) {
			this.adapter = adapter;
			this.task = task;
			this.mUser = user;
			this.position = position;
			this.cancelReason = cancelReason;
		}
		protected Boolean doInBackground(Void[] params) {
			Log.d("TaskFragmentAdapter", "SyncCancelSignup start");
			Boolean result = Boolean.valueOf(true);
			try {
				JSONObject obj = TaskHttpRequest.signupCancelTaskFromRemote(mUser, task.getId(), cancelReason);
				if (obj != null) {
					Log.d("TaskFragmentAdapter", "cancel signup result:" + obj.toString());
				}
				// A null response reaches this line and throws. Like a malformed reply, it is
				// caught below and reported as failure with an empty message.
				int code = obj.getInt("result");
				this.signupMsg = obj.getString("msg");
				Log.d("TaskFragmentAdapter", "SyncCancelSignup result:" + code);
				// Only a result code of 0 counts as success. The server's msg is kept for the
				// failure dialog.
				result = code == 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
			} catch (Exception e) {
				Log.e("TaskFragmentAdapter", "SyncCancelSignup response is unknow", e);
				result = Boolean.valueOf(false);
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result.booleanValue()) {
				Log.d("TaskFragmentAdapter", "SyncSubmitFeedback success");
				this.adapter.mTasks.remove(this.position);
				this.adapter.notifyDataSetChanged();

				new AlertDialog.Builder(this.adapter.mContext).setTitle("提示").setMessage("提交取消报名申请成功，请耐心等待审核，审核状态可以在任务广场中查看!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
						di.dismiss();
					}
				}).create().show();
			} else {
				new AlertDialog.Builder(this.adapter.mContext).setTitle("提示").setMessage("取消报名失败: " + this.signupMsg.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
						di.dismiss();
					}
				}).create().show();
			}
			// Passing true dismisses the loading dialog rather than hiding it, whatever the
			// outcome.
			this.adapter.closeProgress(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this.adapter.showProgress();
		}
	}
}
