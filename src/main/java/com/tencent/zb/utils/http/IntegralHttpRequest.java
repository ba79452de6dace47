/*
 * Fetches a test user's points history and points ranking from the task service. Each method
 * builds a cookie string from the user's uin, openid and access token and passes it with any query
 * values to HttpRequest.okHttpGet. That call also appends the device fields to the query. Either
 * method returns the server's JSON object, or null when okHttpGet fails.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IntegralHttpRequest extends HttpRequest {

    public static final String TAG = "IntegralHttpRequest";
    /**
     * 获取用户积分记录
     * */
    public static JSONObject getIntegralHistory(TestUser user, int page,
                                                int perNum) {
        // The page and perNum values are sent as query parameters next to the device fields that
        // okHttpGet adds to this same map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(page));
        map.put("perNum", String.valueOf(perNum));
        String skey_cookie = "uin=" + user.getUin() + "; skey="
                + user.getPSKey();
        // Only this openid-based cookie is sent. The user's getters run before the try, so a null
        // user throws out of this method instead of returning null.
        String openid_cookie = "uin=" + user.getUin()
                + "; useopenid=1; appid=YOUR_APP_ID; openid="
                + user.getOpenId() + "; access_token="
                + user.getAccessToken();
        JSONObject json = null;
        try {
            json = okHttpGet("https://task.service.example/index.php/api/getIntegralFlow",
                    map, openid_cookie);
        } catch (Exception e) {
            Log.e(TAG, "getIntegralHistory Fail");
        }
        return json;
    }

    /**
     * 获取用户积分排名
     * */
    public static JSONObject getUserRank(TestUser user) {
        // The map starts empty. okHttpGet fills it with device fields, so the query still carries
        // them.
        HashMap<String, String> map = new HashMap<String, String>();
        String skey_cookie = "uin=" + user.getUin() + "; skey="
                + user.getPSKey();
        String openid_cookie = "uin=" + user.getUin()
                + "; useopenid=1; appid=YOUR_APP_ID; openid="
                + user.getOpenId() + "; access_token="
                + user.getAccessToken();
        JSONObject json = null;
        try {
            json = okHttpGet("https://task.service.example/index.php/api/getIntegralRank",
                    map, openid_cookie);
        } catch (Exception e) {
            Log.e(TAG, "getUserRank Fail");

        }
        return json;
    }
}
