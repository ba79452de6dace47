/*
 * Fetches package metadata from the server: the crowd app's package name, and per-task package
 * download details. The two raw fetchers return the parsed JSONObject, or null when the call
 * throws. The wrappers check that result is 0 and read fields from data. On a null response, a
 * non-zero code or a JSONException they fall back to an empty string or an unfilled TaskPackage.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TaskPackage;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageHttpRequest extends HttpRequest {
	public static final String TAG = "PackageHttpRequest";
	
	/**
	 * Returns data.pkgName only when result is 0, so {"result":0,"data":{"pkgName":"a"}} gives
	 * "a", while {"result":1} or a missing data object gives an empty string. Only JSONException
	 * is caught here; any other exception reaches the caller.
	 */
	public static String getCrowdPackageName() {
		String result = "";
		try {
			JSONObject returnData = getCrowdPackageInfo();
			if (returnData != null) {
				Log.d(TAG, returnData.toString());
			}
			// 请求失败时没有返回数据
			if (returnData == null) {
				return result;
			}
			int code = returnData.getInt("result");
			Log.d(TAG, "getPackageInfo result" + code);
			if (code == 0) {
				JSONObject data = returnData.getJSONObject("data");
				Log.d(TAG, "getCrowdPackageName data:" + data.getString("pkgName"));
				result = data.getString("pkgName");
			}
		} catch (JSONException e) {
			Log.d(TAG, "get crowd package name from server error:" + e.toString());
		}
		return result;
	}
	
	public static JSONObject getCrowdPackageInfo() {
		// 添加url参数
		Map<String, String> params = new HashMap<String, String>();
		// The crowd package query is sent with an empty cookie string and no parameters, so it
		// needs no logged-in user.
		String cookies = "";

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = okHttpGet("https://crowdtest.example/index.php/getPackageInfo", params, cookies);
		} catch (Exception e) {
			Log.e(TAG, "ZB_GET_APP_DOWNLOADURL Fail");
		}
		return jsonObject;
	}

	/**
	 * Each call makes its own request through getTaskPackageInfo. Fields are copied one by one in
	 * order, so a JSONException on a later key such as pkgMd5 returns an object whose pkgName is
	 * already set.
	 */
	public static TaskPackage getTaskPackageDownloadInfo(TestUser mTestUser, int taskId) {
		TaskPackage result = new TaskPackage();
		try {
			JSONObject returnData = getTaskPackageInfo(mTestUser, taskId);
			if (returnData != null) {
				Log.d(TAG, returnData.toString());
			}
			// 请求失败时没有返回数据
			if (returnData == null) {
				return result;
			}
			int code = returnData.getInt("result");
			Log.d(TAG, "getTaskPackageName result: "+code);
			if (code == 0) {
				JSONObject data = returnData.getJSONObject("data");

				Log.d(TAG, "getTaskPackageName data:"+data.getString("pkgName"));
				result.setPkgName(data.getString("pkgName"));
				result.setPkgMd5(data.getString("pkgMd5"));
				result.setPkgDownloadType(data.getInt("pkgDownloadType"));
				result.setPkgVersioName(data.getString("pkgVersioName"));
				result.setVersion(data.getString("versionBuild"));
			}
		} catch (JSONException e) {
			Log.d(TAG, "get task package info from server error:" + e.toString());
		}
		return result;
	}


	/**
	 * Makes the same request as getTaskPackageDownloadInfo but keeps only pkgName, so calling both
	 * for one task sends two requests.
	 */
	public static String getTaskPackageName(TestUser mTestUser, int taskId) {
		String result = "";
		try {
			JSONObject returnData = getTaskPackageInfo(mTestUser, taskId);
			if (returnData != null) {
				Log.d(TAG, returnData.toString());
			}
			// 请求失败时没有返回数据
			if (returnData == null) {
				return result;
			}
			int code = returnData.getInt("result");
			Log.d(TAG, "getTaskPackageName result: "+code);
			if (code == 0) {
				JSONObject data = returnData.getJSONObject("data");

				Log.d(TAG, "getTaskPackageName data:"+data.getString("pkgName"));
				result = data.getString("pkgName");
			}
		} catch (JSONException e) {
			Log.d(TAG, "get task package info from server error:" + e.toString());
		}
		return result;
	}

	/**
	 * 获取任务包的下载信息
	 */
	public static JSONObject getTaskPackageInfo(TestUser mTestUser, int id) {
		// 添加url参数
		Map<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		String cookiesQQ = "uin=" + mTestUser.getUin() + "; skey=" + mTestUser.getPSKey();
		String cookiesWEIXIN = "uin=" + mTestUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + mTestUser.getOpenId()
				+"; access_token=" + mTestUser.getAccessToken();

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = okHttpGet("https://crowdtest.example/index.php/getDownloadPkgInfo", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "ZB_GET_DOWNLOAD_FILE_INFO Fail");
		}
		return jsonObject;
	}

}
