/*
 * Uploads the result and feedback of the current test case to the server in the background and
 * reports the outcome on the UI thread. The constructor takes the task, the case and its run times
 * from the saved user. From the caller it takes the result, reason, clear flag, log, image and
 * attachment addresses and the two log handling times. doInBackground turns the reply into one
 * integer code and leaves any text for the dialog in mServerMsg. onPostExecute closes the
 * BaseActivity's progress and shows an error or success dialog; on success it also posts a
 * RefreshFeedbackListEvent on the default EventBus and calls testEnd only when the user confirms.
 */
package com.tencent.zb.synctask.feedback;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.event.RefreshFeedbackListEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 反馈结果上报类
 */
public class ReportResultToServer extends AsyncTask<TestCase, Integer, Integer> {
    public static final String TAG = "ReportResultToServer";

    public BaseActivity mActivity;
    public TestUser mUser;
    public TestTask mTestTask;
    public TestCase mTestCase;

    public String mServerMsg;
    public long startTime;  //运行时间
    public long endTime;

    public String mFeedBack;
    public String mReason;
    public int mResult;
    public long mSHandleLog;
    public long mEHandleLog;
    public int mIsClear;
    public String mLogUrl;
    public String mImageUrl;
    public String mAttachmentUrl;

    /**
     * The saved user must hold a task and a case, since both are dereferenced; the other arguments
     * are stored as given, and the run times are copied now from the case.
     */
    public ReportResultToServer(BaseActivity activity, String feedback, String reason, int result,
                                int isClear, String logUrl, String imageUrl, String attachUrl, long sHanelog, long eHandlelog) {
        this.mActivity = activity;
        this.mUser = UserUtil.getUser(mActivity);
        this.mTestTask = this.mUser.getTestTask();
        this.mTestCase = this.mUser.getTestCase();

        this.mFeedBack = feedback;
        this.mReason = reason;
        this.mResult = result;
        this.mIsClear = isClear;
        this.mLogUrl = logUrl;
        this.mImageUrl = imageUrl;
        this.mAttachmentUrl = attachUrl;
        this.startTime = this.mTestCase.getStartRunTime();
        this.endTime = this.mTestCase.getEndRunTime();
        this.mSHandleLog = sHanelog;
        this.mEHandleLog = eHandlelog;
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
            Map<String, String> mRequestData = new HashMap<String, String>();

            // Here mResult is still the int field; from the JSONObject declaration at the request
            // call onward, the same name means the server reply and hides the field.
            mRequestData.put("result", String.valueOf(mResult));
            mRequestData.put("startTime", String.valueOf(startTime));
            mRequestData.put("endTime", String.valueOf(endTime));
            // The two log handling times are sent as decimal text, the same as the run times.
            mRequestData.put("sHandleLog", String.valueOf(mSHandleLog));
            mRequestData.put("eHandleLog", String.valueOf(mEHandleLog));
            mRequestData.put("envInfo", DeviceUtil.getEnvInfo(mActivity));//手机终端信息
            mRequestData.put("imei", DeviceUtil.getIMEI(mActivity));
            mRequestData.put("mac", DeviceUtil.getMac(mActivity));
            mRequestData.put("mta", DeviceUtil.getMid(mActivity));
            mRequestData.put("feedback", mFeedBack);
            mRequestData.put("reason", mReason);
            mRequestData.put("version", mTestTask.getRealVersion());
            mRequestData.put("pkgDetail", mTestTask.getPackageDetail());
            mRequestData.put("appVersion", DeviceUtil.getVersionName(mActivity));
            // String.valueOf turns a null URL into the text "null", so these three keys never
            // carry null, unlike feedback and reason, which go in as given.
            mRequestData.put("isClear", String.valueOf(mIsClear));
            mRequestData.put("logUrl", String.valueOf(mLogUrl));
            mRequestData.put("imageUrl", String.valueOf(mImageUrl));
            mRequestData.put("attachment", String.valueOf(mAttachmentUrl));

            // The case sent is the one taken from the saved user in the constructor, not an
            // execute() argument.
            JSONObject mResult = CaseHttpRequest.reportCaseResult(mUser, mTestCase, mRequestData); //向服务器发送结果
            if (mResult == null) {
                mServerMsg = "服务器错误，请稍后再试！";                           //服务器端的错误提示信息
                return 4003;
            } else {
                Log.d(TAG, "report case result: " + mResult.toString());
            }

            // A reply without an integer "result" makes getInt throw, which the catch maps to
            // 3101. A nonzero code such as 7 is passed through with the server's "msg", or with an
            // empty message if it has none.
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
            Log.d(TAG, "report to server error:" + e.toString());
            // Any exception maps to 3101, with the server-error message.
            mServerMsg = "服务器错误，请稍后再试！";
            return 3101;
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
            Toast.makeText(this.mActivity, "上报反馈信息成功！", Toast.LENGTH_SHORT).show();
            // The refresh event posted after this block goes out whether or not this dialog is
            // shown, and before the user taps confirm.
            if (!this.mActivity.isFinishing()) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("提交反馈成功！")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {//弹框方式
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 按键事件，取消按键窗口
                                        dialog.dismiss();

                                        // testEnd runs only from this button, so it never runs if
                                        // the activity was finishing when the reply came.
                                        mActivity.testEnd(); //测试结束
                                    }
                                }).create().show();
            }

            //同步反馈类页面的列表
            EventBus.getDefault().post(new RefreshFeedbackListEvent());
        }
    }
}
