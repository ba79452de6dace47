/*
 * Reads the test user's message count and message details from the task service and marks messages
 * as read. Each method builds the user's openid cookie and calls HttpRequest.okHttpGet. That call
 * adds device fields to the query, sends the request, and returns the parsed JSON object or null.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageHttpRequest extends HttpRequest {

    public static final String TAG = "MessageHttpRequest";
    /**
     * 获取消息数目
     * */
    public static JSONObject getMyMessageCountFromRemote(TestUser testUser) {
        // The map starts empty. okHttpGet fills it with the device fields, so the query is never
        // bare.
        HashMap<String, String> map = new HashMap<String, String>();
        String skey_cookie = "uin=" + testUser.getUin() + "; skey=" +  testUser.getPSKey();
        // Only this openid-based cookie is sent. Building it before the try means a null testUser
        // throws out of this method.
        String openid_cookie = "uin=" + testUser.getUin()
                + "; useopenid=1; appid=YOUR_APP_ID; openid=" +  testUser.getOpenId() + "; access_token=" +  testUser.getAccessToken();
        JSONObject json = null;
        try {
            json = okHttpGet("https://task.service.example/index.php/api/getMyMessageCount", map,openid_cookie);
        } catch (Exception e) {
            Log.e(TAG, "getMyMessageCountFromRemote Fail");

        }
        return json;
    }
    /**
     * 获取消息
     * */
    public static JSONObject getMyMessageDetailFromRemote(TestUser testUser) {
        HashMap<String, String> map = new HashMap<String, String>();
        String skey_cookie = "uin=" + testUser.getUin() + "; skey=" + testUser.getPSKey();
        String openid_cookie = "uin=" + testUser.getUin()
                + "; useopenid=1; appid=YOUR_APP_ID; openid=" + testUser.getOpenId() + "; access_token="
                + testUser.getAccessToken();
        JSONObject json = null;
        try {
            // okHttpGet already catches and logs its own failures and returns null. This catch
            // therefore only sees exceptions raised outside that handling.
            json = okHttpGet("https://task.service.example/index.php/api/getMyMessageDetail", map, openid_cookie);
        } catch (Exception e) {
            Log.e(TAG, "getMyMessageDetailFromRemote Fail");
        }
        return json;
    }

    /**
     * 消息已读
     * */
    public static JSONObject setMyMessageReaded(TestUser testUser, int kind) {
        Map<String, String> map = new HashMap<String, String>();
        // kind is the only caller-supplied query value. The device fields are added alongside it,
        // and the request is sent as a GET rather than a post.
        map.put("kind", String.valueOf(kind));
        String skey_cookie = "uin=" + testUser.getUin() + "; skey=" + testUser.getPSKey();
        String openid_cookie = "uin=" + testUser.getUin()
                + "; useopenid=1; appid=YOUR_APP_ID; openid=" + testUser.getOpenId() + "; access_token="
                + testUser.getAccessToken();
        JSONObject json = null;
        try {
            json = okHttpGet("https://task.service.example/index.php/api/setMyMessageReaded", map, openid_cookie);
        } catch (Exception e) {
            Log.e(TAG, "setMyMessageReaded Fail");
        }
        return json;
    }
}
