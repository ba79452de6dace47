/*
 * Fetches temporary Cos signing keys from the task server. The GET carries no parameters, only the
 * user's openid and access-token cookie. The parsed JSON reply is returned, or null when the
 * request throws, in which case only a message is logged.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Cos 相关http请求
 */
public class CosHttpRequest extends HttpRequest
{
    public static final String TAG = "CosHttpRequest";

    /**
     * 获取临时sign
     *
     * @param user user
     * @return 临时sign
     */
    public static JSONObject getCosSignFromRemote(TestUser user)
    {
        JSONObject rspJson = null;
        HashMap<String, String> params = new HashMap<String, String>();

        String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        try
        {
            String authcookie = "uin=" + user.getUin() + "; useopenid=1" +
                    "; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
            rspJson = okHttpGet("https://task.example/index.php/api/getCosTempKeys", params, authcookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getCosSignFromRemote Fail");
        }

        return rspJson;
    }

}
