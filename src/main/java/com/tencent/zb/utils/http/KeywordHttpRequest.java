/*
 * Asks the task service to explain a keyword for a product. It sends both values as query
 * parameters with the user's openid cookie through HttpRequest.okHttpGet and returns the JSON
 * reply, or null on failure.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KeywordHttpRequest extends HttpRequest {

    public static final String TAG = "KeywordHttpRequest";

    /**
     * 获取关键词解释
     * */
    public static JSONObject getKeywordExplainFromRemote(TestUser user, String product, String keyword) {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf turns a null keyword or product into the text "null", which is then sent
        // as the value.
        map.put("keyword", String.valueOf(keyword));
        map.put("product", String.valueOf(product));
        String skey_cookie = "uin=" + user.getUin() + "; skey="
                + user.getPSKey();
        // The cookie is built outside the try, so a null user throws here instead of being logged.
        String openid_cookie = "uin=" + user.getUin()
                + "; useopenid=1; appid=YOUR_APP_ID; openid="
                + user.getOpenId() + "; access_token="
                + user.getAccessToken();
        JSONObject json = null;
        try {
            json = okHttpGet("https://task.service.example/index.php/api/getKeywordExplain",
                    map, openid_cookie);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_KEYWORD_EXPLAIN Fail");

        }
        return json;
    }
}
