/*
 * Talks to the task server's feedback endpoints. Two paged GETs read product feedback and the
 * conversation history of one feedback ticket. A multipart POST submits new feedback along with
 * device environment info. Every call sends a cookie built from the user's uin, openid and access
 * token, and each returns the parsed JSON reply, or null after logging a failure.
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
 * 问题反馈请求类
 */
public class FeedbackHttpRequest extends HttpRequest {

    public static final String TAG = "FeedbackHttpRequest";

    /**
     * 获取产品反馈
     * @param user user
     * @param page page
     * @param perNum perNum
     * @return 获取的产品反馈
     */
    public static JSONObject getProductFeedbacksFromRemote(TestUser user, int page, int perNum){
        JSONObject rspJson=null;

        Map<String, String> params = new HashMap<String, String>();

        // page and perNum go into the query as decimal text. No range check is made, so zero or
        // negative values reach the server unchanged.
        params.put("page",String.valueOf(page));
        params.put("perNum",String.valueOf(perNum));

        String cookie="uin="+user.getUin()+"; skey="+user.getPSKey();
        try
        {
            String authCookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();
            rspJson=okHttpGet("https://task.example/index.php/api/getFeedBacks", params, authCookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getProductFeedbacksFromRemote Fail");
        }

        return rspJson;
    }

    /**
     * 获取任务反馈(针对于一个反馈单的所有历史对话)
     * @param user    user
     * @param page    page
     * @param perNum  perNum
     * @param quesId  quesId 反馈单编号
     * @return        获取的任务反馈
     */
    public static JSONObject getTaskFeedbacksFromRemote(TestUser user, int page, int perNum, long quesId){
        JSONObject rspJson=null;

        Map<String, String> params = new HashMap<String, String>();

        params.put("page",String.valueOf(page));
        params.put("perNum",String.valueOf(perNum));
        // quesId selects the one ticket whose history is returned. page and perNum page through
        // that history the same way as for product feedback.
        params.put("quesId",String.valueOf(quesId));

        String cookie="uin="+user.getUin()+"; skey="+user.getPSKey();
        try
        {
            String authCookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();
            rspJson=okHttpGet("https://task.example/index.php/api/getMyTaskBugReport", params, authCookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getTaskFeedbacksFromRemote Fail");
        }

        return rspJson;
    }

    /**
     * 提交反馈
     * @param ftype 反馈类型
     * @param pkgName 包名
     * @param sFeedback 反馈内容
     * @param tags 反馈的标签(格式:["1", "2"])最多三项
     * @param imageUrl 附图
     * @param productName 任务包名称
     * @param version 版本
     * @return 返回的json
     */
    public static JSONObject reportFeedback(Activity activity, TestUser user, String ftype, String productName, String pkgName, String version, String sFeedback, String tags, String imageUrl){
        JSONObject rspJson=null;
        Map<String, String> params = new HashMap<String, String>();
        //添加环境信息
        params.put("envInfo", DeviceUtil.getEnvInfo(activity));
        params.put("sFeedback",sFeedback);
        params.put("ftype",ftype);
        params.put("pkgName", pkgName);
        params.put("productName", productName);
        params.put("version", version);
        // tags is passed through as one string, already in the array form shown in the doc
        // comment, such as ["1", "2"]. Nothing here checks the three-item limit.
        params.put("tags",tags);
        params.put("imageUrl",imageUrl);
        try{
            String authcookie="uin="+user.getUin()+"; skey="+user.getPSKey();
            // The value sent is cookie, which holds the uin, openid and access-token form used by
            // the other requests. authcookie holds the skey form.
            String cookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();

            // Posted as multipart to reportFeedback, with null as the third argument. The reply is
            // returned, or null after the exception is logged with its stack trace.
            rspJson=okHttpPostMultipart("https://task.example/index.php/api/reportFeedback", params, null, cookie);
        }catch (Exception e){
            Log.e(TAG, "reportFeedback Fail", e);
        }
        return rspJson;
    }

}
