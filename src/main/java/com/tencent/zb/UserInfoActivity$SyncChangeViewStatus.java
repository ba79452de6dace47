/*
 * Switches the user-info screen between its read-only and editing layouts, then reloads the
 * profile from the server to fill both sets of fields. The constructor changes visibility and
 * button labels at once, on the creating thread. onPreExecute shows progress, and doInBackground
 * loads the owner's preferences and fetches the profile into owner.profile. onPostExecute copies
 * the profile into the edit and view widgets. On success it saves the profile to the "zb"
 * preferences; on failure it shows an error dialog; either way it then closes progress. Status 0
 * means view mode, and any other value means edit mode.
 */
package com.tencent.zb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.ProfileHttpRequest;
import com.tencent.zb.widget.AlertDialog$Builder;

import org.json.JSONArray;
import org.json.JSONObject;

class UserInfoActivity$SyncChangeViewStatus extends
        AsyncTask<Void, Void, Boolean> {

    /**
     * Activity whose widgets, profile and preferences this task reads and writes; all widget work
     * happens in the constructor, onPreExecute and onPostExecute, which run on the main thread.
     */
    final UserInfoActivity owner;
    /**
     * Target mode: 0 selects the view layouts and anything else selects the edit layouts;
     * onPostExecute uses it only to decide whether to refocus after a successful load.
     */
    private int status = 0;

    /**
     * Server message from the fetch response, appended to the error dialog text; it stays empty if
     * the request throws before the message is read.
     */
    private String updateMsg = "";

    public UserInfoActivity$SyncChangeViewStatus(UserInfoActivity activity,
            int status) {
        super();
        owner = activity;
        this.status = status;
        // The layout switch happens in the constructor, so it takes effect as soon as the task is
        // created, before any network result arrives.
        if (status == 0) {
            activity.mConfirm.setText("编辑");
            activity.mCancel.setText("返回");
            activity.mUserAddressViewLayout.setVisibility(View.VISIBLE);
            activity.mUserPhoneViewLayout.setVisibility(View.VISIBLE);
            activity.mUserRTXViewLayout.setVisibility(View.VISIBLE);
            activity.mUserRealNameViewLayout.setVisibility(View.VISIBLE);
            activity.mUserIdCardViewLayout.setVisibility(View.VISIBLE);
            activity.mUserAddressEditLayout.setVisibility(View.GONE);
            activity.mUserPhoneEditLayout.setVisibility(View.GONE);
            activity.mUserRTXEditLayout.setVisibility(View.GONE);
            activity.mUserRealNameEditLayout.setVisibility(View.GONE);
            activity.mUserIdCardEditLayout.setVisibility(View.GONE);
        } else {
            activity.mConfirm.setText("完成");
            activity.mCancel.setText("取消");
            activity.mUserAddressViewLayout.setVisibility(View.GONE);
            activity.mUserPhoneViewLayout.setVisibility(View.GONE);
            activity.mUserRTXViewLayout.setVisibility(View.GONE);
            activity.mUserRealNameViewLayout.setVisibility(View.GONE);
            activity.mUserIdCardViewLayout.setVisibility(View.GONE);
            activity.mUserAddressEditLayout.setVisibility(View.VISIBLE);
            activity.mUserPhoneEditLayout.setVisibility(View.VISIBLE);
            activity.mUserRTXEditLayout.setVisibility(View.VISIBLE);
            activity.mUserRealNameEditLayout.setVisibility(View.VISIBLE);
            activity.mUserIdCardEditLayout.setVisibility(View.VISIBLE);
            // In edit mode, focus goes to the RTX field for type 1 and to the real-name field
            // otherwise, with the cursor placed after the existing text.
            if (activity.mInternalExternalType == 1) {
                activity.mRTX.requestFocus();
                activity.mRTX.setSelection(activity.mRTX.getText().length());
            } else {
                activity.mRealName.requestFocus();
                activity.mRealName.setSelection(activity.mRealName.getText().length());
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        Log.d("UserInfoActivity", "SyncChangeViewStatus start");
        boolean result = false;
        try {
            // onPostExecute writes through mShared, so the preferences are loaded here before that
            // write.
            owner.mShared = owner.mActivity.getSharedPreferences("zb",
                    Context.MODE_PRIVATE);
            JSONObject ret = ProfileHttpRequest
                    .getProfileFromRemote(owner.mUser);
            // optInt returns 0 when "result" is missing, so a response without that key counts as
            // success.
            int resultInt = ret.optInt("result");
            updateMsg = ret.optString("msg", "");
            Log.d("UserInfoActivity", "getUserInfoFromRemote result: "
                    + resultInt);
            if (resultInt == 0) {
                JSONArray content = ret.getJSONArray("data");
                // An empty data array still counts as success: the profile keeps its current
                // values, and onPostExecute saves them again.
                if (content.length() > 0) {
                    JSONObject info = content.getJSONObject(0);
                    // All four reads come before any setter, so a missing key throws and leaves
                    // the profile untouched. The rtx read comes after the setters, so a missing
                    // rtx leaves the other four updated but still reports failure.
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
        Log.d("UserInfoActivity", "change view status, status will change to is:"
                + status);
        // Widgets are refreshed whether or not the fetch succeeded, so after a failure they show
        // what owner.profile already held; null fields become empty strings.
        owner.mPhone.setText(owner.profile.getPhoneNo() != null ? String
                .valueOf(owner.profile.getPhoneNo()) : "");
        owner.mAddress.setText(owner.profile.getAddress() != null ? owner.profile
                .getAddress() : "");
        owner.mRealName.setText(owner.profile.getRealName() != null ? owner.profile
                .getRealName() : "");
        owner.mIdCard.setText(owner.profile.getIdCard() != null ? owner.profile
                .getIdCard() : "");
        owner.mPhoneView.setText(owner.profile.getPhoneNo() != null ? String
                .valueOf(owner.profile.getPhoneNo()) : "");
        owner.mAddressView.setText(owner.profile.getAddress() != null ? owner.profile
                .getAddress() : "");
        owner.mRealNameView
                .setText(owner.profile.getRealName() != null ? owner.profile
                        .getRealName() : "");
        owner.mIdCardView.setText(owner.profile.getIdCard() != null ? owner.profile
                .getIdCard() : "");
        if (owner.mInternalExternalType == 1) {
            owner.mRTXView
                    .setText(owner.profile.getRtx() != null ? String
                            .valueOf(owner.profile.getRtx()) : "");
            owner.mRTX
                    .setText(owner.profile.getRtx() != null ? String
                            .valueOf(owner.profile.getRtx()) : "");
        }
        // Only a successful fetch is persisted, under the same keys SyncPostUserInfo writes;
        // commit writes synchronously on the main thread.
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
            // The setText calls above replaced the field text, so in edit mode the cursor is moved
            // to the end of the new text again.
            if (status == 1) {
                if (owner.mInternalExternalType == 1) {
                    owner.mRTX.requestFocus();
                    owner.mRTX.setSelection(owner.mRTX.getText().length());
                } else {
                    owner.mRealName.requestFocus();
                    owner.mRealName.setSelection(
                            owner.mRealName.getText().length());
                }
            }
        } else if (!owner.mActivity.isFinishing()) {
            new AlertDialog$Builder(owner.mActivity)
                    .setTitle("修改个人信息")
                    .setMessage("获取个人信息错误！" + updateMsg)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
        // Progress is closed on every path, matching the showProgress call in onPreExecute.
        owner.closeProgress(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.showProgress();
    }
}
