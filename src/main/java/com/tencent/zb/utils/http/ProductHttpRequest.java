/*
 * Requests the product list for a user, sending status as the ongoing parameter with cookies built
 * from uin, openid and access token. Returns the parsed JSONObject, or null if the request throws.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductHttpRequest extends HttpRequest {
	public static final String TAG = "ProductpRequest";

	/**
	 * 获取产品信息
	 */
	public static JSONObject getProductListFromServer(TestUser testUser, int status) {
		// 添加url参数
		Map<String, String> params = new HashMap<String, String>();
		// status is sent unchanged as a decimal string, so 1 becomes ongoing=1.
		params.put("ongoing", String.valueOf(status));

		String cookiesQQ = "uin=" + testUser.getUin() + "; skey=" + testUser.getPSKey();
		String cookiesWEIXIN = "uin=" + testUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + testUser.getOpenId()
				+"; access_token=" + testUser.getAccessToken();
		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = okHttpGet("https://crowdtest.example/index.php/api/getProducts", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "ProductHttpRequest Fail");
		}
		return jsonObject;
	}
}
