/*
 * Refetches the user's profile from the server into owner.profile and saves it to the owner's
 * preferences, without touching any widget. onPreExecute shows progress and doInBackground
 * performs the request and parsing. onPostExecute writes the "zb" keys on success and always
 * closes progress. It relies on owner.mShared and owner.profile having been set before it runs.
 */
package com.tencent.zb;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.ProfileHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

class UserInfoActivity$SyncUpdateUserInfoFromServer extends
        AsyncTask<Void, Void, Boolean> {

    final UserInfoActivity owner;

    UserInfoActivity$SyncUpdateUserInfoFromServer(UserInfoActivity activity) {
        super();
        owner = activity;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        Log.d("UserInfoActivity", "SyncUpdateUserInfoFromServer start");
        boolean result = false;
        try {
            JSONObject ret = ProfileHttpRequest
                    .getProfileFromRemote(owner.mUser);
            // Unlike the fetch in SyncChangeViewStatus, getInt throws when "result" is missing or
            // not numeric; the catch then counts that as failure.
            int resultInt = ret.getInt("result");
            Log.d("UserInfoActivity", "getUserInfoFromRemote result: "
                    + resultInt);
            if (resultInt == 0) {
                JSONArray content = ret.getJSONArray("data");
                // An empty data array is still success, and the current profile values are written
                // back unchanged.
                if (content.length() > 0) {
                    JSONObject info = content.getJSONObject(0);
                    String phoneNo = info.getString("phoneNo");
                    String address = info.getString("address");
                    String realName = info.getString("realName");
                    String idCard = info.getString("idCard");
                    owner.profile.setPhoneNo(phoneNo);
                    owner.profile.setAddress(address);
                    owner.profile.setRealName(realName);
                    owner.profile.setIdCard(idCard);
                    if (owner.mInternalExternalType == 1) {
                        String rtx = info.getString("rtx");
                        owner.profile.setRtx(rtx);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            Log.e("UserInfoActivity",
                    "getUserInfoFromRemote error: " + e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Failures are only logged in doInBackground; no dialog is shown and the preferences stay
        // as they were.
        if (result) {
            SharedPreferences.Editor editor = owner.mShared.edit();
            editor.putString("phoneNo", owner.profile.getPhoneNo());
            editor.putString("address", owner.profile.getAddress());
            editor.putString("realName", owner.profile.getRealName());
            editor.putString("idCard", owner.profile.getIdCard());
            if (owner.mInternalExternalType == 1) {
                editor.putString("rtx", owner.profile.getRtx());
            }
            editor.commit();
            Log.d("UserInfoActivity", "get user info success");
        }
        owner.closeProgress(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.showProgress();
    }
}
