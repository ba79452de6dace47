/*
 * Fetches banners, hot gifts, hot tasks and the caller's task integral info, one endpoint per
 * static method. Each method sends an empty parameter map with the cookie layout also used by
 * GuildHttpRequest and calls the inherited okHttpGet. It returns the JSON reply, or null after
 * logging if the call throws.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeHttpRequest extends HttpRequest {
    public static final String TAG = "HomeHttpRequest";

    /**
     * Returns null when okHttpGet throws, after logging the failure under TAG.
     */
    public static JSONObject getBannersFromRemote(TestUser tu) {
        HashMap<String, String> params = new HashMap<String, String>();

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        JSONObject banner = null;
        try{
            banner = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getBanners", params, tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "getBannersFromRemote Fail");
        }

        return banner;
    }

    /**
     * Takes the user as mTU and sends no parameters, so only the cookie identifies the caller.
     */
    public static JSONObject getHotGiftsFormServer(TestUser mTU) {
        HashMap<String, String> params = new HashMap<>();

        String cookieSkey  = "uin="+mTU.getUin()+"; skey="+mTU.getPSKey();
        String tencentCookies = "uin=" + mTU.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + mTU.getOpenId() + "; access_token=" + mTU.getAccessToken();
        JSONObject ret = null;
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getHotGifts", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG,"getHotGiftsFormServer Fail");
        }

        return ret;
    }

    /**
     * Same empty-parameter GET as getHotGiftsFormServer, aimed at the hot tasks endpoint.
     */
    public static JSONObject getHotTasksFromServer(TestUser mTU) {
        HashMap<String, String> params = new HashMap<>();

        String cookieSkey  = "uin="+mTU.getUin()+"; skey="+mTU.getPSKey();
        String tencentCookies = "uin=" + mTU.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + mTU.getOpenId() + "; access_token=" + mTU.getAccessToken();
        JSONObject ret = null;
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getHotasks", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG,"getHotTasksFromServer Fail");
        }

        return ret;
    }

    /**
     * Fetches the caller's task integral info. With no parameters, the user is identified only by
     * the uin, openid and access token in the cookie.
     */
    public static JSONObject getMyTaskIntegralInfoFromServer(TestUser mTU){
        HashMap<String, String> params = new HashMap<>();

        String cookieSkey  = "uin="+mTU.getUin()+"; skey="+mTU.getPSKey();
        String tencentCookies = "uin=" + mTU.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + mTU.getOpenId() + "; access_token=" + mTU.getAccessToken();
        JSONObject ret = null;
        try{
            ret =  HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getMyTaskIntegralInfo", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG,"getMyTaskIntegralInfoFromServer Fail");
        }
        return ret;
    }
}
