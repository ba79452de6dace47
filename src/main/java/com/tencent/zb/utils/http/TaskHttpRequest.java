/*
 * Wraps each test-platform API call as a static method that returns the server's JSON reply. Each
 * method copies its arguments into a string-to-string parameter map, builds a cookie header from
 * the TestUser's uin, openid and access token, and calls the inherited okHttpGet (or
 * okHttpPostJson for checkCollectValid). Any exception thrown by the request is logged under TAG
 * and turns into a null return, so callers must null-check the result. The cookie and most
 * parameters are built before the try block, so a null user, task or context throws to the caller
 * instead of yielding null. The class keeps no state apart from the TAG constant, and no method
 * depends on another having been called first.
 */
package com.tencent.zb.utils.http;

import android.content.Context;

import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends HttpRequest only to reach its static request helpers; every member here is static, so
 * the class is never instantiated for its behaviour.
 */
public class TaskHttpRequest extends HttpRequest {
    /**
     * Log tag shared by every debug and error message in this class.
     */
    public static final String TAG = "TaskHttpRequest";

    /**
     * 获取最新的公测任务
     */
    public static JSONObject getTaskFromRemote(TestUser user, int page, int perNum, long time, int expired) {
        // The request map holds only strings, so each numeric argument goes through
        // String.valueOf; for example page 2 and perNum 20 are sent as "2" and "20".
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("time", String.valueOf(time));
        params.put("expired", String.valueOf(expired));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getVersions";
        String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        // Only this cookie is passed to the request: it carries uin, a useopenid=1 flag, the app
        // id, the openid and the access token, all separated by "; ". The plain skey cookie built
        // just above is not sent.
        String cookie2 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            // If okHttpGet throws, res stays null and that null is what the caller receives.
            res = okHttpGet(uri, params, cookie2);
        } catch (Exception e) {
            Log.e(TAG, "GET_TASK Fail");
        }

        return res;

    }

    /**
     * 获取最新的公测任务，带展示类型
     */
    public static JSONObject getTaskFromRemote(TestUser user, int page, int perNum, long time, int expired, int taskShowType) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("time", String.valueOf(time));
        params.put("expired", String.valueOf(expired));
        // Identical to the overload above except for the extra taskShowType parameter; both
        // overloads call the same endpoint with the same cookie.
        params.put("taskShowType", String.valueOf(taskShowType));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getVersions";
        String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie2 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie2);
        } catch (Exception e) {
            Log.e(TAG, "GET_TASK Fail");
        }

        return res;

    }

    /**
     * 获取任务信息
     * (getTaskInfo)
     *
     * @param user 所有需要用到的用户信息
     * @param id   必填，任务在公测平台中的唯一 id
     */
    public static JSONObject getTaskInfoFromRemote(TestUser user, int id) {
        Map<String, String> params = new HashMap<>();
        // The task id is the only query parameter; the user is identified solely through the
        // cookie.
        params.put("id", String.valueOf(id));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getTaskInfo";
        String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie2 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie2);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_TASK_INFO Fail");
        }

        return res;

    }

    /**
     * 获取“找内测”任务
     * (searchAct)
     *
     * @param user 所有需要用到的用户信息
     */
    public static JSONObject getTaskByNameFromRemote(
        TestUser user,
        String name,
        int page,
        int perNum,
        int isGuildTask,
        int productId,
        int executeType,
        int isDrawed,
        int isExpired) {
        Map<String, String> params = new HashMap<>();
        // name is passed through String.valueOf(Object), so a null name is sent as the four-letter
        // text "null" rather than being left out.
        params.put("name", String.valueOf(name));
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("isGuildTask", String.valueOf(isGuildTask));
        params.put("productId", String.valueOf(productId));
        params.put("executeType", String.valueOf(executeType));
        params.put("isDrawed", String.valueOf(isDrawed));
        params.put("isExpired", String.valueOf(isExpired));

        // Logs every search parameter at debug level before the request is sent, which helps when
        // matching client filters against server results.
        Log.d(TAG, "get task by name from remote:" + params.toString());

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/searchAct";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_SEARCH_TASK Fail");
        }

        return res;

    }

    /**
     * 获取推荐任务
     * getRecommend
     *
     * @param user 所有需要用到的用户信息
     */
    public static JSONObject getRecommendTaskFromRemote(TestUser user, int page, int perNum) {
        Map<String, String> params = new HashMap<>();
        // Paging is the only input here; which tasks are recommended is left entirely to the
        // server and the cookie's user.
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getRecommend";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_RECOMMEND_TASK Fail");
        }

        return res;

    }

    /**
     * 获取最新活动信息
     * getDynamic
     *
     * @param user 所有需要用到的用户信息
     */
    public static JSONObject getDynamicFromRemote(TestUser user, int page, int perNum) {
        // Uses the same page and perNum paging pair as the recommendation call, but against the
        // activity-news endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getDynamic";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_NEWS Fail");
        }

        return res;

    }

    /**
     * 获取未报名的任务
     *
     * @param user 所有需要用到的用户信息
     */
    public static JSONObject getUnsingupCnt(TestUser user) {
        // The map stays empty, so the count is scoped only by the user identity in the cookie.
        Map<String, String> params = new HashMap<>();

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getUnsignupTasks";

        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();

        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_UNSIGNUP_TASK Fail");
        }

        return res;

    }

    /**
     * 获取任务详情
     *
     * @param user 所有需要用到的用户信息
     * @param id   必填，任务在公测平台中的唯一 id
     */
    public static JSONObject getTaskCaseInfoFromRemote(TestUser user, int id) {
        Map<String, String> params = new HashMap<>();
        // Takes the same id parameter as getTaskInfoFromRemote but calls the activity-detail
        // endpoint, so the two return different payloads for one task.
        params.put("id", String.valueOf(id));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getActDetail";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_SIGNUP_CASE Fail");
        }

        return res;

    }

    /**
     * 获取个人信息
     *
     * @param user 所有需要用到的用户信息
     */
    public static JSONObject getUserInfoFromRemote(TestUser user) {
        // No query parameters are sent; the profile returned is the one for the uin and openid in
        // the cookie.
        Map<String, String> params = new HashMap<>();

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getUserInfo";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_USERINFO Fail");
        }

        return res;

    }

    /**
     * 检查采集数据的合法性
     * checkCollectValid
     *
     * @param user       用户信息
     * @param sigAndExts 以 JSON 形式提交的请求体
     */
    public static JSONObject checkCollectValid(TestUser user, JSONObject sigAndExts) {
        Log.d(TAG, "get cases feedback");

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/checkCollectValid";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();

        try {
            // The only POST in this class: sigAndExts is sent as the JSON request body instead of
            // a parameter map, and a failure is logged together with its stack trace.
            res = okHttpPostJson(uri, sigAndExts, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_POST_COLLECT_CHECK_VALID Fail", e);
        }

        return res;

    }

    /**
     * 提交反馈信息到公测后台
     * reportFeedback
     *
     * @param user      用户信息
     * @param ftype     反馈类型
     * @param sFeedback 反馈内容
     */
    public static JSONObject reportFeedback(TestUser user, String ftype, String sFeedback) {
        Map<String, String> params = new HashMap<>();
        // These values are stored without String.valueOf, so a null ftype or sFeedback reaches the
        // map as a real null rather than the text "null".
        params.put("sFeedback", sFeedback);
        params.put("ftype", ftype);

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/reportFeedback";
        String cookie22 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie222 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();

        try {
            res = okHttpGet(uri, params, cookie222);
        } catch (Exception e) {
            Log.e(TAG, "POST_FEEDBACK Fail");
        }

        return res;

    }

    /**
     * 获取历史反馈的 case
     * getCasesFeedback
     *
     * @param user    用户信息
     * @param context Android UI Context
     */
    public static JSONObject getCassFeedback(TestUser user, Context context) {
        Log.d(TAG, "get cases feedback");
        Map<String, String> params = new HashMap<>();
        // The IMEI and MAC are read before the try block, so any exception from DeviceUtil
        // propagates to the caller instead of producing a null return.
        params.put("imei", DeviceUtil.getIMEI(context));
        params.put("mac", DeviceUtil.getMac(context));

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getCasesFeedback";
        String cookie22 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie222 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie222);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_CASES_FEEDBACK Fail", e);
        }

        return res;

    }

    /**
     * 获取当前任务对应应用的配置
     *
     * @param user
     */
    public static JSONObject getTaskConfig(TestUser user) {
        // user.getTestTask() must be non-null. The log line tolerates null, but the version and
        // package reads below happen outside the try, so a missing task throws
        // NullPointerException to the caller.
        Log.d(TAG, "get task config from remote, task info:" + user.getTestTask());
        Map<String, String> params = new HashMap<>();
        // ctype is a fixed "1" here, while getAllAppConfig sends "3" to the same endpoint; this
        // one value is what separates the single-app request from the all-products request.
        params.put("ctype", "1");
        // The version goes through StringUtil.getVersionName before it is sent, whereas
        // getCaseFromRemote sends task.getVersion() unchanged.
        params.put("pkgVersion", StringUtil.getVersionName(user.getTestTask().getVersion()));
        params.put("pkgName", user.getTestTask().getPackageName());

        JSONObject res = null;

        String uri = "https://testplatform.example/index.php/api/getAppConfig";
        String cookie22 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie222 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie222);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_TASK_CONFIG Fail");
        }

        return res;

    }

    /**
     * 获取所有产品的全量配置文件
     *
     * @param user 用户信息
     */
    public static JSONObject getAllAppConfig(TestUser user) {
        Log.d(TAG, "get all product config");
        Map<String, String> params = new HashMap<>();
        // Sends only ctype "3" with no package name or version, so the reply is not tied to the
        // user's current task.
        params.put("ctype", "3");

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getAppConfig";
        String cookie222 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie2222 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();

        try {
            res = okHttpGet(uri, params, cookie2222);
        } catch (Exception e) {
            // This failure is logged at debug level with the exception, while most sibling methods
            // log at error level.
            Log.d(TAG, "Set config fail", e);
        }

        return res;

    }

    /**
     * 获取应用的最新版本信息
     *
     * @return 接口返回的 JSONObject，失败时为 null
     */
    public static JSONObject getPkgVersionFromRemote() {
        // Needs no TestUser: the map stays empty and no user data is read.
        Map<String, String> params = new HashMap<>();


        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getAppLatestVersion";
        try {
            // An empty string is passed as the cookie, so this request carries no user identity.
            res = okHttpGet(uri, params, "");
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_VERSIONCODE Fail");
        }
        return res;
    }

    /**
     * 获取报名接口的返回信息
     * appSignup
     *
     * @param user 所有需要用到的用户信息
     * @param id   必填，任务在公测平台中的唯一 id
     */
    public static JSONObject signupTaskFromRemote(TestUser user, int id) {
        Map<String, String> params = new HashMap<>();

        JSONObject res = null;
        // The task id is appended to the path, for example id 42 gives ".../appSignup/42"; the
        // parameter map stays empty.
        String uri = "https://testplatform.example/index.php/api/appSignup/" + String.valueOf(id);
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_SIGNUP_TASK Fail");
        }

        return res;

    }

    /**
     * 取消报名测试机会
     * cancelSignUp
     *
     * @param user   所有需要用到的用户信息
     * @param id     必填，任务在公测平台中的唯一 id
     * @param result 退出原因，作为 feedback 参数提交
     */
    public static JSONObject signupCancelTaskFromRemote(TestUser user, int id, String result) {
        // The double-brace form creates an anonymous HashMap subclass whose initializer fills the
        // map; it captures id and result, which Java requires to be effectively final. The
        // caller's reason text is sent under the "feedback" key, and the "result" key is always
        // the fixed value "3".
        Map<String, String> params = new HashMap<String, String>() {{
            put("feedback", result);
            put("taskId", String.valueOf(id));
            put("result", String.valueOf(3));
        }};

        JSONObject res = null;
        // The id is sent twice, once in the path and once as the taskId parameter, for example
        // ".../cancelSignUp/42" together with taskId=42.
        String uri = "https://testplatform.example/index.php/api/cancelSignUp/" + String.valueOf(id);
        String cookie22 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie222 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            res = okHttpGet(uri, params, cookie222);
        } catch (Exception e) {
            Log.e(TAG, "ZB_GET_SIGNUP_CANCEL_TASK Fail");
        }

        return res;

    }

    /**
     * Fetches the test cases for one task. time is fixed at "0", version is the task's raw version
     * string, and caseShowType is forwarded as given. task is dereferenced while the map is built,
     * before the try, so a null task throws to the caller.
     */
    public static JSONObject getCaseFromRemote(TestUser user, TestTask task, int caseShowType) {
        Map<String, String> params = new HashMap<String, String>() {{
            put("time", String.valueOf(0));
            put("version", task.getVersion());
            put("taskid", String.valueOf(task.getId()));
            put("caseShowType", String.valueOf(caseShowType));
        }};

        JSONObject res = null;
        String uri = "https://testplatform.example/index.php/api/getCases";
        String cookie2 = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        String cookie22 = "uin=" + user.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
        try {
            // Like the other GET wrappers, this returns null only when okHttpGet throws; otherwise
            // it returns whatever okHttpGet produced.
            res = okHttpGet(uri, params, cookie22);
        } catch (Exception e) {
            Log.e(TAG, "GET_CASE Fail");
        }
        return res;
    }
}
