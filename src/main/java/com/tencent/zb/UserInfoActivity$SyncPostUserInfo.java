/*
 * Handles the confirm button. In edit mode it submits the edited profile to the server; otherwise
 * it only triggers the switch into edit mode. onPreExecute copies the button label and every edit
 * field on the main thread, so doInBackground never reads views. doInBackground trims that copy
 * into owner.profile and posts it. On success, onPostExecute shows a confirmation, refreshes the
 * widgets, saves to preferences and starts SyncChangeViewStatus with status 0. When the label is
 * not the edit-mode one, it starts that task with status 1 instead. On failure it shows an error
 * dialog.
 */
package com.tencent.zb;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.ProfileHttpRequest;
import com.tencent.zb.widget.AlertDialog$Builder;

import org.json.JSONObject;

class UserInfoActivity$SyncPostUserInfo extends AsyncTask<Void, Void, Boolean> {

    /**
     * Server message, or a fixed fallback text, appended to the failure dialog; optString yields
     * an empty string when "msg" is absent.
     */
    private String updateUserInfoMsg;
    /**
     * Label taken in onPreExecute and compared with the edit-mode label to choose between
     * submitting and entering edit mode.
     */
    private CharSequence confirmText;
    /**
     * These field values are copied as Strings on the main thread, so the background thread only
     * works on plain text.
     */
    private String phoneNoText;
    private String addressText;
    private String realNameText;
    private String idCardText;
    private String rtxText;

    final UserInfoActivity owner;

    /**
     * Dismiss-only listener for the failure dialog, behaving like the anonymous listener on the
     * success dialog.
     */
    class FailureDialogListener implements DialogInterface.OnClickListener {
        FailureDialogListener() {
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    UserInfoActivity$SyncPostUserInfo(UserInfoActivity activity) {
        super();
        updateUserInfoMsg = "";
        owner = activity;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        Log.d("UserInfoActivity", "SyncPostUserInfo start");
        boolean result = false;
        try {
            Log.d("UserInfoActivity", "confirm text is:"
                    + confirmText);
            // Only submit while in edit mode; otherwise just switch to editing
            if ("完成".equals(confirmText)) {
                // Whitespace is trimmed. Empty fields are only logged, not rejected, so empty
                // values are still posted.
                String phoneNoStr = phoneNoText.trim();
                String addressStr = addressText.trim();
                String realNameStr = realNameText
                        .trim();
                String idCardStr = idCardText.trim();
                Log.d("UserInfoActivity", "phone no is empty:" + phoneNoStr.isEmpty());
                Log.d("UserInfoActivity", "address is empty:" + addressStr.isEmpty());
                Log.d("UserInfoActivity", "realName is empty:" + realNameStr.isEmpty());
                Log.d("UserInfoActivity", "idCard is empty:" + idCardStr.isEmpty());
                // The nickname comes from the "nick" preference rather than an edit field.
                owner.profile.setNickName(owner.mShared.getString("nick", ""));
                owner.profile.setPhoneNo(phoneNoStr);
                owner.profile.setAddress(addressStr);
                owner.profile.setRealName(realNameStr);
                owner.profile.setIdCard(idCardStr);
                // The RTX text is always captured but is copied into the profile only for type 1.
                if (owner.mInternalExternalType == 1) {
                    String rtxStr = rtxText.trim();
                    owner.profile.setRtx(rtxStr);
                }
                JSONObject ret = ProfileHttpRequest.addProfileFromRemote(
                        owner.mUser, owner.profile);
                // optInt defaults to 0, so a response lacking "result" is treated as success.
                int resultInt = ret.optInt("result");
                updateUserInfoMsg = ret.optString("msg");
                Log.d("UserInfoActivity", "postUserInfoFromRemote result: "
                        + resultInt);
                if (resultInt == 0) {
                    Log.d("UserInfoActivity",
                            "postUserInfoFromRemote success");
                    result = true;
                }
            } else {
                // Not in edit mode: nothing is sent, and success is reported so that onPostExecute
                // starts the switch into edit mode.
                result = true;
            }
            return Boolean.valueOf(result);
        } catch (Exception e) {
            Log.e("UserInfoActivity", "postUserInfoFromRemote content is unknow", e);
            updateUserInfoMsg = "修复个人信息失败！";
        }
        return Boolean.valueOf(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result.booleanValue()) {
            Log.d("UserInfoActivity", "confirm text is:"
                    + owner.mConfirm.getText());
            // Reads the live label rather than confirmText; the two differ only if the label
            // changed while the task ran.
            if ("完成".equals(owner.mConfirm.getText())) {
                if (!owner.isFinishing()) new AlertDialog$Builder(owner.mActivity)
                        .setTitle("修改个人信息")
                        .setMessage("修改个人信息成功！")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                owner.mPhone.setText(String.valueOf(owner.profile.getPhoneNo()));
                owner.mAddress.setText(owner.profile.getAddress());
                owner.mRealName.setText(String.valueOf(owner.profile.getRealName()));
                owner.mIdCard.setText(String.valueOf(owner.profile.getIdCard()));
                owner.mPhoneView.setText(String.valueOf(owner.profile.getPhoneNo()));
                owner.mAddressView.setText(owner.profile.getAddress());
                owner.mRealNameView.setText(String.valueOf(owner.profile.getRealName()));
                owner.mIdCardView.setText(String.valueOf(owner.profile.getIdCard()));
                if (owner.mInternalExternalType == 1) {
                    owner.mRTXView.setText(String.valueOf(owner.profile.getRtx()));
                    owner.mRTX.setText(String.valueOf(owner.profile.getRtx()));
                }
                // Saves the posted values under the same keys SyncChangeViewStatus uses.
                SharedPreferences.Editor editor = owner.mShared.edit();
                editor.putString("phoneNo", owner.profile.getPhoneNo());
                editor.putString("address", owner.profile.getAddress());
                editor.putString("realName", owner.profile.getRealName());
                editor.putString("idCard", owner.profile.getIdCard());
                if (owner.mInternalExternalType == 1) {
                    editor.putString("rtx", owner.profile.getRtx());
                }
                editor.commit();
                Log.d("UserInfoActivity", "post user info success");
                // Status 0 returns the screen to view mode and then reloads the profile from the
                // server, so the display is refreshed after the write.
                UserInfoActivity$SyncChangeViewStatus view_status =
                	new UserInfoActivity$SyncChangeViewStatus(owner, 0);
                view_status.execute(new Void[0]);
                owner.taskSetTimeout(owner.mActivity, view_status, 60000);
            } else {
                // Status 1 opens the edit layouts and loads the current server values into the
                // fields.
                UserInfoActivity$SyncChangeViewStatus view_status =
                		new UserInfoActivity$SyncChangeViewStatus(owner, 1);
                view_status.execute(new Void[0]);
                owner.taskSetTimeout(owner.mActivity, view_status,
                        60000);
            }
        } else {
            if (!owner.isFinishing()) new AlertDialog$Builder(owner.mActivity).setTitle("修改个人信息")
                    .setMessage("修改个人信息失败！" + updateUserInfoMsg).setPositiveButton("确定",
                            new FailureDialogListener())
                    .create().show();
        }
        // AsyncTask.execute runs the follow-up task's onPreExecute, and so its showProgress,
        // synchronously above, so this close comes after that call.
        owner.closeProgress(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so these reads see the widgets as the
        // user left them.
        confirmText = owner.mConfirm.getText();
        phoneNoText = owner.mPhone.getText().toString();
        addressText = owner.mAddress.getText().toString();
        realNameText = owner.mRealName.getText().toString();
        idCardText = owner.mIdCard.getText().toString();
        rtxText = owner.mRTX.getText().toString();
        owner.showProgress();
    }
}
