/*
 * Asks the server to remove the stored user from the shown guild. The progress dialog is shown
 * first. A result of 0 shows a toast, broadcasts GuildListFragment.mAction and calls onBackPressed
 * to leave the screen. Any other result, or an exception, shows an alert with the server's message
 * when there is one.
 */
package com.tencent.zb.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

class SyncRetreatGuild extends AsyncTask<Void, Void, Boolean> {

    final GuildIntroFragment fragment;

    /**
     * Filled only on a nonzero result; it stays empty when an exception occurs.
     */
    private String responseMsg = "";

    SyncRetreatGuild(GuildIntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgress();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("GuildIntroFragment", "SyncRetreatGuild start");

        boolean ret = false;

        try {
            JSONObject result = GuildHttpRequest
                    .retreatGuildFromServer(fragment.mUser, fragment.mGuildId);
            int resultNo;
            // A missing "result" key throws and is treated as failure.
            resultNo = result.getInt("result");

            Log.d("GuildIntroFragment", "retreat guild result: " + resultNo);

            if (resultNo == 0) {
                Log.d("GuildIntroFragment", "retreat guild success");
                ret = true;
            } else {
                responseMsg = result.getString("msg");
            }
        } catch (Exception e) {
            // Unlike SyncGetGuildInfo, ret is not reset here; it is still false because success is
            // set only after a 0 result.
            Log.e("GuildIntroFragment", "retreat guild content is unknow", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            Log.d("GuildIntroFragment", "retreat guild failed");
            final String actionMsg = "退出公会失败！" + responseMsg;

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.mActivity);
            builder.setTitle("退出公会");
            builder.setMessage(actionMsg);

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            Toast.makeText(fragment.mActivity, "退出公会成功！", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            // An intent carrying only GuildListFragment's action constant, so receivers registered
            // for that action are told that membership changed.
            intent.setAction(GuildListFragment.mAction);
            //发送广播
            fragment.mActivity.sendBroadcast(intent);
            //返回
            fragment.mActivity.onBackPressed();
        }
        //关闭等待框
        fragment.closeProgress(true);
    }
}
