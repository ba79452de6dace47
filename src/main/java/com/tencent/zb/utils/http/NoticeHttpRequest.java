/*
 * Wraps two authenticated GET calls for notice content: a paged list filtered by kind, and the
 * current scrolling text. Each method builds a cookie string from the user's uin, openid and
 * access token, sends it through okHttpGet, and returns the parsed JSONObject, or null when the
 * call throws.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeHttpRequest extends HttpRequest {
	public static final String TAG = "TaskHttpRequest";

	/**
	 * Page, page size and kind are sent as page, perNum and kind, so currentPage 2, pageNum 10 and
	 * KindId 3 give page=2, perNum=10 and kind=3.
	 */
	public static JSONObject getDynamicFromRemote(TestUser testUser, int currentPage, int pageNum,
												  int KindId) {

		// 添加url参数
		Map<String, String> params = new HashMap<>();
		params.put("page", String.valueOf(currentPage));
		params.put("perNum", String.valueOf(pageNum));
		params.put("kind", String.valueOf(KindId));
		String cookiesQQ = "uin=" + testUser.getUin() + "; skey=" + testUser.getPSKey();
		String cookiesWEIXIN = "uin=" + testUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + testUser.getOpenId()
				+"; access_token=" + testUser.getAccessToken();

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = okHttpGet("https://crowdtest.example/index.php/api/getYellowListByKind", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "ZB_GET_NEWS Fail");
		}
		return jsonObject;

	}

	/**
	 * 从服务器获取当前活动的滚动文字
	 */
	public static JSONObject getUpMarqueeFromServer(TestUser mTestUser) {
		// 添加url参数
		Map<String, String> params = new HashMap<>();
		// No parameters are ever added, so this log prints an empty map and the request relies on
		// the cookies alone.
		Log.d(TAG,"get upmarquee from serve:"+params.toString());
		String cookiesQQ = "uin=" + mTestUser.getUin() + "; skey=" + mTestUser.getPSKey();
		String cookiesWEIXIN = "uin=" + mTestUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + mTestUser.getOpenId()
				+"; access_token=" + mTestUser.getAccessToken();

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = okHttpGet("https://crowdtest.example/index.php/api/getYellowRolling", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "ZB_GET_YELLOW_ROLLING Fail");
		}
		return jsonObject;
	}
}
