/*
 * Wraps each guild-related server endpoint in its own static method, which returns the parsed JSON
 * reply. Every method builds a string-to-string parameter map from its arguments and composes a
 * cookie header from the TestUser's uin, openid and access token. It then passes both to an
 * inherited HttpRequest helper: okHttpPostForm for guild creation and okHttpGet for all other
 * calls. Any exception from the helper is caught and logged under TAG, and the method then returns
 * null, so callers must null-check the result. No state is kept between calls, so they can be made
 * in any order.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuildHttpRequest extends HttpRequest {
    /**
     * Log tag passed to Log.e in every catch block of this class.
     */
    public static final String TAG = "GuildHttpRequest";

    /**
     * Sends the audit outcome for one guild feedback report. guildId and processResult go as
     * decimal strings (processResult 1 becomes "1"), and reportId is sent exactly as given.
     */
    public static JSONObject AuditGuildFeedbackFromRemote(TestUser tu, int guildId, String reportId, int processResult){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));
        params.put("reportId", reportId);
        params.put("processResult", String.valueOf(processResult));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        // Cookie header identifying the caller. For a user with uin 10001 it reads "uin=10001;
        // useopenid=1; appid=...; openid=<openId>; access_token=<token>". Every method in this
        // class rebuilds the same layout, so a change to it has to be repeated in each one.
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/auditGuildReportInfo", params,  tencentCookies);
        }catch (Exception e){
            // On any exception the message is logged and ret stays null, which is what the caller
            // receives.
            Log.e(TAG, "AuditGuildFeedbackFromRemote Fail");
        }

        return ret;
    }

    /**
     * Fetches one page of per-case statistics, and taskId is always sent, even when it is zero.
     * The parameter order here is guildId, handled, taskId, while GetGuildTaskStaticsFromRemote
     * takes taskId before handled, so check positional arguments against the signature.
     */
    public static JSONObject GetGuildCaseStaticsFromRemote(TestUser tu, int guildId, int handled, int taskId, int page, int perNum){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("guildId", String.valueOf(guildId));
        params.put("handled", String.valueOf(handled));
        params.put("taskId", String.valueOf(taskId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildCaseStatis", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "GetGuildCaseStaticsFromRemote Fail");
        }

        return ret;
    }

    public static JSONObject GetGuildTaskStaticsFromRemote(TestUser tu, int guildId, int taskId, int handled, int page, int perNum){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("guildId", String.valueOf(guildId));
        params.put("handled", String.valueOf(handled));
        // A taskId of zero or less is left out of the parameters instead of being sent as "0". For
        // example, taskId 0 sends only page, perNum, guildId and handled.
        if(taskId>0)
            params.put("taskId", String.valueOf(taskId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildTaskStatis", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "GetGuildTaskStaticsFromRemote Fail");
        }

        return ret;
    }

    /**
     * Submits a decision on the join application from applyUin. The guild id is taken from the
     * caller's own TestUser, not from a parameter.
     */
    public static JSONObject auditMemberFromRemote(TestUser tu, String applyUin, int opinion, String opinionDesc){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        // tu.getGuild() must be non-null here. This line runs before the try block, so a
        // NullPointerException reaches the caller instead of turning into a null return.
        params.put("guildId", String.valueOf(tu.getGuild().getId()));
        params.put("applyUin", applyUin);
        params.put("opinion", String.valueOf(opinion));
        params.put("opinionDesc", opinionDesc);

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/auditJoinGuildApply", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_MEMBER_AUDIT Fail");
        }

        return ret;
    }

    /**
     * Sends guildId as the only parameter; the caller is identified only by the cookie header.
     */
    public static JSONObject cancelCreateGuildFromRemote(TestUser tu, int guildId){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/cancelCreateGuild", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_CANCEL_CREATE Fail");
        }

        return ret;
    }

    /**
     * Same request shape as cancelCreateGuildFromRemote, sent to the cancelJoinGuild endpoint
     * instead.
     */
    public static JSONObject cancelJoinGuildFromRemote(TestUser tu, int guildId){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/cancelJoinGuild", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_CANCEL_JOIN Fail");
        }

        return ret;
    }

    /**
     * Creates a guild from the name, declaration and badge held in g. Unlike every other method
     * here, it sends them through okHttpPostForm instead of okHttpGet.
     */
    public static JSONObject createGuild(TestUser tu, Guild g){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", g.getName());
        params.put("declaration", g.getDeclaration());
        params.put("badge", g.getBadge());

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpPostForm("https://crowdtest.example/index.php/api/createGuild", params,  tencentCookies);
        }catch (Exception e){
            // Unlike the other catch blocks in this class, this one passes the exception itself to
            // Log.e along with the message.
            Log.e(TAG, "createGuild Fail", e);
        }

        return ret;
    }

    /**
     * Batch form of drawGuildTaskFromServer against the same drawGuildTask endpoint. catArr is
     * sent unchanged as the taskId value, so it must already be in the form the server expects. A
     * null catArr is sent as the string "null", because String.valueOf returns that text for a
     * null object.
     */
    public static JSONObject drawGuildTaskBatchFromServer(TestUser tu,String catArr){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();

        String skey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        // As in auditMemberFromRemote, the guild id comes from the caller's own guild and is read
        // outside the try. A null tu.getGuild() therefore throws to the caller.
        params.put("guildId", String.valueOf(tu.getGuild().getId()));
        params.put("taskId", String.valueOf(catArr));
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/drawGuildTask", params,  tencentCookies);
        }catch (Exception ex){
            Log.e(TAG, "ZB_POST_GUILD_DRAW Fail");
        }

        return ret;
    }

    /**
     * Draws one task for the caller's guild, with taskId sent as a decimal string (42 becomes
     * "42").
     */
    public static JSONObject drawGuildTaskFromServer(TestUser tu,int taskId){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();

        String skey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        params.put("guildId", String.valueOf(tu.getGuild().getId()));
        params.put("taskId", String.valueOf(taskId));
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/drawGuildTask", params,  tencentCookies);
        }catch (Exception ex){
            Log.e(TAG, "ZB_POST_GUILD_DRAW Fail");
        }

        return ret;
    }

    /**
     * Fetches one page of the caller's guild create or join records. createOrJoin is sent under
     * the key isCreateOrJoin, and its accepted values are set by the server.
     */
    public static JSONObject getGuildCreateJoinFlow(TestUser tu, int createOrJoin, int page, int perNum){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("isCreateOrJoin", String.valueOf(createOrJoin));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getCreateOrJoinFlow", params,  tencentCookies);
        }catch (Exception ex){
            Log.e(TAG, "getGuildCreateJoinFlow Fail");
        }

        return ret;
    }

    /**
     * Fetches the cases of tasks drawn by guild guildId, with the id as the only parameter.
     */
    public static JSONObject getGuildDrawedTaskCasesFromRemote(TestUser tu, int guildId){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getDrawedTaskCases", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_DRAWED_TASK_CASES Fail");
        }

        return ret;
    }

    /**
     * Fetches one page of guild feedback filtered by task, case and handled state. All six numbers
     * are always sent, zeros included; unlike GetGuildTaskStaticsFromRemote, no filter is dropped
     * here.
     */
    public static JSONObject getGuildFeedbackFromRemote(TestUser tu, int guildId, int taskId, int caseId,  int isHandled, int page, int perNum){
        JSONObject ret = null;

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("guildId", String.valueOf(guildId));
        params.put("taskId", String.valueOf(taskId));
        params.put("caseId", String.valueOf(caseId));
        params.put("isHandled", String.valueOf(isHandled));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildFeedback", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "getGuildFeedbackFromRemote Fail");
        }

        return ret;
    }

    /**
     * guildId is a long here, so ids beyond the int range pass through String.valueOf(long)
     * without truncation.
     */
    public static JSONObject getGuildInfo(TestUser tu, long guildId){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildInfo", params,  tencentCookies);
        }catch (Exception ex){
            Log.e(TAG, "getGuildInfo Fail");
        }

        return ret;
    }

    /**
     * Fetches one page of the guild list, sending only page and perNum. For example, page 1 with
     * perNum 20 sends the values "1" and "20".
     */
    public static JSONObject getGuildList(TestUser tu, int page, int perNum) {
        JSONObject ret = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildList", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_LIST Fail");
        }

        return ret;
    }

    /**
     * Looks up one member by memberUin, sent as given; no guild id is included.
     */
    public static JSONObject getGuildMemberInfoFromRemote(TestUser tu, String memberUin){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberUin", memberUin);

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildMemberInfo", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_MEMBER_INFO Fail");
        }

        return ret;
    }

    /**
     * Fetches one page of the members of guild guildId filtered by status. All four values go as
     * decimal strings.
     */
    public static JSONObject getGuildMemberListFromRemote(TestUser tu, long guildId,int status,int page,int perNum){
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildMemberList", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_MEMBER_LIST Fail");
        }

        return ret;
    }

    /**
     * The parameter map stays empty, so the request carries only the cookie header to identify the
     * caller.
     */
    public static JSONObject getGuildRedPointCnt(TestUser tu){
        JSONObject ret  = null;
        HashMap<String, String> params = new HashMap<>();
        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();

        try{
            ret =  HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildRedPointCnt", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG,"getGuildRedPointCnt Fail");
        }

        return ret;
    }

    /**
     * Fetches one page of the reward records of guild guildId; page, perNum and guildId all go as
     * decimal strings.
     */
    public static JSONObject getGuildRewardFlow(TestUser tu, int guildId, int page,int perNum) {
        JSONObject ret  = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perNum", String.valueOf(perNum));
        params.put("guildId", String.valueOf(guildId));


        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getGuildRewardFlow", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "getGuildRewardFlow Fail");
        }

        return ret;
    }

    /**
     * Like getGuildRedPointCnt, it sends no parameters. The cookie alone tells the server whose
     * guild info is wanted.
     */
    public static JSONObject getMyGuldInfoFromServer(TestUser tu){
        JSONObject ret      = null;
        HashMap<String, String> params = new HashMap<>();

        String skey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/getMyGuildInfo", params, tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_MY_INFO Fail");
        }

        return ret;
    }

    /**
     * Applies to join guild guildId on behalf of the user named in the cookie.
     */
    public static JSONObject guildJoinFromRemote(TestUser tu, long guildId){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guildId", String.valueOf(guildId));

        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/applyJoinGuild", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_JOIN Fail");
        }

        return ret;
    }

    /**
     * Removes memUin from the caller's own guild with an opinion code and description. The
     * description goes under the key opinionDesc, the same key auditMemberFromRemote uses.
     */
    public static JSONObject kickoutMemberFromRemote(TestUser tu, String memUin,int opinion,String opiniondesc){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();
        // Same precondition as auditMemberFromRemote: a null guild on tu throws here, before the
        // try block is reached.
        params.put("guildId", String.valueOf(tu.getGuild().getId()));
        params.put("memUin", memUin);
        params.put("opinion", String.valueOf(opinion));
        params.put("opinionDesc", opiniondesc);


        String cookieSkey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/kickoutGuild", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_KICKOUT Fail");
        }

        return ret;
    }

    /**
     * Asks to leave guild guildId. Only the guild id is sent; the member leaving is the one named
     * in the cookie.
     */
    public static JSONObject retreatGuildFromServer(TestUser tu,int guildId){
        JSONObject ret      = null;
        Map<String, String> params = new HashMap<String, String>();

        String skey  = "uin="+tu.getUin()+"; skey="+tu.getPSKey();
        String tencentCookies = "uin=" + tu.getUin() + "; useopenid=1; appid=YOUR_APP_ID; openid=" + tu.getOpenId() + "; access_token=" + tu.getAccessToken();
        try{
            params.put("guildId", String.valueOf(guildId));
            ret = HttpRequest.okHttpGet("https://crowdtest.example/index.php/api/retreatGuild", params,  tencentCookies);
        }catch (Exception e){
            Log.e(TAG, "ZB_POST_GUILD_RETREAT Fail");
        }

        return ret;
    }
}
