/*
 * Opens or downloads a file for the given user. doInBackground checks with
 * DeviceUtil.isPackageExists whether mFileName is already present. onPostExecute first builds the
 * DownloadActivity intent, carrying the URL, the file name and a login cookie taken from the user.
 * Both the dialog's download-again button and the direct download path start that same intent. If
 * the file exists, the dialog also offers to open it from the public Downloads directory.
 */
package com.tencent.zb.synctask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

import com.tencent.zb.R;
import com.tencent.zb.download.DownloadActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.AlertDialogMsg;

import java.io.File;

public class DownloadFile extends AsyncTask<Void, Void, Boolean> {

	public static final String TAG = "DownloadFile";
	public Activity 			mActivity;
	public String 				mFileName ;
	public String 				mDownloadUrl;
	public TestUser 			mUser;
	
	/**
	 * urlPath is used as the download URL unchanged. fileName is both the name that is checked and
	 * the name the download is saved under.
	 */
	public DownloadFile(Activity activity, TestUser user, String urlPath, String fileName) {
		this.mActivity = activity;
		this.mUser = user;
		this.mFileName = fileName ;
		this.mDownloadUrl = urlPath;
	}

	@Override
	public Boolean doInBackground(Void... v) {
		Log.d(TAG, "DownloadFile start");
		try {
			boolean hasUpdate = DeviceUtil.isPackageExists(mActivity, mFileName);
			return isCancelled() ? false : hasUpdate;
		} catch (Exception e) {
			Log.d(TAG,"DownloadFile Exception");
			// Errors count as not present, which leads straight to a new download.
			return false;
		}
	}

	@Override
	public void onPostExecute(Boolean exists) {
		super.onPostExecute(exists);
		
		try {
			String cookies1 = "uin=" + mUser.getUin() + "; skey=" + mUser.getPSKey();
			// The cookie passed to DownloadActivity carries the user's uin, openid and access
			// token.
			String cookies = "uin=" + mUser.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + mUser.getOpenId() + "; access_token=" + mUser.getAccessToken();
			Intent intent = new Intent(mActivity, DownloadActivity.class);
			Bundle bundle = new Bundle();
			// For plain file downloads, updateType is fixed at 0 and immediately at 1.
			bundle.putInt("updateType", 0);
			bundle.putInt("immediately", 1);
			bundle.putString("downloadUrl", mDownloadUrl);
			bundle.putString("fileName", mFileName);
			bundle.putString("title", "下载文件");
			bundle.putString("content", "文件：" + mFileName);
			bundle.putString("cookie", cookies);
			intent.putExtras(bundle);
			
			if (exists) {
				Log.d(TAG, "file has download");
				final File downloadPath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				final File downloadFielPath = new File(downloadPath + "/" + mFileName);
				
				// The dialog content gets a fixed height of 600 pixels through the params passed
				// to create below.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, 600);
				
				AlertDialogMsg adForceUpdate = new AlertDialogMsg.Builder(
						mActivity).setTitle(R.string.tips)
						.setMessage("文件(" + mFileName + ")已经存在，是否打开？").setDetailImage("")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Opens the existing file from the public Downloads directory
								// through DeviceUtil.openFile.
								DeviceUtil.openFile(mActivity, downloadFielPath);
							}
						})
						.setNegativeButton(R.string.downloadContinue, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Log.d(TAG, "file has downloaded, download however");
								// Reuses the intent built above, so the file is fetched again
								// under the same name.
								mActivity.startActivity(intent);
							}
						}).create(params);
				adForceUpdate.show();
				
			} else {
				Log.d(TAG, "file has not download");
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {
			Log.d(TAG,"download error:"+e.toString());
			e.printStackTrace();
		}
	}
}
