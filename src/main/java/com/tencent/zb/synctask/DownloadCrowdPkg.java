/*
 * Decides whether the crowd test package still has to be downloaded or is already on the device,
 * then either asks the user or opens DownloadActivity. doInBackground gets the package file name
 * from the server and checks for it with DeviceUtil.isPackageExists. onPostExecute acts on that
 * answer and on the packageName field set in the background. If the file exists, a dialog offers
 * to install it or to download it again; otherwise DownloadActivity starts at once with the same
 * extras.
 */
package com.tencent.zb.synctask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.zb.R;
import com.tencent.zb.download.DownloadActivity;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.PackageHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.io.File;

public class DownloadCrowdPkg extends AsyncTask<Void, Void, Boolean> {

	public static final String TAG = "DownloadCrowdPkg";
	public Context 			mContext;
	public int 				updateType;
	public String 				title;
	public String 				content;
	public String 				packageName;

	/**
	 * updateType, title and content come from the caller's update check and are passed on
	 * unchanged to DownloadActivity.
	 */
	public DownloadCrowdPkg(Context context, int updateType, String title, String content) {
		this.mContext = context;
		this.updateType = updateType;
		this.title = title;
		this.content = content;
	}

	@Override
	public Boolean doInBackground(Void... v) {
		Log.d(TAG, "DownloadCrowdPkg start");
		try {
			// This is a network call, so it runs here rather than on the main thread. The name is
			// kept in a field for onPostExecute.
			packageName = PackageHttpRequest.getCrowdPackageName();
			Log.d(TAG, "packageName is:"+packageName);
			boolean hasUpdate = DeviceUtil.isPackageExists(mContext, packageName);
			// If the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute.
			return isCancelled() ? false : hasUpdate;
		} catch (Exception e) {
			Log.d(TAG,"DownloadCrowdPkg error:"+e.toString());
			// Any failure, including a failed name lookup, counts as not present, so onPostExecute
			// starts a fresh download.
			return false;
		}
	}

	@Override
	public void onPostExecute(Boolean exists) {
		super.onPostExecute(exists);
		try {
			// exists is never null here, because doInBackground returns only true or false.
			if (exists) {
				Log.d(TAG, "package has download");
				final File downloadPath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				// The existing file is looked up by name in the public Downloads directory.
				final File downloadFielPath = new File(downloadPath + "/" + packageName);

				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle(title)
						.setMessage("安装包(" + packageName + ")已经存在，是否现在安装？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DeviceUtil.doInstall(mContext,downloadFielPath);
							}
						})
						.setNegativeButton(R.string.downloadContinue, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Log.d(TAG, "package has downloaded, download however.");
								// Falls back to zb.apk when the server gave no name, so
								// DownloadActivity always receives a file name.
								if(packageName == null || "".equals(packageName)){
									packageName = "zb.apk";
								}
								
								Intent intent = new Intent(mContext, DownloadActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("updateType", updateType);
								bundle.putInt("immediately", 1);
								// DownloadActivity performs the actual download from this fixed
								// URL, started immediately because of immediately=1.
								bundle.putString("downloadUrl", "https://crowdtest.example/index.php/checkCrowdTestPkgDownload?type=2");
								bundle.putString("fileName", packageName);
								bundle.putString("title", title);
								bundle.putString("content", content);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}).create();
				alertDialog.show();
			} else {
				Log.d(TAG, "package has not download");
				// 下载文件操作
				if(packageName == null || "".equals(packageName)){
					packageName = "zb.apk";
				}
				Intent intent = new Intent(mContext, DownloadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("updateType", updateType);
				bundle.putInt("immediately", 1);
				bundle.putString("downloadUrl", "https://crowdtest.example/index.php/checkCrowdTestPkgDownload?type=2");
				bundle.putString("fileName", packageName);
				bundle.putString("title", title);
				bundle.putString("content", content);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			// Errors while building the dialog or starting the activity are only logged; the user
			// is shown nothing.
			Log.d(TAG,"download error:"+e.toString());
			e.printStackTrace();
		}
	}
}
