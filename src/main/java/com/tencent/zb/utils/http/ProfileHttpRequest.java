/*
 * Sends and reads the current user's profile on the server. Both methods build the same cookie
 * string from uin, openid and access token. Adding uses okHttpPostForm, while reading uses
 * okHttpGet with no parameters. Each returns the parsed JSONObject, or null if the call throws.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.Profile;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileHttpRequest extends HttpRequest {
	public static final String TAG = "ProfileHttpRequest";

	/**
	 * 添加profile
	 */
	public static JSONObject addProfileFromRemote(TestUser testUser, Profile profile) {

		// 添加url参数
		Map<String, String> params = new HashMap<>();
		// String.valueOf turns a null field value into the text "null" instead of dropping it, so
		// all five keys are always present in the form.
		params.put("phoneNo", String.valueOf(profile.getPhoneNo()));
		params.put("address", String.valueOf(profile.getAddress()));
		params.put("nickName", String.valueOf(profile.getNickName()));
		params.put("realName", String.valueOf(profile.getRealName()));
		params.put("idCard", String.valueOf(profile.getIdCard()));
		String cookiesQQ = "uin=" + testUser.getUin() + "; skey=" + testUser.getPSKey();
		String cookiesWEIXIN = "uin=" + testUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + testUser.getOpenId()
				+"; access_token=" + testUser.getAccessToken();

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			// All five profile fields, idCard and phoneNo among them, go out as form fields of a
			// POST request, so they stay out of the URL.
			jsonObject = okHttpPostForm("https://crowdtest.example/index.php/api/addProfile", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "POST_PROFILE Fail");
		}
		return jsonObject;
	}

	/**
	 * The profile is looked up from the cookies alone; the params map stays empty.
	 */
	public static JSONObject getProfileFromRemote(TestUser testUser) {
		// 添加url参数
		Map<String, String> params = new HashMap<>();
		String cookiesQQ = "uin=" + testUser.getUin() + "; skey=" + testUser.getPSKey();
		String cookiesWEIXIN = "uin=" + testUser.getUin() + "; useopenid=" +
				"1; appid=YOUR_APP_ID; openid=" + testUser.getOpenId()
				+"; access_token=" + testUser.getAccessToken();

		// 连接 host，接收返回数据
		JSONObject jsonObject = null;
		try {
			jsonObject = okHttpGet("https://crowdtest.example/index.php/api/getMyProfile", params, cookiesWEIXIN);
		} catch (Exception e) {
			Log.e(TAG, "GET_PROFILE Fail");
		}
		return jsonObject;
	}

}
