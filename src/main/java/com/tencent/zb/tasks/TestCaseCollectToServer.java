/*
 * Sends a test-case report to the server and shows the outcome. Form fields are built from the
 * case's run times, device identifiers, task version and package detail, and the feedback text.
 * These are passed with the images, attachment, compression flag and post type to
 * CaseHttpRequest.reportCaseResult. The reply is turned into a result code, and mServerMsg is set
 * on failure. onPostExecute then shows either a success dialog, whose confirmation ends the test
 * and clears the result area, or a failure dialog showing mServerMsg.
 */
package com.tencent.zb.tasks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TestCaseCollectToServer extends
        AsyncTask<TestCase, Integer, Integer> {
    private static final String TAG = "TestCaseCollectToServer";
    private TestTask mTestTask;
    private TestCase mTestCase;
    private TestUser mUser;
    BaseActivity mActivity;
    HashMap mImages;
    /**
     * Copied from the test case in the constructor, so later changes to the case's run times are
     * not sent.
     */
    private long startTime;
    private long endTime;
    private String mLogFile;
    private String mUploadAttachment;
    private int mImgCompress;
    private int mPostType;
    private String mFeedback;
    /**
     * Set only in doInBackground on failure, and shown by the failure dialog in onPostExecute.
     */
    private String mServerMsg;

    public TestCaseCollectToServer(BaseActivity activity, String feedback,
            HashMap images, String uploadAttachment, int imgCompress,
            int postType) {
        mActivity = activity;
        Log.d(TAG, "get user from share");
        // Loads the same stored user that TestCaseCollect reads.
        mUser = (TestUser) new SharedPreferencesUtils(mActivity, "zb")
                .getObject("mUser", null);
        mTestTask = mUser.getTestTask();
        mTestCase = mUser.getTestCase();

        mImages = images;
        startTime = mTestCase.getStartRunTime();
        endTime = mTestCase.getEndRunTime();
        mUploadAttachment = uploadAttachment;
        mFeedback = feedback;
        mImgCompress = imgCompress;
        mPostType = postType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mActivity.showProgress();
    }

    @Override
    protected Integer doInBackground(TestCase... testCases) {
        Integer result = 0;

        try {
            // Post data
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Each field is sent as a name/value pair. The run times are sent as decimal strings.
            params.add(new BasicNameValuePair("startTime", String
                    .valueOf(startTime)));
            params.add(new BasicNameValuePair("endTime", String
                    .valueOf(endTime)));

            params.add(new BasicNameValuePair("envInfo", DeviceUtil
                    .getEnvInfo(mActivity)));
            params.add(new BasicNameValuePair("imei", DeviceUtil
                    .getIMEI(mActivity)));
            params.add(new BasicNameValuePair("mac", DeviceUtil
                    .getMac(mActivity)));
            params.add(new BasicNameValuePair("mta", DeviceUtil
                    .getMid(mActivity)));
            params.add(new BasicNameValuePair("version", mTestTask
                    .getRealVersion()));
            params.add(new BasicNameValuePair("pkgDetail", mTestTask
                    .getPackageDetail()));
            params.add(new BasicNameValuePair("appVersion", DeviceUtil
                    .getVersionName(mActivity)));
            params.add(new BasicNameValuePair("feedback", mFeedback));

            Log.d(TAG, "postType:" + mPostType);
            // Performs the network request off the UI thread and returns the parsed JSON reply, or
            // null.
            JSONObject jsonObject = CaseHttpRequest.reportCaseResult(mActivity,
                    mUser, mTestCase, params, mLogFile, mImages,
                    mUploadAttachment, mPostType, mImgCompress);

            // A null reply becomes -1006 with a generic server-error message.
            if (jsonObject == null) {
                mServerMsg = "服务器错误，请稍后再试！";
                // The null-response message is set here. An exception (-1005) sets the same
                // message in the catch block.
                return -1006;
            } else {
                Log.d(TAG, "report case result: " + jsonObject.toString());
                // A "result" of 0 means success. Any other value is returned as-is, with the
                // server's "msg", or an empty string when the reply has none.
                result = jsonObject.getInt("result");
                if (result != 0) {
                    mServerMsg = jsonObject.has("msg") ? jsonObject
                            .getString("msg") : "";
                }
            }
        } catch (Exception e) {
            // Any exception, including a reply without a "result" key (getInt throws), becomes
            // -1005.
            result = -1005;
            mServerMsg = "服务器错误，请稍后再试！";
            Log.d(TAG, "report to server error:" + e.toString());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        Log.i(TAG, "Task result: " + result);
        mActivity.closeProgress(false);

        // Only 0 counts as success. Server codes, -1005 and -1006 all go to the default branch.
        switch (result) {
        case 0: // 成功
            // The toast is shown even when the activity is finishing. The dialog is shown only
            // when it is not.
            Toast.makeText(mActivity, "上报成功！", Toast.LENGTH_SHORT).show();
            if (!mActivity.isFinishing()) {
                Dialog dialog = new AlertDialog.Builder(mActivity).setTitle(
                        "提示").setMessage("上报成功！").setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog1,
                                    int which) {
                                dialog1.dismiss();

                                // This is the map object passed in by the caller, so clearing it
                                // also empties the caller's image map.
                                mActivity.testEnd();
                                if (mImages != null) {
                                    mImages.clear();
                                }
                                // clear ui data
                                ViewGroup resultArea = (ViewGroup) mActivity
                                        .getWindow().getDecorView()
                                        .findViewById(R.id.case_result_area);
                                // The loop stops one short of the child count, so the last child
                                // is kept. With 4 children, indexes 0 to 2 are emptied. Each child
                                // is cast to ViewGroup.
                                for (int j = 0, size = resultArea
                                        .getChildCount() - 1; j < size; j++) {
                                    ((ViewGroup) resultArea.getChildAt(j))
                                            .removeAllViews();
                                }
                            }
                        }).create();
                dialog.show();
            }
            break;

        default: // 失败
            // mServerMsg may be an empty string when the server gave a nonzero result without
            // "msg".
            if (!mActivity.isFinishing()) {
                Dialog dialog = new AlertDialog.Builder(mActivity).setTitle(
                        "提示").setMessage(mServerMsg).setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            break;
        }
    }
}
