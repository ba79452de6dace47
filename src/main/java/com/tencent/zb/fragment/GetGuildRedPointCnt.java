/*
 * Fetches the guild badge counts in the background and shows them on MyGuildFragment.
 * doInBackground writes five counters into fields of the fragment, and onPostExecute reads them
 * back. It uses them to set the text and visibility of four package-visible badges, then
 * broadcasts the total count. The fragment creates those badges in onDoCreateView before it starts
 * this task, and they must exist by the time onPostExecute runs.
 */
package com.tencent.zb.fragment;

import android.content.Intent;
import android.os.AsyncTask;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;

import org.json.JSONObject;

class GetGuildRedPointCnt extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MyGuildFragment";
    final MyGuildFragment fragment;
    String msg = "";
    public GetGuildRedPointCnt(MyGuildFragment _fragment) {
        super();
        fragment = _fragment;
    }

    protected Boolean doInBackground(Void... args) {
        boolean result = false;
        try {
            JSONObject content = new JSONObject();
            content = GuildHttpRequest.getGuildRedPointCnt(fragment.mUser);
            int jsonResult = content.getInt("result");
            Log.i(TAG, "GetGuildRedPointCnt result: " + jsonResult);
            if(jsonResult == 0) {
                result = true;
                Log.d(TAG, "get guild redpoint cnt result: " + jsonResult);
                // Checking both has and isNull turns an absent key and a JSON null into 0; getInt
                // alone would throw on a JSON null and make the whole run fail.
                int cnt = (content.has("count") && !content.isNull("count")) ? content.getInt("count") : 0;
                fragment.totalRedPointcnt = cnt;
                fragment.unProcessCnt = (content.has("unProcessCnt") && !content.isNull("unProcessCnt")) ? content.getInt("unProcessCnt") : 0;
                fragment.processedCnt = (content.has("processedCnt") && !content.isNull("processedCnt")) ? content.getInt("processedCnt") : 0;
                fragment.unDrawedCnt = (content.has("unDrawedCnt") && !content.isNull("unDrawedCnt")) ? content.getInt("unDrawedCnt") : 0;
                fragment.unAuditMemCnt = (content.has("unAuditMemCnt") && !content.isNull("unAuditMemCnt")) ? content.getInt("unAuditMemCnt") : 0;
        }else{
                // A non-zero result with no msg key throws here and is caught, so the run still
                // ends as false.
                msg = content.getString("msg");
                result = false;
            }
        }catch(Exception ex){
            Log.e(TAG, "get guild drawed task cases result: " + ex.toString());
            result = false;
        }

        return result;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Log.d(TAG, "get guild redporint cnt success");
            // Counts above 9 are capped in the label: 12 shows as "9+", and 7 shows as "7".
            String unDrawed = fragment.unDrawedCnt > 9 ? "9+" : String.valueOf(fragment.unDrawedCnt);
            String unAuditMem = fragment.unAuditMemCnt > 9 ? "9+" : String.valueOf(fragment.unAuditMemCnt);
            String unProcess = fragment.unProcessCnt > 9 ? "9+" : String.valueOf(fragment.unProcessCnt);
            String processed = fragment.processedCnt > 9 ? "9+" : String.valueOf(fragment.processedCnt);
            fragment.badgeUnreceiveTask.setText(unDrawed);
            fragment.badgeGuildJoinAudit.setText(unAuditMem);
            fragment.badgeFeedbackUnhandled.setText(unProcess);
            fragment.badgeFeedbackHandled.setText(processed);

            // Visibility follows the raw count, so a count of 0 sets the text "0" but hides the
            // badge.
            if(fragment.unDrawedCnt > 0)
                fragment.badgeUnreceiveTask.show();
            else
                fragment.badgeUnreceiveTask.hide();

            if(fragment.unAuditMemCnt > 0)
                fragment.badgeGuildJoinAudit.show();
            else
                fragment.badgeGuildJoinAudit.hide();

            if(fragment.unProcessCnt > 0)
                fragment.badgeFeedbackUnhandled.show();
            else
                fragment.badgeFeedbackUnhandled.hide();

            if(fragment.processedCnt > 0)
                fragment.badgeFeedbackHandled.show();
            else
                fragment.badgeFeedbackHandled.hide();

            // The total comes from the count key, not from the sum of the four badge counters, and
            // it is sent even when it is 0.
            Intent intent = new Intent();
            intent.setAction("com.tencent.zb.guildtotalredpoint");
            intent.putExtra("guildRedporintCnt", fragment.totalRedPointcnt);
            fragment.mActivity.sendBroadcast(intent);
        } else {
            // On failure the badges keep whatever they last showed, and nothing is broadcast.
            Log.d(TAG, "get guild redporint cnt failed");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
