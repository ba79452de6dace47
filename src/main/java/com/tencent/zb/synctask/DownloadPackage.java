/*
 * Checks whether a test task's package is already downloaded, then opens it or starts
 * DownloadActivity. doInBackground takes the file name from the last path segment of the task's
 * package URL and asks DeviceUtil.isPackageExists. onPostExecute builds the download intent from a
 * task-specific URL and the user's cookie. An existing file brings up a dialog to open it or to
 * download again. Downloading again first renames the old file with a timestamp.
 */
package com.tencent.zb.synctask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.zb.R;
import com.tencent.zb.download.DownloadActivity;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.AlertDialog;

import java.io.File;
import java.net.URL;

public class DownloadPackage extends AsyncTask<Void, Void, Boolean> {

	public static final String TAG = "DownloadPackage";
	public Activity 			mActivity;
	public String 				packageName;
	public TestUser 			mUser;
	public TestTask 			mTask;
	
	public DownloadPackage(Activity activity, TestUser user, TestTask task) {
		this.mActivity = activity;
		this.mUser = user;
		this.mTask = task;
	}

	@Override
	public Boolean doInBackground(Void... v) {
		Log.d(TAG, "DownloadPackage start");
		try {
			URL url = new URL(mTask.getPkgDownloadUrl());
			String path = url.getPath();
            String[] split = path.split("/");
			// For example, the path /pkg/app.apk splits into "", "pkg" and "app.apk", giving
			// app.apk. A path ending in a slash gives the segment before it, because split drops
			// trailing empty strings. An empty path gives an empty name, which onPostExecute
			// replaces.
			packageName = split[split.length - 1];
			Log.d(TAG, "package url: "+ mTask.getPkgDownloadUrl() + ", package name: "+packageName);
			boolean hasUpdate = DeviceUtil.isPackageExists(mActivity, packageName);
			return isCancelled() ? false : hasUpdate;
		} catch (Exception e) {
			Log.d(TAG,"DownloadPackage Exception");
			return false;
		}
	}

	@Override
	public void onPostExecute(Boolean exists) {
		super.onPostExecute(exists);
		
		try {
			// The download URL is built from the task id, not from the package URL parsed in
			// doInBackground; only the file name comes from that URL.
			final String mDownloadUrl = "https://crowdtest.example/index.php/downloadTestPkg?id=" + mTask.getId() + "&type=2";

	        // A null or empty name, from an empty URL path or a failure before the name was set,
	        // falls back to crowdtask_<id>.apk.
	        if (packageName == null || "".equals(packageName)) {
				packageName = "crowdtask_"+mTask.getId()+".apk";
			}
	        
			String cookies1 = "uin=" + mUser.getUin() + "; skey=" + mUser.getPSKey();
			String cookies = "uin=" + mUser.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + mUser.getOpenId() + "; access_token=" + mUser.getAccessToken();
			Intent intent = new Intent(mActivity, DownloadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("updateType", 0);
			bundle.putInt("immediately", 1);
			bundle.putString("downloadUrl", mDownloadUrl);
			bundle.putString("fileName", packageName);
			bundle.putString("title", "下载安装包");
			bundle.putString("content", "安装包：" + packageName);
			bundle.putString("cookie", cookies);
			intent.putExtras(bundle);
			
			if (exists) {
				Log.d(TAG, "package has download");
				final File downloadPath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				final File downloadFiePath = new File(downloadPath + "/" + packageName);

				AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.tips)
					.setMessage("安装包(" + packageName + ")已经存在，是否现在安装？")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Opens the existing package from the public Downloads directory
							// through DeviceUtil.openFile.
							DeviceUtil.openFile(mActivity, downloadFiePath);
						}
					})
					.setNegativeButton(R.string.downloadContinue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Log.d(TAG, "package has downloaded, download however.");
							Log.d(TAG, "start to rename package.");
							if (downloadFiePath != null && downloadFiePath.isFile() && downloadFiePath.exists()) {
	                        	// The path is cut at the first .apk and the current time in
	                        	// milliseconds is appended, so /sdcard/Download/app.apk becomes
	                        	// /sdcard/Download/app<millis>.apk.
	                        	String[] temp = downloadFiePath.toString().split("\\.apk");
	                        	String newFileName = "";
	                        	if( temp.length > 0){
	                        		newFileName = temp[0];
	                        	}
	                        	newFileName = newFileName+System.currentTimeMillis()+".apk";
								Log.d(TAG, "raname "+downloadFiePath+" to "+newFileName);
	                        	// The rename happens before DownloadActivity starts, so the old
	                        	// copy is kept under the new name while the download reuses the
	                        	// original one.
	                        	downloadFiePath.renameTo(new File(newFileName));
							}
							mActivity.startActivity(intent);
						}
					})
					.create();
				alertDialog.show();
			} else {
				Log.d(TAG, "package has not download");
				// With no existing file, the prepared intent starts the download directly, with no
				// dialog.
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {
			Log.d(TAG,"download error:"+e.toString());
			e.printStackTrace();
		}
	}
}
