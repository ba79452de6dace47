/*
 * Sends appeal requests about an abnormal report to the task server. One method posts the appeal
 * form with environment info and attachment links, and the other fetches an appeal's detail. Both
 * send a cookie built from the user's uin, openid and access token. Both return the parsed JSON
 * reply, or null after logging an exception.
 */
package com.tencent.zb.utils.http;

import android.app.Activity;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申诉管理的请求类
 */
public class AppealHttpRequest extends HttpRequest {

    public static final String TAG = "AppealHttpRequest";

    /**
     * 提交申诉反馈
     *
     * @param activity
     * @param user
     * @param rId
     * @param feedback
     * @param imgUrl
     * @param attachment
     * @param logUrl
     * @return
     */
    public static JSONObject AppealFeedback(Activity activity, TestUser user, long rId, String feedback,String imgUrl,String attachment,String logUrl){
        // Stays null if the post throws, so callers must check for null before reading the reply.
        JSONObject rspJson = null;
        Map<String, String> params = new HashMap<String, String>();
        //添加环境信息
        params.put("envInfo", DeviceUtil.getEnvInfo(activity));
        //异常用例id
        params.put("reportId", String.valueOf(rId));
        //异常原因说明
        params.put("feedback", feedback);
        //添加附图图片链接
        params.put("imageUrl", imgUrl);
        //添加附件链接
        params.put("attachment", attachment);
        //添加附件地址
        params.put("logUrl", logUrl);

        try
        {
            String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
            String authcookie = "uin=" + user.getUin() + "; useopenid=1" +
                    "; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
            // Form POST to reportAppeal with the openid cookie. Any exception is logged with its
            // stack trace and null is returned.
            rspJson = okHttpPostForm("https://task.example/index.php/api/reportAppeal", params, authcookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "AppealFeedback Fail", e);
        }

        return rspJson;
    }

    /**
     * 得到异常详情
     * @param user user
     * @return 得到的异常详情
     */
    public static JSONObject getAppealDetail(TestUser user,int reportId){
        JSONObject rspJson = null;
        Map<String, String> params = new HashMap<String, String>();

        params.put("reportId",String.valueOf(reportId));

        String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        try
        {
            String authcookie = "uin=" + user.getUin() + "; useopenid=1" +
                    "; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
            // Query-string GET to getAppealDetail with reportId. On failure only a message is
            // logged, without the exception.
            rspJson = okHttpGet("https://task.example/index.php/api/getAppealDetail", params, authcookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getAppealDetail Fail");
        }

        return rspJson;
    }

}
