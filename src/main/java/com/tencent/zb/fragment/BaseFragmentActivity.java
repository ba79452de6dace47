/*
 * Base activity that keeps one lazily built progress dialog and can cancel a slow AsyncTask after
 * a timeout. onCreate stores the activity in mActivity, which showProgress reads, so subclasses
 * must call super.onCreate before showing progress. onDestroy dismisses any dialog still showing.
 * taskSetTimeout waits on its own thread, so the UI thread never blocks on the task.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressLint("NewApi")
public abstract class BaseFragmentActivity extends FragmentActivity {
	public Dialog mDialog;
	public BaseFragmentActivity mActivity;
	public String TAG = "BaseFragmentActivity";

	public void closeProgress() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		TypefaceUtil.translucentBar(mActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeProgress();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存状态
		// 不要写 super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the dialog on the first call and reuses it afterwards. It does not show the dialog
	 * while the activity is finishing.
	 */
	public void showProgress() {
		if (mDialog == null) {
			mDialog = new ProgressDialog.Builder(mActivity).create();
		}
		if (!mActivity.isFinishing()) {
			mDialog.show();
		}
	}

	/**
	 * The timeout counts from this call, not from when the task began, so call it right after
	 * execute(). For example, a 10000 ms limit cancels the task 10 s later if it has not finished
	 * by then.
	 */
	public void taskSetTimeout(final Activity activity,
			final AsyncTask<?, ?, ?> task, final int milTimeout) {
		new Thread() {
			public void run() {
				try {
					// Blocks only this worker thread. An interrupted, failed or already cancelled
					// task is just logged.
					task.get(milTimeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Log.d(TAG, "InterruptedException" + e.toString());
				} catch (ExecutionException e) {
					Log.d(TAG, "ExecutionException" + e.toString());
				} catch (CancellationException e) {
					Log.d(TAG, "CancellationException" + e.toString());
				} catch (TimeoutException e) {
					// The toast must be made on the UI thread, so the cancel is posted along with
					// it. A duration of 1 equals Toast.LENGTH_LONG, and cancel(true) may interrupt
					// the task's worker thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "网络超时,请检查网络设置后重试", 1)
									.show();
							try {
								task.cancel(true);
							} catch (Exception e) {
								Log.d(TAG, "cancle task error:" + e);
							}
						}
					});

				}
			}
		}.start();
	}
}
