/*
 * Checks and packages a finished test case before upload. On a background thread it checks the run
 * duration against the product config, collects the case's logs into a per-case SD card directory,
 * zips them, and estimates the upload size of attached images. The code returned by doInBackground
 * drives onPostExecute. On 0 it starts TestCaseResultToServer, asking first when on mobile data;
 * on any other code it shows a dialog whose confirm button calls testEnd. The user, task and case
 * come from the "mUser" object in the "zb" shared preferences, so that object must be saved before
 * construction.
 */
package com.tencent.zb.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.TestApplication;
import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.LogUtil;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.widget.AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TestCaseResult extends AsyncTask<TestCase, Integer, Integer>{ 
	private static final String TAG = "TestCaseResult";
	BaseActivity mActivity;
	private AppConfig mConfig;
	private TestUser mUser;
	private TestTask mTestTask;
	private TestCase mTestCase;
	private long startTime;
	private long endTime;
	/**
	 * Bytes of log collected by collectLog, or -1 when the log folder was not found; used for the
	 * size limits and the traffic estimate.
	 */
	private long size = 0;
	private long traceSize = 0;
	/**
	 * Replaced by the configured limit once logs are collected; it is shown in kb in the
	 * oversized-log dialog.
	 */
	private long maxLogSize = 10000000;
	private File dstDir;
	private double imgSize = 0;
	
	String mFeedBack, mReason, mUploadFile, mUploadAttachment;
	int mResult, mStatus;
	boolean mIsClear;
	HashMap mImages;
	/**
	 * Wall-clock ms at the start and end of log handling, sent as sHandleLog and eHandleLog; both
	 * stay 0 when log handling is skipped.
	 */
	long mSHandleLog, mEHandleLog;
	int mImgCompress=1; //1-压缩，0-不压缩
	int mPostType = 1;
	
	public TestCaseResult(BaseActivity activity, String feedBack, String reason, int result, 
			int status, boolean isClear, HashMap images, String upladAttachment) {
		Log.d(TAG, "feedback: "+feedBack+", reason: "+reason+", result: "+result+", status: "+
				status+", isClear: "+isClear+", images: "+images.toString()+", upladAttachment: "+upladAttachment);
		this.mActivity = activity;
		
		Log.d(TAG, "get user from share");
		SharedPreferencesUtils config = new SharedPreferencesUtils(mActivity, "zb");
		// The case's recorded start and end run times, read below, bound both the duration check
		// and the log collection.
		mUser = (TestUser) (config.getObject("mUser", null));
		 
		mTestTask = mUser.getTestTask();
		mTestCase = mUser.getTestCase();
		
		Log.d(TAG, "case info: "+mTestCase.toString());
		mFeedBack = feedBack;
		mReason = reason;
		mResult = result;
		mStatus = status;
		mUploadAttachment = upladAttachment;
		mIsClear = isClear;
		mImages = images;
		
		startTime = mTestCase.getStartRunTime();
		endTime = mTestCase.getEndRunTime();
		
		Log.d(TAG, "startTime: "+startTime+", endTime: "+endTime);
	}
	
	protected Integer doInBackground(TestCase... params) {
		try {
			if (mUser == null) {
				Log.d(TAG, "user is null");
			}
			if (mTestTask != null) {
				Log.d(TAG, "get product config from config map, product: "+mTestTask.getPackageName()+", version: "+mTestTask.getVersion());
			}
			//从服务器获取当前测试任务配置信息
			TestApplication module = (TestApplication)mActivity.getApplication();
			// If no config is returned, the next line throws and the catch turns that into -1005.
			mConfig = module.getProductConfig(mTestTask.getPackageName(), mTestTask.getVersion());
			Log.d(TAG, "get config from server: "+mConfig.toString());
			
			//验证时间
			if (mResult != 2){
				Log.d(TAG, "start time: "+startTime+", end time: "+endTime);
				// Whole seconds, truncated: a start of 1,000,000 ms and an end of 1,095,500 ms
				// give 95. A run shorter than the min interval gives 3103, and one longer than the
				// max gives -1002.
				long uTime = (endTime - startTime)/1000;
		       	Log.d(TAG, "Cmp Time: ("+uTime+", "+mConfig.getMinInterval()+", "+mConfig.getMaxInterval()+")");
		       	if (uTime < mConfig.getMinInterval()) {
		       		return 3103;
		       	} else if (uTime > mConfig.getMaxInterval()) {
		      		return -1002;
		       	}
			}
			
			//验证SD卡
			if (!DeviceUtil.hasSDCard()) {
				Log.d(TAG, "SDCard is invalid, can not report log file!");
			}
			
			//判断当前测试结果是否为不执行，如果是不执行则判断是否需要提交日志
			//当下载流程配置download_type为0时，不需要提交日志文件
			if (((mResult == 2 || mTestTask.getPkgDownloadType() == 0) && (mTestCase.getLogSizeMap()==null || mTestCase.getLogSizeMap().size()<=0))) {
				//如果结果为不执行时，并且不需要上报日志，则直接跳过，直接提交
				Log.d(TAG, "result is not execute, and log size is 0");
			}else{
				mSHandleLog = System.currentTimeMillis();
				
				//获得配置中的日志采集位置
				String logPath = mConfig.getLogPath();
				String instLogPath = mConfig.getInstLogPath();
				mImgCompress = mConfig.getImgCompress();
				Log.d(TAG, "config logPath:"+logPath+", instLogPath:"+instLogPath+", imgCompress: "+mImgCompress);
				
				//创建目标文件目录
				String path = DeviceUtil.getSDCardPath()+"/zb/task/"+mUser.getUin()+"/"+mTestCase.getId();
				File dst = new File(path);
				dstDir = dst;
				if (!dst.exists()) {					
					dst.mkdirs();
				}
				
				// Returning 0 still counts as success, so the upload goes ahead without a log zip.
				if (logPath == null || "".equals(logPath)) {
					//当源日志配置项为空时，不上传日志文件
					Log.d(TAG, "src log config is null");
					return 0;
				}
				
				//拷贝日志到目标文件夹
				if (dst.exists()) {
					Log.d(TAG, "dst dir exist, delete: "+path);
					LogUtil.clearPath(dst);
				}
				
				size = LogUtil.collectLog(logPath, instLogPath, dst, startTime, endTime, null, mTestCase.getLogSizeMap());
				// traceSize is only logged, so trace logs never count toward the min and max size
				// checks.
				if(mResult != 0){
					Log.d(TAG, "start to get trace log.");
					traceSize = LogUtil.getTraceLog(dst);
					Log.d(TAG, "trace log size: "+traceSize);
				}
				maxLogSize = mConfig.getMaxLogSize();
				Log.d(TAG, "cmp size: ("+size+", "+mConfig.getMinLogSize()+", "+maxLogSize+","+mTestCase.getLogSizeMap()+")");
				// A missing log folder still reports the case, without a log zip.
				if (size == -1) {
					//如果找不到目标文件夹，则不提交不报错
					Log.d(TAG, "dst log config is null");
					return 0;
				} else if(mResult != 2 && mResult != 3){
					if (size < mConfig.getMinLogSize()){
						return 3103;
					} else if (size > maxLogSize) {
						return -1003;
					}
				}
				mEHandleLog = System.currentTimeMillis();
				
				// The timestamp in the name keeps each attempt's zip distinct.
				mUploadFile = DeviceUtil.getSDCardPath()+"/zb/task/"+mUser.getUin()+"/case_"+mTestCase.getId()+"_"+String.valueOf(System.currentTimeMillis())+"log.zip";
				Log.d(TAG, "start to zip file, dstDir is: "+dst.getAbsolutePath().toString()+", update file name is: "+mUploadFile);
				LogUtil.fileToZip(dst.getAbsolutePath(), mUploadFile);
				Log.d(TAG, "end zip file");
			}
			
			if(mImages != null){
				Log.d(TAG, "image count:"+mImages.size());
				for(Map.Entry<String, String> entry:(Set<Map.Entry<String, String>>)mImages.entrySet()){
					String img = (String) entry.getValue();
					Log.d(TAG, "image:"+img+", exists:"+FileUtil.isFileExist(img));
					if(img != null && FileUtil.isFileExist(img)){
						double fileSize = (double)(new File(img).length());
						Log.d(TAG, "org file size:"+fileSize+"byte");
						// With compression on, images of 50,000 and 300,000 bytes add 50,000 +
						// 102,400 = 152,400; with mImgCompress 0 the full 350,000 is counted.
						if(fileSize <= 102400.0 || mImgCompress == 0){
							imgSize += fileSize;
						}else{
							imgSize += 102400.0;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "collect log error", e);
			return -1005;	
		} finally {
			//删除目录下的日志信息文件
			if (dstDir != null && dstDir.exists()) {
				LogUtil.clearPath(dstDir);
			}
		}
		return 0;
	}
	
	protected void onPostExecute(Integer errorId) { 
		super.onPostExecute(errorId);
		try{
			Log.d(TAG, "Task result: "+errorId);
			mActivity.closeProgress(false);
			switch (errorId.intValue()) {
			case 0:
				//使用数据网络且有数据需要上报时,提示将产生多大流量
				if (DeviceUtil.is3gStatus(mActivity) && Math.round((size + imgSize) / 1024) > 0) {
					if(!mActivity.isFinishing()){
						new AlertDialog.Builder(mActivity).setTitle("网络连接提示").setMessage("当前网络无WI-FI,此次上报大约产生"+(double)Math.round(((size + imgSize) / 1024))+"kb流量。是否继续提交？").setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mPostType = 1;
								new TestCaseResultToServer(mActivity, mFeedBack, mReason, mResult, mStatus, mIsClear, mImages, mUploadFile, mUploadAttachment, mSHandleLog, mEHandleLog, mImgCompress,mPostType).execute();
							}
						}).setNegativeButton("否",null).create().show();
					}
				}
				else {
					new TestCaseResultToServer(mActivity, mFeedBack, mReason, mResult, mStatus, mIsClear, mImages, mUploadFile, mUploadAttachment, mSHandleLog, mEHandleLog, mImgCompress,mPostType).execute();
				}
				break;
			case 3103:
				Log.d(TAG, "未按步骤执行，errorcode: "+errorId);
				// Confirming any error dialog calls testEnd instead of retrying.
				if(!mActivity.isFinishing()){
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("验证任务失败, 可能您没有按步骤执行，请重新执行任务!").setPositiveButton("确认",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
							mActivity.testEnd();
						}
					}).create().show();
				}
				break;
			case -1002:
				if(!mActivity.isFinishing()){
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("任务超时, 请重新执行任务并尽快完成!").setPositiveButton("确认",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
							mActivity.testEnd();
						}
					}).create().show();
				}
				break;
			case -1003:
				if(!mActivity.isFinishing()){
					// size/1024 is integer division, so 10,240,500 bytes shows as 10000.0kb.
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("收集到过大日志("+(double)Math.round(size/1024)+"kb),超过最大限制("+maxLogSize/1024+"kb), 无法上传, 请重新按步骤执行任务并尽快完成!").setPositiveButton("确认",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
							mActivity.testEnd();
						}
					}).create().show();
				}
				break;
			default:
				if(!mActivity.isFinishing()){
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("处理日志失败").setPositiveButton("确认",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
							mActivity.testEnd();
						}
					}).create().show();
				}	
				break;
		}
		} catch (Exception e) {
			Log.d(TAG, "report to server error:"+e.toString());
		}
	} 
	
	@Override
	protected void onPreExecute() { 
		super.onPreExecute();
		mActivity.showProgress();
	}
}
