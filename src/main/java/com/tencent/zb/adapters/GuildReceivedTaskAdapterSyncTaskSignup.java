/*
 * Runs one signup request for a task off the main thread. It shows the owning adapter's progress
 * dialog before starting and closes it afterwards. On success it sends a broadcast, sets two
 * refresh flags in the adapter's stored preferences, marks the list item as signed up with one
 * more signed user, and updates the application's user. On failure it shows an alert with the
 * server's message.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.zb.TestApplication;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

class GuildReceivedTaskAdapterSyncTaskSignup extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GuildReceivedTaskAdapter";

    GuildReceivedTaskAdapterViewHolder viewHolder;
    int position;
    /**
     * Filled from the response's "msg"; it stays empty when the request throws before that point.
     */
    String signupMsg = "";
    TestTask task;
    final GuildReceivedTaskAdapter adapter;

    /**
     * The position must be the index of the task within adapter.mTasks, because onPostExecute
     * updates the item at that index.
     */
    public GuildReceivedTaskAdapterSyncTaskSignup(GuildReceivedTaskAdapter guilddrawedtaskadapter, TestTask task, int i, GuildReceivedTaskAdapterViewHolder viewHolder)
    {
        super();
        adapter = guilddrawedtaskadapter;
        this.task = task;
        this.viewHolder = viewHolder;
        position = i;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        adapter.showProgress();
    }
    @Override
    protected Boolean doInBackground(Void... arg0) {
        Log.d(TAG, "SyncTaskSignup start");
        try {
            // If the request returns null, the getInt call below throws and the catch returns
            // false, so the alert shows an empty message.
            JSONObject result = TaskHttpRequest.signupTaskFromRemote(adapter.mUser, task.getId());
            if(result != null) {
                Log.d(TAG, "signup result:" + result.toString());
            }
            int signupResult = result.getInt("result");
            signupMsg = result.getString("msg");
            Log.d(TAG, "SyncTaskSignup result:" + signupResult);
            // Only a "result" value of 0 counts as success; any other code goes to the alert.
            if(signupResult == 0) {
                Log.d(TAG, "SyncTaskSignup success!");
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "SyncTaskSignup response is unknow", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            Intent intent = new Intent("com.tencent.zb.redbroadcast.action");
            adapter.mActivity.sendBroadcast(intent);
            SharedPreferences.Editor edit = adapter.mShared.edit();
            edit.putBoolean("myTaskNeedFresh", true);
            edit.putBoolean("taskSearchNeedFresh", true);
            edit.apply();

            // Updates the item at the position captured when the row was bound, then redraws it so
            // the button shows as signed up.
            int signupNum = ((TestTask)adapter.mTasks.get(position)).getSignUserNum();
            ((TestTask)adapter.mTasks.get(position)).setSignupStatus(1);
            ((TestTask)adapter.mTasks.get(position)).setSignUserNum(signupNum + 1);
            adapter.notifyDataSetChanged();
            adapter.mUser.bindTask(task);
            if (adapter.mUser != null) {
                ((TestApplication)adapter.mActivity.getApplication()).setUser(adapter.mUser);
            }
            Toast.makeText(adapter.mActivity, "任务报名成功！", Toast.LENGTH_LONG).show();
       } else {
           new AlertDialog.Builder(adapter.mActivity).setTitle("提示").setMessage("报名失败: " + signupMsg.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        }
        // Passing true makes closeProgress always dismiss the dialog, on both success and failure.
        adapter.closeProgress(true);
    }
}
