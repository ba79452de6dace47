/*
 * Sends a prepared case result to the server on a background thread. It builds form fields from
 * the result, the run and log-handling times, device details, the feedback text and the task
 * version, then passes them to CaseHttpRequest.reportCaseResult together with the log zip path,
 * the image map and the attachment. The response's "result" integer becomes the task's outcome,
 * with -1006 for no response and 3101 for an exception. onPostExecute treats 0 as success: it
 * clears the images and their views and ends the test on confirm. Any other code shows mServerMsg
 * and leaves the screen open.
 */
package com.tencent.zb.tasks;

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

public class TestCaseResultToServer extends AsyncTask<TestCase, Integer, Integer>{
	private static final String TAG = "TestCaseCollectToServer";
	BaseActivity mActivity;
	private TestUser mUser;
	private TestTask mTestTask;
	private TestCase mTestCase;
	private long startTime;
	private long endTime;
	
	private String mFeedBack, mReason, mUploadAttachment;
	private int mResult;
	private boolean mIsClear;
	/**
	 * This is the caller's own map reference, so clearing it on success empties the caller's map
	 * too.
	 */
	private HashMap mImages;
	private String mLogFile;
	private long mSHandleLog, mEHandleLog;
	private int mImgCompress;
	private int mPostType;
	
	/**
	 * Set only on the failure paths in doInBackground and shown by the failure dialog.
	 */
	private String mServerMsg;
	
	public TestCaseResultToServer(BaseActivity activity, String feedBack, String reason, int result, int status, boolean isClear, HashMap images, String logFile, String uploadAttachment, long sHandleLog, long eHandleLog, int imgCompress, int postType){
		this.mActivity = activity;
		
		Log.d(TAG, "get user from share");
		SharedPreferencesUtils config = new SharedPreferencesUtils(mActivity, "zb");
		// The case's start and end run times are read again from the saved user rather than passed
		// in.
		mUser = (TestUser) (config.getObject("mUser", null));
		 
		mTestTask = mUser.getTestTask();
		mTestCase = mUser.getTestCase();
		
		mFeedBack = feedBack;
		mReason = reason;
		mResult = result;
		mIsClear = isClear;
		mImages = images;
		
		startTime = mTestCase.getStartRunTime();
		endTime = mTestCase.getEndRunTime();
		
		mSHandleLog = sHandleLog;
		mEHandleLog = eHandleLog;
		mLogFile = logFile;
		mUploadAttachment = uploadAttachment;
		mImgCompress = imgCompress;
		mPostType = postType;
	}
	
	protected Integer doInBackground(TestCase... params) {
		try {
			List<NameValuePair> postdata = new ArrayList<NameValuePair>();
			postdata.add(new BasicNameValuePair("result", String.valueOf(mResult)));
			postdata.add(new BasicNameValuePair("startTime", String.valueOf(startTime)));
			postdata.add(new BasicNameValuePair("endTime", String.valueOf(endTime)));
			postdata.add(new BasicNameValuePair("sHandleLog", String.valueOf(mSHandleLog)));
			postdata.add(new BasicNameValuePair("eHandleLog", String.valueOf(mEHandleLog)));
			postdata.add(new BasicNameValuePair("functions", ""));
			postdata.add(new BasicNameValuePair("envInfo", DeviceUtil.getEnvInfo(mActivity)));
			postdata.add(new BasicNameValuePair("imei", DeviceUtil.getIMEI(mActivity)));
			postdata.add(new BasicNameValuePair("mac", DeviceUtil.getMac(mActivity)));
			postdata.add(new BasicNameValuePair("mta", DeviceUtil.getMid(mActivity)));
			
			postdata.add(new BasicNameValuePair("feedback", mFeedBack));
			postdata.add(new BasicNameValuePair("reason", mReason));
			postdata.add(new BasicNameValuePair("version", mTestTask.getRealVersion()));
			postdata.add(new BasicNameValuePair("pkgDetail", mTestTask.getPackageDetail()));
			String appVersion = DeviceUtil.getVersionName(mActivity);
			postdata.add(new BasicNameValuePair("appVersion", appVersion));
			
			// isClear is sent only for result 1.
			if(mResult == 1){
				postdata.add(new BasicNameValuePair("isClear", mIsClear?"1":"0"));
			}
			
			Log.d(TAG, "postType:"+mPostType);
			JSONObject res = CaseHttpRequest.reportCaseResult(mActivity, mUser, mTestCase, postdata, mLogFile, mImages, mUploadAttachment, mPostType, mImgCompress);
			// No response becomes -1006 with a generic server error message.
			if (res == null) {
				mServerMsg = "服务器错误，请稍后再试！";
				return -1006;
			}
			Log.d(TAG, "report case result: "+res.toString());
			int result = res.getInt("result");
			// A non-zero server code shows the server's msg, or an empty message when the response
			// has none.
			if(result != 0){
				mServerMsg = res.has("msg")?res.getString("msg"):"";
			}
			return Integer.valueOf(result);
		} catch (Exception e) {
			Log.d(TAG, "report to server error:"+e.toString());
			mServerMsg = "服务器错误，请稍后再试！";
		}	
		// Reached only after an exception, including a response without a "result" field.
		return 3101;
	}
	
	protected void onPostExecute(Integer errorId) { 
		super.onPostExecute(errorId); 
		Log.i(TAG, "Task result: "+errorId);
		mActivity.closeProgress(false);
		switch (errorId.intValue()) {
			case 0:
				//成功上报测试反馈后，需要删除相应的图片信息
				if(mImages !=null){
					mImages.clear();
				}
				ViewGroup layout = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(R.id.layoutImages);
				// The last child is left alone: with 4 children, views are removed from children 0
				// to 2 only.
				int count = layout.getChildCount()-1;
				for(int i=0; i<count; i++){
					ViewGroup tmp = (ViewGroup) layout.getChildAt(i);
					tmp.removeAllViews();
				}
				
				Toast.makeText(mActivity, "上报反馈信息成功！", Toast.LENGTH_SHORT).show();
				
				if(!mActivity.isFinishing()){
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("提交反馈成功！").setPositiveButton("确认",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						mActivity.testEnd();
					}
					}).create().show(); 
				}
			break;
			default:
				if(!mActivity.isFinishing()){
					// This branch does not call testEnd, so the user stays on the screen and can
					// submit again.
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(mServerMsg).setPositiveButton("确认",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
					}).create().show();
				}
			break;
			}
	} 
	
	@Override
	protected void onPreExecute() { 
		super.onPreExecute();
		mActivity.showProgress();
	}
}
