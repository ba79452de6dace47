/*
 * Reports a statistics event to the server as kind, subKind and value query parameters, with
 * cookies built from the user's uin, openid and access token. The class does not extend
 * HttpRequest, so it calls HttpRequest.okHttpGet by its class name. It returns the parsed
 * JSONObject, or null if the call throws.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StaticsUtil {
	public static final String TAG = "StaticsUtil";
	
	public static JSONObject staticsToServer(TestUser mTestUser, int kind, int subKind, String value){
		
		// 添加url参数
		Map<String, String> params = new HashMap<>();
		params.put("kind", String.valueOf(kind));
		params.put("subKind", String.valueOf(subKind));
		params.put("value", value);
		String cookiesQQ = "uin=" + mTestUser.getUin() + "; skey=" + mTestUser.getPSKey();
		String cookiesWEIXIN = "uin=" + mTestUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + mTestUser.getOpenId()
				+"; access_token=" + mTestUser.getAccessToken();

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/statics", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "ZB_GET_STATICS Fail");
		}
		return jsonObject;
	}
}
