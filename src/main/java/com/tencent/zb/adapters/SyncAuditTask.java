/*
 * Sends one audit decision to the server off the UI thread. onPreExecute shows the adapter's
 * progress dialog. doInBackground posts the member's uin, opinion code and text through
 * GuildHttpRequest, and returns true only when the reply's result field is 0. onPostExecute then
 * either marks the row's button as done and disables it, or shows the reply's msg in an alert.
 * Either way it closes the progress dialog.
 */
package com.tencent.zb.adapters;

import android.os.AsyncTask;

import com.tencent.zb.models.GuildMember;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;

import org.json.JSONObject;

class SyncAuditTask extends AsyncTask<Void, Void, Boolean>
{

    public SyncAuditTask(GuildUnAuditMemberAdapter guildunauditmemberadapter, GuildMember guildmember, int i, String s, AuditViewHolder auditviewholder)
    {
        auditMsg = "";
        opinionDesc = "";
        opinion = 0;
        adapter = guildunauditmemberadapter;
        member = guildmember;
        viewHolder = auditviewholder;
        opinion = i;
        opinionDesc = s;
    }

    protected Boolean doInBackground(Void avoid[])
    {
        Log.d("GuildUnAuditMemberAdapter", "SyncAudit start");
        Boolean boolean1;
        try
        {
            boolean flag = true;
            JSONObject jsonobject = GuildHttpRequest.auditMemberFromRemote(adapter.mUser, member.getUin(), opinion, opinionDesc);
            if(jsonobject != null)
            {
                Log.d("GuildUnAuditMemberAdapter", (new StringBuilder("signup result:")).append(jsonobject.toString()).toString());                
            }
            // Any exception here, including a null reply or a missing result or msg key, goes to
            // the catch and yields false, leaving auditMsg empty.
            int i = jsonobject.getInt("result");
            auditMsg = jsonobject.getString("msg");
            Log.d("GuildUnAuditMemberAdapter", (new StringBuilder("SyncAudit result:")).append(i).toString());
            if(i != 0)
                flag = false;
            else
                Log.d("GuildUnAuditMemberAdapter", "audit success.");
            boolean1 = Boolean.valueOf(flag);
        }
        catch(Exception exception)
        {
            Log.e("GuildUnAuditMemberAdapter", "SyncAudit response is unknow", exception);
            boolean1 = Boolean.valueOf(false);
        }
        return boolean1;
    }

    protected void onPostExecute(Boolean boolean1)
    {
        super.onPostExecute(boolean1);
        // The button is changed through the holder captured when the dialog opened, not found
        // again by position.
        if(boolean1.booleanValue())
        {
            viewHolder.auditBtn.setText("\u5DF2\u5BA1\u6838");
            viewHolder.auditBtn.setTextColor(adapter.mActivity.getResources().getColor(0x7f07001c));
            viewHolder.auditBtn.setBackgroundResource(0x7f02014b);
            viewHolder.auditBtn.setEnabled(false);
            Log.d("GuildUnAuditMemberAdapter", "SyncAudit success");
        } else
        {
            (new com.tencent.zb.widget.AlertDialog.Builder(adapter.mActivity)).setTitle("\u63D0\u793A").setMessage((new StringBuilder("\u5BA1\u6838\u5931\u8D25: ")).append(auditMsg.toString()).toString()).setPositiveButton("\u786E\u5B9A", new SyncAuditDismissListener(this)).create().show();
        }
        // Passing true dismisses the shared progress dialog instead of hiding it.
        adapter.closeProgress(true);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is up before the request
        // starts.
        adapter.showProgress();
    }
 
    final GuildUnAuditMemberAdapter adapter;
    AuditViewHolder viewHolder;
    GuildMember member;
    String auditMsg;
    String opinionDesc;
    int opinion;
}
