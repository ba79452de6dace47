/*
 * Starts a system download of an installation package from a given URL. The file goes into the
 * public Downloads folder under a fixed name, and the method logs the id that DownloadManager
 * assigns.
 */
package com.tencent.zb.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 安装包下载工具类
 * 
 */
@SuppressLint("NewApi")
public class PackageDownloadUtil {

	private static final String TAG = "PackageDownloadUtil";

	/**
	 * Set to 2 on every download and sent as the type query parameter.
	 */
	private int mInternalExternalType;

	public void download(Context context, String fileUrl) {
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		file.mkdirs();
		mInternalExternalType = 2;
		// The parameter is appended with '?', so fileUrl is expected to carry no query string of
		// its own; for example, a fileUrl ending in /app becomes /app?type=2.
		String url = fileUrl + "?type=" + mInternalExternalType;

		final DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));

		// setNotificationVisibility exists only from Honeycomb onward, so older devices skip this
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}
		// The download is hidden from the Downloads app list and may use Wi-Fi or mobile data, but
		// not roaming.
		request.setVisibleInDownloadsUi(false)
				.setAllowedNetworkTypes(
						DownloadManager.Request.NETWORK_WIFI
								| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle("安装包下载");

		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, "CrowdTest.apk");
		// enqueue returns at once with the download id while the system service carries out the
		// download; this method neither waits for nor watches its completion.
		long refernece = dm.enqueue(request);
		Log.d(TAG, "Upgrade file id: " + refernece);
	}

}
