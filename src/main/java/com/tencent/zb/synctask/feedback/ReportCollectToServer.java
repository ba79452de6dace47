/*
 * Sends the user's collected problem report for the current case to the server in the background
 * and shows the outcome on the UI thread. The constructor reads the saved user and takes the task,
 * the case and the case's run times from it, so all of them are fixed at construction time.
 * onPreExecute and onPostExecute call the BaseActivity's showProgress and closeProgress around the
 * request. doInBackground reduces the reply to a single integer code and leaves any message for
 * the UI thread in mServerMsg. On success the activity's testEnd runs only once the user confirms
 * the dialog.
 */
package com.tencent.zb.synctask.feedback;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 采集问题单点击上报
 */
public class ReportCollectToServer extends AsyncTask<TestCase, Integer, Integer> {
    public static final String TAG = "ReportCollectToServer";

    public BaseActivity mActivity;
    public TestUser mUser;
    public TestTask mTestTask;
    public TestCase mTestCase;

    public long startTime;  //运行时间
    public long endTime;
    public String mServerMsg;
    public String mFeedback;
    public String mImageUrl; // 截图
    public String mAttachmentUrl; //附件
    public String mUploadedFileMd5;

    /**
     * The saved user must already hold a task and a case, as both are dereferenced here; feedback,
     * file names and md5 are stored as given.
     */
    public ReportCollectToServer(BaseActivity activity, String feedback, String imageName, String attachmentName, String md5) {
        this.mActivity = activity;
        this.mUser = UserUtil.getUser(mActivity);
        this.mTestTask = this.mUser.getTestTask();
        this.mTestCase = this.mUser.getTestCase();
        // Run times are copied now, so later changes to the case's times do not reach the report.
        this.startTime = this.mTestCase.getStartRunTime();
        this.endTime = this.mTestCase.getEndRunTime();
        this.mImageUrl = imageName;
        this.mAttachmentUrl = attachmentName;
        this.mUploadedFileMd5 = md5;
        this.mFeedback = feedback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        mActivity.showProgress();
    }

    /**
     * 该方法运行在后台线程中，因此，不能在该方法中更新UI，UI操作在onPostExecute
     */
    @Override
    public Integer doInBackground(TestCase... params) {
        try {
            // Feedback, file names and md5 go in unchanged, so a null value is put into the map as
            // null rather than as text.
            Map<String, String> mRequestData = new HashMap<String, String>();

            mRequestData.put("startTime", String.valueOf(startTime));
            mRequestData.put("endTime", String.valueOf(endTime));
            mRequestData.put("envInfo", DeviceUtil.getEnvInfo(mActivity));//手机终端信息
            mRequestData.put("imei", DeviceUtil.getIMEI(mActivity));
            mRequestData.put("mac", DeviceUtil.getMac(mActivity));
            mRequestData.put("mta", DeviceUtil.getMid(mActivity));
            mRequestData.put("version", mTestTask.getRealVersion());
            mRequestData.put("pkgDetail", mTestTask.getPackageDetail());
            mRequestData.put("appVersion", DeviceUtil.getVersionName(mActivity));
            mRequestData.put("feedback", mFeedback);
            mRequestData.put("imageUrl", mImageUrl);
            mRequestData.put("attachment", mAttachmentUrl);
            mRequestData.put("md5", mUploadedFileMd5);

            // The case sent is the one taken from the saved user in the constructor, not an
            // execute() argument.
            JSONObject mResult = CaseHttpRequest.reportCaseResult(mUser, mTestCase, mRequestData); //向服务器发送结果
            if (mResult == null) {
                mServerMsg = "服务器错误，请稍后再试！";                           //服务器端的错误提示信息
                // 4003 means no response and comes with a message. 4002 below means an exception,
                // and comes with the same message.
                return 4003;
            } else {
                Log.d(TAG, "report case result: " + mResult.toString());
            }

            // A reply without an integer "result" makes getInt throw, which the catch maps to
            // 4002. For example {"result":0} returns 0, {"result":7,"msg":"x"} returns 7 with
            // message x, and {"result":7} returns 7 with an empty message.
            int reportResult = (Integer) mResult.getInt("result");      //保存向服务器上报case结果的resultCode,用来返回给主线程

            // 返回结果为错误则，获取服务器返回的信息提示弹框
            if (reportResult != 0) {
                if (mResult.has("msg"))
                    mServerMsg = mResult.getString("msg");              //服务器发送来的错误提示信息
                else
                    mServerMsg = "";
                return reportResult;
            } else {
                return 0;
            }

        } catch (Exception e) {
            // Failures while gathering device info also end here, since building the whole request
            // sits inside the try.
            Log.d(TAG, "report to server error:" + e.toString());
            mServerMsg = "服务器错误，请稍后再试！";
            return 4002;
        }

    }

    /**
     * 异步任务完成后主线程中执行这个方法的内容
     * resultCode为错误代码(0为无错误)
     */
    @Override
    public void onPostExecute(Integer resultCode) {
        super.onPostExecute(resultCode);

        Log.i(TAG, "Task result: " + resultCode);

        //关闭进度条
        mActivity.closeProgress();

        //错误信息提示
        if (resultCode != 0) {
            // When the activity is finishing the error dialog is skipped, so the user sees no
            // message after the progress closes.
            if (!this.mActivity.isFinishing()) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage(mServerMsg)
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 按键事件，取消按键窗口
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        } else {
            // The toast appears even when the activity is finishing, unlike the dialog below.
            Toast.makeText(this.mActivity, "上报成功！", Toast.LENGTH_SHORT).show();//上报提示
            if (!this.mActivity.isFinishing()) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("上报成功！")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {//弹框提示
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 按键事件，取消按键窗口
                                        dialog.dismiss();

                                        // testEnd runs only from this button, so a report that
                                        // succeeds while the activity is finishing never calls it.
                                        mActivity.testEnd(); //测试结束
                                    }
                                }).create().show();
            }
        }
    }
}
