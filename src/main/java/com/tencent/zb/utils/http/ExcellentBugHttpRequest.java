/*
 * Fetches one page of the excellent bug list from the task server. The request is a GET signed
 * with the user's openid and access-token cookie.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 优秀bug榜单
 */
public class ExcellentBugHttpRequest extends HttpRequest {

    public static final String TAG = "ExcellentBugHttpRequest";

    /**
     * page and perNum are sent as decimal text in the query, with no range check. The parsed reply
     * is returned, or null when the request throws; the exception itself is not logged.
     */
    public static JSONObject getExcellenBugsFromRemote(TestUser user, int page, int perNum){
        JSONObject rspJson=null;

        Map<String, String> params = new HashMap<String, String>();

        params.put("page",String.valueOf(page));
        params.put("perNum",String.valueOf(perNum));

        String cookie="uin="+user.getUin()+"; skey="+user.getPSKey();
        try
        {
            String authCookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();
            rspJson=okHttpGet("https://task.example/index.php/api/getExcellentBugs", params, authCookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getExcellenBugsFromRemote Fail");
        }

        return rspJson;
    }

}
