/*
 * Binds a chosen test task to the user, fetches its cases from the server when needed, and then
 * opens the screen that fits the task. It follows the usual AsyncTask order. onPreExecute shows a
 * loading dialog on the UI thread, and doInBackground binds the task, saves the user and may
 * download cases into the shared cases list. onPostExecute then picks the next activity from the
 * task's type and case count and closes the dialog. The cases list and the case count are written
 * on the background thread and read afterwards on the UI thread, which AsyncTask orders for values
 * set before onPostExecute.
 */
package com.tencent.zb.synctask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定任务并跳转到对应的测试页面
 */
public class GotoTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "GotoTask";

    public Activity mActivity = null;
    public ProgressDialog mLoadingDialog = null;
    public TestUser mUser;
    public TestTask mTask;
    public List<TestCase> cases = new ArrayList<TestCase>();//下载的case列表
    public TaskPassInfo taskPassInfo = new TaskPassInfo();//下载后填充的信息

    /**
     * All three arguments must be non-null, since each is dereferenced for logging here.
     */
    public GotoTask(Activity context, TestUser user, TestTask task) {
        this.mActivity = context;
        this.mUser = user;
        this.mTask = task;
        Log.d(TAG, "mActivity:" + mActivity.toString());
        Log.d(TAG, "mTask:" + mTask.toString());
        Log.d(TAG, "mUser:" + mUser.toString());
    }

    public void closeProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    /**
     * Show progressbar
     */
    public void showProgress() {

        // The dialog is built once and kept in mLoadingDialog, so closeProgress later dismisses
        // this same instance.
        if (this.mLoadingDialog == null) {
            this.mLoadingDialog = new ProgressDialog.Builder(mActivity)
                    .create();
        }

        // Skipping show while the activity is finishing avoids attaching a dialog to a window that
        // is going away; the dialog object is still created.
        if (!this.mActivity.isFinishing())
            this.mLoadingDialog.show();
    }

    /**
     * 该方法运行在后台线程中，因此，不能在该方法中更新UI，UI操作在onPostExecute
     */
    @Override
    public Boolean doInBackground(Void... params) {
        Log.d(TAG, "GotoTask start");

        try {
            // The task is bound and the user saved before any network call, so the binding is kept
            // even when the case fetch below fails.
            mUser.bindTask(mTask);
            UserUtil.setUser(mActivity, mUser);
            // Only counts of 0 or 1 trigger a fetch; a task already counting 5 cases skips it,
            // leaves cases empty and ends on the case list screen.
            if (mTask.getCaseCnt() <= 1)    //case数不超过1时从服务器拉取case
            {
                CaseHttpRequest.getCaseFromRemote(mUser, cases, taskPassInfo, 0);   //从服务器获取这个task包含的所有case
                // The count is replaced by what the server returned; for example a stored count of
                // 1 with 3 cases fetched becomes 3 and leads to the list screen.
                mTask.setCaseCnt(cases.size());
                UserUtil.setUser(mActivity, mUser);
            }

            // Cancellation is checked only after the fetch, so it does not stop a request already
            // under way.
            if (isCancelled())
                return false;

            return true;

        } catch (Exception e) {
            // Any failure in the try, including one from bindTask or setUser, lands here and
            // yields false, which onPostExecute turns into the retry toast.
            Log.d(TAG, "get cases from server error:" + e.toString());
            return false;
        }
    }


    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {//获取Cases列表
            Log.d(TAG, "get case from server success");
            // The web branch is tested first, so a task with sub type 2 or 101 or execute type 2
            // opens the web page even when its case count is 0.
            if (mTask.getSubType() == 2 || mTask.getSubType() == 101 || mTask.getExecuteType() == 2)   //网页测试，打开一个子网页
            {
                Intent intent = new Intent(mActivity, SafeWebActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                bundle.putString("title", mTask.getName());
                bundle.putString("url", mTask.getWebPageUrl());
                bundle.putInt("taskId", mTask.getId());

                intent.putExtras(bundle);

                mActivity.startActivity(intent);
            } else if (mTask.getCaseCnt() == 0) {
                Toast.makeText(mActivity, "该任务为空，无法执行！", Toast.LENGTH_LONG).show();
            } else if (mTask.getCaseCnt() == 1) {   //该测试任务只有1个case
                Log.d(TAG, "case count is one");
                // A count of exactly 1 here can only come from the fetch above, which set it to
                // cases.size(), so cases holds exactly that one case.
                mUser.bindCase(cases.get(0));           //绑定服务器下来的唯一的case
                Log.d(TAG, "get case from server:" + cases.get(0).toString());
                // Saved again so the stored user carries the bound case before the next screen
                // starts.
                UserUtil.setUser(mActivity, mUser);

                //将数据序列化，然后跳到测试步骤界面
                Intent intent = new Intent(mActivity,
                        TestCaseFragmentActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);

                intent.putExtras(bundle);

                mActivity.startActivity(intent);
            } else if (mTask.getCaseCnt() > 1) {  //如果task有多个case，需要列表展示,跳到测试case列表界面
                Log.d(TAG, "case count is not one");
                // The list screen receives only the user and the refresh flag, not the cases list
                // kept by this task.
                Intent intent = new Intent(mActivity,
                        TaskCasesListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                bundle.putBoolean("refresh", true);//需要列表页面刷新

                intent.putExtras(bundle);

                mActivity.startActivity(intent);
            }
        } else {
            Log.d(TAG, "get case from server failed");
            Toast.makeText(mActivity, "获取任务用例失败，请稍后重试！", Toast.LENGTH_LONG).show();
        }
        // Runs on failure too; a failed fetch logs and shows the user a message.
        closeProgress();
    }
}
