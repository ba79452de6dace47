/*
 * Fetches a task's package download info from the server on a background thread, then on the UI
 * thread copies it into the task, resets the task's status and saves the task to the local
 * database. A progress dialog is shown before the work starts and dismissed at the end, whether
 * the fetch succeeded or not. The fetched package is kept in a field because doInBackground writes
 * it and onPostExecute reads it.
 */
package com.tencent.zb.synctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.tencent.zb.models.TaskPackage;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.db.TestDBManager;
import com.tencent.zb.utils.http.PackageHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

public class ResetTaskStatus extends AsyncTask<Void, Integer, Boolean> {

    private final static String TAG = "ResetTaskStatus";

    private Activity mActivity;
    private TestTask mTask;
    private TestUser mUser;
    private ProgressDialog mLoadingDialog;
    private TaskPackage mTaskPackage;

    public ResetTaskStatus(Activity activity, TestUser user, TestTask task) {
        this.mActivity = activity;
        this.mTask = task;
        this.mUser = user;
        // Each argument's toString is called here, so a null activity, user or task throws from
        // the constructor.
        Log.d(TAG, "mActivity:" + mActivity.toString());
        Log.d(TAG, "mTask:" + mTask.toString());
        Log.d(TAG, "mUser:" + mUser.toString());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    public void closeProgress(boolean forceClose) {
        if (mLoadingDialog != null) {
            // With forceClose false, a showing dialog is only hidden and stays available for
            // showProgress to reuse. Every call in this class passes true.
            if (forceClose || !mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            } else {
                mLoadingDialog.hide();
            }
        }
    }

    public void showProgress() {
        if (mLoadingDialog == null) {
            // The dialog is created once and reused on later calls.
            mLoadingDialog = (new ProgressDialog.Builder(mActivity)).create();
        }
        mLoadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Log.d(TAG, "SyncResetTaskStatus start");
        boolean result = false;
        // Any exception from the request leaves result false, so onPostExecute skips the update.
        try {
            if (!isCancelled()) {
                mTaskPackage = PackageHttpRequest.getTaskPackageDownloadInfo(mUser, mTask.getId());
                Log.d(TAG, "packageName info: " + mTaskPackage);
                result = true;
            }
        } catch (Exception ex) {
            Log.d(TAG, "SyncResetTaskStatus Exception:" + ex.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            if (result) {
                Log.d(TAG, "SyncResetTaskStatus post start!");
                // The package fields are copied before resetTaskStatus and updateTaskInfo, so the
                // saved task includes them.
                mTask.setPkgDownloadUrl(mTaskPackage.getPkgName());
                mTask.setPkgMd5(mTaskPackage.getPkgMd5());
                mTask.setPkgDownloadType(mTaskPackage.getPkgDownloadType());
                TaskUtil.resetTaskStatus(mActivity, mUser, mTask);
                TestDBManager manager = TestDBManager.getInstance();
                manager.updateTaskInfo(mActivity, mTask);
                Log.d(TAG, "task in db: " + manager.getTaskById(mActivity, mUser, mTask.getId()));
            } else {
                Log.d(TAG, "SyncResetTaskStatus post error!");
            }
            closeProgress(true);
        } catch (Exception ex) {
            Log.d(TAG, "SyncResetTaskStatus post error:" + ex.toString());
            closeProgress(true);
        }
    }
}
