/*
 * Loads one guild's details off the UI thread. onPreExecute shows the fragment's progress dialog.
 * doInBackground calls GuildHttpRequest.getGuildInfo with the fragment's user and guild id, and
 * copies each key of the "data" object into a new Guild stored on fragment.mGuild. onPostExecute,
 * back on the UI thread, either shows a failure alert with the server's message or writes the
 * guild's values into the fragment's views. It closes the progress dialog in both cases. The task
 * keeps a reference to the fragment and reads and writes its package-private fields directly.
 */
package com.tencent.zb.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.models.Guild;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

class SyncGetGuildInfo extends AsyncTask<Void, Void, Boolean> {
    /**
     * Holder of the views, user, guild id and image options this task reads, and of mGuild, which
     * it writes.
     */
    final GuildIntroFragment fragment;

    /**
     * Set only when the server answers with a nonzero result. It stays empty after an exception,
     * so the alert then shows just the fixed prefix.
     */
    private String responseMsg = "";

    SyncGetGuildInfo(GuildIntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgress();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("GuildIntroFragment", "SyncGetGuildInfo start");

        // Stays false unless the whole "data" object is parsed. Any exception on the way, such as
        // a missing "result" key or a field of the wrong type, ends in false.
        boolean ret = false;

        try {
            JSONObject result = GuildHttpRequest.getGuildInfo(fragment.mUser, fragment.mGuildId);
            int resultNo;
            // org.json getInt throws JSONException when the key is missing or not numeric; the
            // catch below turns that into a failed load.
            resultNo = result.getInt("result");

            Log.d("GuildIntroFragment", "get guild info result: " + resultNo);

            JSONObject responseData = null;
            // 0 is the only success code; any other value takes the server's "msg" for display.
            if (resultNo == 0) {
                Log.d("GuildIntroFragment", "get guild info success");
                // getJSONObject throws if "data" is missing or is not an object, which also ends
                // in the catch.
                responseData = result.getJSONObject("data");
                if (responseData != null) {
                    // A new Guild replaces the placeholder. It is assigned here on the background
                    // thread and read in onPostExecute after doInBackground returns.
                    fragment.mGuild = new Guild();
                    fragment.mGuild.setId(fragment.mGuildId);
                    // Every field below follows one guard: a key that is absent or JSON null
                    // becomes "" for strings and 0 for numbers. For example, {"name":null} gives
                    // "". A present value of the wrong type, such as "rank":"abc", makes getInt
                    // throw and fails the whole load.
                    fragment.mGuild.setName(responseData.has("name")
                            && !responseData.isNull("name") ? responseData.getString("name")
                            : "");
                    fragment.mGuild
                            .setDeclaration(responseData.has("declaration")
                                    && !responseData.isNull("declaration") ? responseData
                                    .getString("declaration") : "");
                    fragment.mGuild.setQqGroup(responseData.has("qqGroup")
                            && !responseData.isNull("qqGroup") ? responseData
                            .getString("qqGroup") : "");
                    fragment.mGuild.setBadge(responseData.has("badge")
                            && !responseData.isNull("badge") ? responseData
                            .getString("badge") : "");
                    fragment.mGuild.setPlatform(responseData.has("platform")
                            && !responseData.isNull("platform") ? responseData
                            .getInt("platform") : 0);
                    fragment.mGuild.setState(responseData.has("state")
                            && !responseData.isNull("state") ? responseData
                            .getInt("state") : 0);
                    fragment.mGuild.setCreateUin(responseData.has("createUin")
                            && !responseData.isNull("createUin") ? responseData
                            .getLong("createUin") : 0);
                    fragment.mGuild.setCreateNick(responseData.has("createNick")
                            && !responseData.isNull("createNick") ? responseData
                            .getString("createNick") : "");
                    // This key alone is snake_case on the wire; the setter name does not match it.
                    fragment.mGuild.setCreatedAt(responseData.has("created_at")
                            && !responseData.isNull("created_at") ? responseData
                            .getString("created_at") : "");
                    fragment.mGuild.setPresidentUin(responseData.has("presidentUin")
                            && !responseData.isNull("presidentUin") ? responseData
                            .getLong("presidentUin") : 0);
                    fragment.mGuild.setPresidentNick(responseData.has("presidentNick")
                            && !responseData.isNull("presidentNick") ? responseData
                            .getString("presidentNick") : "");
                    fragment.mGuild
                            .setVicePresident(responseData.has("vicePresident")
                                    && !responseData.isNull("vicePresident") ? responseData
                                    .getString("vicePresident") : "");

                    // Rank, experience and rankMaxExperience feed the "Lv" label and the
                    // "current/max" experience text shown later.
                    fragment.mGuild.setRank(responseData.has("rank")
                            && !responseData.isNull("rank") ? responseData.getInt("rank")
                            : 0);
                    fragment.mGuild.setExperience(responseData.has("experience")
                            && !responseData.isNull("experience") ? responseData
                            .getInt("experience") : 0);
                    fragment.mGuild.setUserNum(responseData.has("userNum")
                            && !responseData.isNull("userNum") ? responseData
                            .getInt("userNum") : 0);
                    fragment.mGuild.setUserNumLimit(responseData.has("userNumLimit")
                            && !responseData.isNull("userNumLimit") ? responseData
                            .getInt("userNumLimit") : 0);
                    fragment.mGuild.setCoverModelNum(responseData.has("coverModelNum")
                            && !responseData.isNull("coverModelNum") ? responseData
                            .getInt("coverModelNum") : 0);
                    fragment.mGuild.setFinishedTaskCnt(responseData.has("finishedTaskCnt")
                            && !responseData.isNull("finishedTaskCnt") ? responseData
                            .getInt("finishedTaskCnt") : 0);
                    fragment.mGuild.setDrawedTaskCnt(responseData.has("drawedTaskCnt")
                            && !responseData.isNull("drawedTaskCnt") ? responseData
                            .getInt("drawedTaskCnt") : 0);
                    fragment.mGuild.setValidFeedbackCnt(responseData.has("validFeedbackCnt")
                            && !responseData.isNull("validFeedbackCnt") ? responseData
                            .getInt("validFeedbackCnt") : 0);
                    fragment.mGuild.setFeedbackCnt(responseData.has("feedbackCnt")
                            && !responseData.isNull("feedbackCnt") ? responseData
                            .getInt("feedbackCnt") : 0);
                    fragment.mGuild.setActiveDegree(responseData.has("activeDegree")
                            && !responseData.isNull("activeDegree") ? responseData
                            .getInt("activeDegree") : 0);
                    fragment.mGuild.setRankScore(responseData.has("rankScore")
                            && !responseData.isNull("rankScore") ? responseData
                            .getInt("rankScore") : 0);
                    fragment.mGuild.setUpperGuildName(responseData.has("upperGuildName")
                            && !responseData.isNull("upperGuildName") ? responseData
                            .getString("upperGuildName") : "");
                    fragment.mGuild.setUpperGuildDiffExperience(responseData
                            .has("upperGuildDiffExperience")
                            && !responseData.isNull("upperGuildDiffExperience") ? responseData
                            .getInt("upperGuildDiffExperience") : 0);
                    fragment.mGuild.setRankMaxExperience(responseData
                            .has("rankMaxExperience")
                            && !responseData.isNull("rankMaxExperience") ? responseData
                            .getInt("rankMaxExperience") : 0);
                    // Reached only after every field was copied without an exception.
                    Log.d("GuildIntroFragment", "guild info: " + fragment.mGuild.toString());
                    ret = true;
                }
            } else {
                // getString throws if "msg" is missing; the catch then leaves responseMsg empty,
                // and ret is already false.
                responseMsg = result.getString("msg");
            }
        } catch (Exception e) {
            // Network, null and JSON errors all end here, and the UI shows the generic failure
            // alert.
            Log.e("GuildIntroFragment", "get guild info content is unknow", e);
            ret = false;
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            Log.d("GuildIntroFragment", "get guild info failed");
            // The fixed failure text plus the server message. For example, msg "no such guild" is
            // appended right after the prefix.
            final String actionMsg = "查询公会信息失败！" + responseMsg;

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.mActivity);
            builder.setTitle("查询公会信息");
            builder.setMessage(actionMsg);

            // The only button just dismisses the alert; the fragment stays on screen with its
            // empty views.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            //显示公会信息
            if (fragment.mGuild != null) {
                fragment.mGuildName.setText(fragment.mGuild.getName());
                fragment.mDeclaration.setText(fragment.mGuild.getDeclaration());
                fragment.mQQGroup.setText(fragment.mGuild.getQqGroup());
                // Numeric fields are shown with String.valueOf, so absent values appear as "0".
                fragment.mPresidentUin.setText(String.valueOf(fragment.mGuild.getPresidentUin()));
                fragment.mPlatform.setText(String.valueOf(fragment.mGuild.getPlatform()));
                // Shown as "experience/rankMaxExperience", e.g. 120 and 500 give "120/500".
                fragment.mExperience.setText(String.valueOf(fragment.mGuild.getExperience()) + "/"
                        + String.valueOf(fragment.mGuild.getRankMaxExperience()));
                fragment.mRank.setText("Lv" + String.valueOf(fragment.mGuild.getRank()));
                // A rankScore of 10 or more shows the fixed "outside top 10" text; below 10 it
                // shows the place. For example, 3 gives "第3名", and an absent value (0) gives
                // "第0名".
                if (fragment.mGuild.getRankScore() >= 10) {
                    fragment.mRankScore.setText(String.valueOf("10名以外"));
                } else {
                    fragment.mRankScore.setText("第" + String.valueOf(fragment.mGuild.getRankScore())
                            + "名");
                }
                // ImageLoader's shared instance loads the badge URL into the view. The fragment's
                // options supply the default badge while loading, on failure or for an empty URI.
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(fragment.mGuild.getBadge(), fragment.mBadgeImg,
                        fragment.options);
                // Members are shown as "count/limit", e.g. 18 and 30 give "18/30".
                fragment.mUserNum.setText(String.valueOf(fragment.mGuild.getUserNum()) + "/"
                        + String.valueOf(fragment.mGuild.getUserNumLimit()));
                fragment.mCoverModelNum.setText(String.valueOf(fragment.mGuild.getCoverModelNum()));
                fragment.mActivityDegree.setText(String.valueOf(fragment.mGuild.getActiveDegree()));
                fragment.mDrawedTaskCnt.setText(String.valueOf(fragment.mGuild.getDrawedTaskCnt()));
                fragment.mFinishedTaskCnt
                        .setText(String.valueOf(fragment.mGuild.getFinishedTaskCnt()));
                fragment.mFeedbackCnt.setText(String.valueOf(fragment.mGuild.getFeedbackCnt()));
                fragment.mValidFeedbackCnt.setText(String.valueOf(fragment.mGuild
                        .getValidFeedbackCnt()));
            }
        }
        //关闭等待框
        fragment.closeProgress(true);
    }
}
