/*
 * Fetches, in the background, the task cases the user's guild has drawn, then opens the feedback
 * screen with them. MyGuildFragment starts it from its two feedback entries with handled set to 0
 * or 1. onPreExecute shows the fragment's progress dialog, and doInBackground fills
 * fragment.mGuildTaskCaseList from the server reply. onPostExecute then passes that list and the
 * handled flag to GuildFeedbackActivity and closes the dialog. The fragment's list is shared state
 * that each run replaces.
 */
package com.tencent.zb.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.zb.activity.guild.GuildFeedbackActivity;
import com.tencent.zb.models.GuildTaskCase;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class GetDrawedTaskCases extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MyGuildFragment";
    final MyGuildFragment fragment;
    String msg = "";
    /**
     * Handled flag copied into the launched screen's extras; the fragment passes 0 from the
     * unhandled entry and 1 from the handled one.
     */
    int mHandled = 0;


    public GetDrawedTaskCases(MyGuildFragment _fragment, int handled) {
        super();
        fragment = _fragment;
        mHandled = handled;
    }

    protected Boolean doInBackground(Void... args) {
        boolean result = false;
        try {
            JSONObject content = new JSONObject();

            // The list is replaced before the request, so a failed request leaves it empty rather
            // than holding the previous run's cases.
            fragment.mGuildTaskCaseList = new ArrayList();
            content = GuildHttpRequest.getGuildDrawedTaskCasesFromRemote(fragment.mUser, fragment.mUser.getGuild().getId());

            // A reply without a result key throws here and is caught below, so the run returns
            // false.
            int jsonResult = content.getInt("result");
            Log.i(TAG, "getFeedbackFromRemote result: " + jsonResult);
            if (jsonResult == 0) {
                result = true;

                Log.d(TAG, "get guild drawed task cases result: " + jsonResult);
                JSONArray jsonTaskCaseList = content.getJSONArray("data");
                for (int i = 0, len = jsonTaskCaseList.length(); i < len; i++) {

                    JSONObject jsonObj = jsonTaskCaseList.getJSONObject(i);
                    GuildTaskCase gtc = new GuildTaskCase();
                    // Missing keys fall back to 0 or an empty string, so an incomplete entry still
                    // yields a case.
                    gtc.setCaseId(jsonObj.has("id") ? jsonObj.getInt("id") : 0);
                    gtc.setCaseName(jsonObj.has("name") ? jsonObj.getString("name") : "");
                    gtc.setTaskId(jsonObj.has("taskId") ? jsonObj.getInt("taskId") : 0);
                    gtc.setTaskName(jsonObj.has("taskName") ? jsonObj.getString("taskName") : "");
                    fragment.mGuildTaskCaseList.add(gtc);
                }
            } else {
                msg = content.getString("msg");
                result = false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "get guild drawed task cases result: " + ex.toString());
            result = false;
        }

        return result;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Log.d(TAG, "get guild drawed task cases success");
            Intent intent = new Intent(fragment.mActivity, GuildFeedbackActivity.class);
            Bundle b = new Bundle();
            b.putInt("handled", mHandled);
            intent.putExtra("guildTaskCases", fragment.mGuildTaskCaseList);
            intent.putExtras(b);
            fragment.startActivity(intent);
        } else {
            Log.d(TAG, "get guild drawed task cases failed");
        }
        // Passing true dismisses the dialog on both outcomes.
        fragment.closeProgress(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgress();
    }

}
