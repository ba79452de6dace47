/*
 * Turns task server replies about test cases into TestCase objects and reports case results back.
 * The two fetch methods get raw JSON through TaskHttpRequest and check that result is 0. They then
 * append one TestCase per array entry to the caller's list, so the caller decides whether to clear
 * the list first. getCaseFromRemote also fills the caller's TaskPassInfo with totals. The report
 * and flow methods send form or query requests with the user's openid cookie and return the raw
 * JSON, or null on failure.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用例相关http请求
 */
public class CaseHttpRequest extends HttpRequest
{
    public static final String TAG = "CaseHttpRequest";

    /**
     * 获取最新的待办用例
     *
     * @param user user
     * @param cases 所有用例，如果有新增用例返回，直接将其添加到该列表
     * @param taskPassInfo taskPassInfo
     * @param taskId 任务id
     *
     * @return 最新数据更新时间，0表示从未更新过
     */
    public static long getCaseFromRemote(TestUser user, List<TestCase> cases, TaskPassInfo taskPassInfo, int taskId)
    {
        Log.d(TAG, "start to get cases from server");
        // 0 is returned for no reply, for a non-zero result and for a parse error, so callers
        // can't tell these cases apart from a server time of 0.
        long time = 0;
        int caseId;
        JSONArray array;

        JSONObject rspJson = TaskHttpRequest.getCaseFromRemote(user, user.getTestTask(), taskId);
        // With a null reply, neither cases nor taskPassInfo is touched.
        if (rspJson != null)
        {
            try
            {
                int result = rspJson.getInt("result");
                if (result == 0)
                {
                    // Each optional key falls back to 0 when absent, so a reply without totals
                    // resets the pass info to zeros instead of keeping old values.
                    time = (rspJson.has("time") ? rspJson.optLong("time") : 0); // 时间

                    int totalCnt = (rspJson.has("totalCnt") ? rspJson.optInt("totalCnt") : 0); // 任务总用例数
                    taskPassInfo.setTotalCnt(totalCnt);

                    int passCnt = (rspJson.has("passNum") ? rspJson.optInt("passNum") : 0); // 通过数
                    taskPassInfo.setPassCnt(passCnt);

                    double passRate = (rspJson.has("passRate") ? rspJson.optDouble("passRate") : 0);
                    taskPassInfo.setPassRate(passRate);

                    int totalIntegral = (rspJson.has("totalIntegral") ? rspJson.optInt("totalIntegral") : 0); // 合计积分
                    taskPassInfo.setTotalIntegral(totalIntegral);

                    Log.d(TAG, "task pass info:" + taskPassInfo.toString());

                    // getJSONArray throws if data is missing. The JSONException is caught below,
                    // but pass info already set and cases already appended stay in place.
                    array = rspJson.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        TestCase testCase = new TestCase();

                        caseId = object.optInt("id"); // id
                        testCase.setId(caseId);

                        // A missing name falls back to the description text. The type defaults to
                        // 1 here, but to 2 in getTaskCaseFromRemote.
                        String caseName = object.has("name") ? object.optString("name") : object.optString("description");
                        testCase.setName(caseName); // name

                        int caseType = object.has("type") ? object.optInt("type") : 1;
                        testCase.setType(caseType); // type

                        testCase.setScheme(object.has("scheme") ? object.optString("scheme") : ""); // scheme

                        testCase.setNotice(object.has("notice") ? object.optString("notice") : ""); // notice

                        testCase.setDesc(object.has("description") ? object.optString("description") : ""); // description

                        testCase.setStep(object.has("steps") ? object.optString("steps") : ""); // step

                        testCase.setExpectResult(object.has("expectResult") ? object.optString("expectResult") : ""); // expectResult

                        testCase.setDetailImgs( object.has("detailImg") ? object.optString("detailImg") : "");//detailImg

                        int reportStatus = object.has("reportStatus") ? object.optInt("reportStatus") : 0;
                        testCase.setReportStatus(reportStatus); // report status

                        // A report of -1 means the case is not done yet: status 0 and result 0.
                        // Any other value, say 2, marks the case done (status 1) and stores 2 as
                        // its result. With no report key at all, the case is treated as not done.
                        if (object.has("report")) { // check report is existed
                            int report = object.optInt("report");
                            testCase.setStatus( report == -1 ? 0 : 1); // status indicate whether the case is done, 0 no, 1 yes
                            if (report != -1)
                                testCase.setResult(report); // result
                            else
                                testCase.setResult(0);
                        }
                        else {
                            testCase.setStatus(0); // status
                            testCase.setResult(0); // result
                        }

                        // optInt gives 0 when integral is missing.
                        int integral = object.optInt("integral"); // integral
                        testCase.setIntegral(integral);

                        Log.d(TAG, "TestCase: " + testCase.toString());
                        cases.add(testCase);
                    }
                    // The count is the size of the whole list, including any cases the caller had
                    // added before this call.
                    Log.i(TAG, "found new " + cases.size() + " cases, cases: " + cases.toString());
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "getCaseFromRemote content is unknow", e);
                // A parse error returns 0 even if a time was read before the failure.
                time = 0;
            }
        }
        return time;
    }


    /**
     * 获取任务信息和任务对应的用例信息
     *
     * @param user 用户
     * @param task 之前任务信息
     * @param cases 最新用例信息
     *
     * @return 始终返回0
     */
    public static long getTaskCaseFromRemote(TestUser user, TestTask task, List<TestCase> cases)
    {
        Log.d(TAG, "start to get task and cases info from server");

        JSONArray array;
        // The reply is not checked for null. If the fetch returns null, getInt throws a
        // NullPointerException, which the JSONException handler doesn't catch, so it reaches the
        // caller.
        JSONObject rspJson = TaskHttpRequest.getTaskCaseInfoFromRemote(user, task.getId());
        try
        {
            int result = rspJson.getInt("result");
            Log.i(TAG, "getTaskCaseFromRemote result: " + result);
            if (result == 0)
            {
                JSONObject data = rspJson.getJSONObject("data");

                // Here the cases sit under data.cases, not at the top level as in
                // getCaseFromRemote.
                array = data.getJSONArray("cases");
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    TestCase testCase = new TestCase();

                    int caseId = object.has("id") ? object.optInt("id") : 0; // id
                    testCase.setId(caseId);

                    String caseName = object.has("name") ? object.optString("name") : "";
                    testCase.setName(caseName); // name

                    // The description is also filled from name. Status, result, report status and
                    // integral are left at the values a new TestCase starts with.
                    testCase.setDesc(object.has("name") ? object.optString("name") : ""); // description

                    testCase.setNotice(object.has("notice") ? object.optString("notice") : ""); // notice

                    // Type defaults to 2 for entries from this task-and-cases reply.
                    int caseType = object.has("type") ? object.optInt("type") : 2;
                    testCase.setType(caseType); // type

                    testCase.setScheme(object.has("scheme") ? object.optString("scheme") : ""); // scheme

                    testCase.setStep(object.has("steps") ? object.optString("steps") : ""); // step

                    testCase.setExpectResult(object.has("expectResult") ? object.optString("expectResult") : ""); // expectResult

                    testCase.setDetailImgs( object.has("detailImg") ? object.optString("detailImg") : "");//detailImg

                    cases.add(testCase);
                }

            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getTaskCaseFromRemote content is unknow", e);
        }

        // The return value is fixed at 0, and the parsed cases reach the caller only through the
        // cases list.
        return 0;
    }

    /**
     * 上报用例测试结果
     *
     * @param user 用户
     * @param testCase 提交的用例
     * @param params 上报参数
     *
     * @return 响应json包
     */
    public static JSONObject reportCaseResult(TestUser user, TestCase testCase, Map<String, String> params)
    {
        JSONObject rspJson = null;
        Map<String, String> paramMap = new HashMap<String, String>();

        try
        {
            // caseId is put in first, so a caseId key in params overwrites it.
            paramMap.put("caseId", String.valueOf(testCase.getId()));
            if(params!=null){
                Iterator iterator = params.keySet().iterator();
                while(iterator.hasNext()){
                    String key = (String)iterator.next();
                    // String.valueOf turns a null value into the text "null", which is then sent.
                    String value = String.valueOf(params.get(key));
                    paramMap.put(key, value);
                }
            }
            String cookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
            String authcookie = "uin=" + user.getUin() + "; useopenid=1" +
                    "; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();

            // Form POST to reportResult. Any exception, for example from a null testCase or user,
            // is logged and null is returned.
            rspJson = okHttpPostForm("https://task.example/index.php/api/reportResult", paramMap, authcookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "POST_RESULT Fail", e);
        }

        return rspJson;
    }
    
    /**
     * 获取异常单流转信息
     *
     * @param user 用户
     * @param taskId 任务id
     * @param caseId 用例id
     * @return 响应json包
     */
    public static JSONObject getCaseFlow(TestUser user, int taskId, int caseId)
    {
        JSONObject rspJson = null;
        Map<String, String> params = new HashMap<String, String>();

        params.put("taskId",String.valueOf(taskId));
        params.put("caseId",String.valueOf(caseId));

        String skeycookie = "uin=" + user.getUin() + "; skey=" + user.getPSKey();
        try
        {
            String authcookie = "uin=" + user.getUin() + "; useopenid=1" +
                    "; appid=YOUR_APP_ID; openid=" + user.getOpenId() + "; access_token=" + user.getAccessToken();
            // GET to getReportList with taskId and caseId as query values. Null is returned when
            // the request throws.
            rspJson = okHttpGet("https://task.example/index.php/api/getReportList", params, authcookie);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getCaseFlow Exception", e);
        }

        return rspJson;
    }
}
