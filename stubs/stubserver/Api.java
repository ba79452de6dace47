// Replacement for the app's server, for tests and the start command; not the product's server.
// The JSON endpoints: one dispatcher and one small method per endpoint, each computing its reply
// from State and changing State as the client's use of it implies.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stubserver.State.arr;
import static stubserver.State.copy;
import static stubserver.State.newestFirst;
import static stubserver.State.now;
import static stubserver.State.o;
import static stubserver.State.set;
import static stubserver.State.split;

final class Api {

    /** One request: merged query and body params, the JSON body, the path argument and the caller. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        JSONObject json;
        String arg = "";
        JSONObject user;
        String uin = "";
        String openid = "";
        String fileName;
        byte[] file;
        String base = "";

        /** A param as text; the client's String.valueOf(null) ("null") counts as empty. */
        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return d;
            }
        }
    }

    final State s;

    static JSONObject ok(Object... kv) {
        JSONObject o = o(kv);
        set(o, "result", 0);
        if (!o.has("msg")) set(o, "msg", "ok");
        return o;
    }

    static JSONObject fail(String msg) {
        return o("result", 1, "msg", msg);
    }

    /** A paged list: count = all rows, data = rows of page (1-based) at perNum a page. */
    static JSONObject page(List<JSONObject> rows, Req r, Object... extra) {
        int per = r.i("perNum", 10), page = Math.max(1, r.i("page", 1));
        List<JSONObject> slice = per <= 0 ? rows
                : rows.subList(Math.min(rows.size(), (page - 1) * per), Math.min(rows.size(), page * per));
        JSONObject o = ok(extra);
        set(o, "count", rows.size());
        set(o, "data", arr(slice));
        return o;
    }

    final Map<String, Function<Req, JSONObject>> open = new HashMap<>(), routes = new HashMap<>();

    Api(State s) {
        this.s = s;
        open.put("getAppLatestVersion", r -> ok("data", s.seed.optJSONObject("appVersion")));
        open.put("getPackageInfo", r -> ok("data", o("pkgName", s.seed.optJSONObject("crowdPackage").optString("pkgName"))));
        open.put("getDownloadPkgInfo", r -> getDownloadPkgInfo(r));
        open.put("getUserInfo", r -> getUserInfo(r));
        routes.put("getMyProfile", r -> getMyProfile(r));
        routes.put("addProfile", r -> addProfile(r));
        routes.put("getBanners", r -> ok("data", arr(s.t("banners"))));
        routes.put("getYellowRolling", r -> getYellowRolling());
        routes.put("getYellowListByKind", r -> page(newestFirst(s.rows("notices", n -> n.optInt("kind") == r.i("kind", 1))), r));
        routes.put("getMyMessageCount", r -> ok("count", s.count("messages", m -> m.optString("uin").equals(r.uin) && m.optInt("kind") <= 2 && m.optInt("isRead") == 0)));
        routes.put("getMyMessageDetail", r -> getMyMessageDetail(r));
        routes.put("setMyMessageReaded", r -> setMyMessageReaded(r));
        routes.put("getHotasks", r -> getHotasks(r));
        routes.put("getHotGifts", r -> ok("data", arr(giftsByExchange().subList(0, Math.min(3, s.t("gifts").size())))));
        routes.put("getMyTaskIntegralInfo", r -> getMyTaskIntegralInfo(r));
        routes.put("getVersions", r -> getVersions(r));
        routes.put("searchAct", r -> searchAct(r));
        routes.put("getUnsignupTasks", r -> getUnsignupTasks(r));
        routes.put("appSignup", r -> appSignup(r));
        routes.put("cancelSignUp", r -> cancelSignUp(r));
        routes.put("getTaskInfo", r -> getTaskInfo(r));
        routes.put("getActDetail", r -> getActDetail(r));
        routes.put("getCases", r -> getCases(r));
        routes.put("reportResult", r -> reportResult(r));
        routes.put("getReportList", r -> getReportList(r));
        routes.put("getMyTaskBugReport", r -> getMyTaskBugReport(r));
        routes.put("checkCollectValid", r -> checkCollectValid(r));
        routes.put("getCasesFeedback", r -> getCasesFeedback(r));
        routes.put("getAppConfig", r -> getAppConfig(r));
        routes.put("reportFeedback", r -> reportFeedback(r));
        routes.put("getFeedBacks", r -> page(newestFirst(s.rows("feedbacks", f -> f.optString("uin").equals(r.uin))), r));
        routes.put("reportAppeal", r -> reportAppeal(r));
        routes.put("getAppealDetail", r -> getAppealDetail(r));
        routes.put("getIntegralFlow", r -> page(newestFirst(s.rows("integralFlow", f -> f.optString("uin").equals(r.uin)))
                .stream().map(s::named).collect(Collectors.toList()), r));
        routes.put("getIntegralRank", r -> getIntegralRank(r));
        routes.put("getAllGift", r -> page(s.t("gifts"), r));
        routes.put("getMyGift", r -> page(newestFirst(s.rows("giftHistory", g -> g.optString("uin").equals(r.uin))), r));
        routes.put("changeGift", r -> changeGift(r));
        routes.put("getExcellentBugs", r -> getExcellentBugs(r));
        routes.put("getKeywordExplain", r -> getKeywordExplain(r));
        routes.put("getProducts", r -> ok("data", arr(s.t("products"))));
        routes.put("getCosTempKeys", r -> getCosTempKeys());
        routes.put("getMyGuildInfo", r -> getMyGuildInfo(r));
        routes.put("getGuildList", r -> getGuildList(r));
        routes.put("getGuildInfo", r -> getGuildInfo(r));
        routes.put("getGuildRewardFlow", r -> getGuildRewardFlow(r));
        routes.put("createGuild", r -> createGuild(r));
        routes.put("cancelCreateGuild", r -> cancelGuild(r, 1, 4));
        routes.put("cancelJoinGuild", r -> cancelGuild(r, 2, 5));
        routes.put("applyJoinGuild", r -> applyJoinGuild(r));
        routes.put("getGuildMemberList", r -> getGuildMemberList(r));
        routes.put("getGuildMemberInfo", r -> getGuildMemberInfo(r));
        routes.put("auditJoinGuildApply", r -> auditJoinGuildApply(r));
        routes.put("kickoutGuild", r -> kickoutGuild(r));
        routes.put("retreatGuild", r -> retreatGuild(r));
        routes.put("drawGuildTask", r -> drawGuildTask(r));
        routes.put("getDrawedTaskCases", r -> getDrawedTaskCases(r));
        routes.put("getGuildFeedback", r -> getGuildFeedback(r));
        routes.put("auditGuildReportInfo", r -> auditGuildReportInfo(r));
        routes.put("getGuildCaseStatis", r -> getGuildCaseStatis(r));
        routes.put("getGuildTaskStatis", r -> getGuildTaskStatis(r));
        routes.put("getCreateOrJoinFlow", r -> getCreateOrJoinFlow(r));
        routes.put("getGuildRedPointCnt", r -> getGuildRedPointCnt(r));
    }

    /** The reply of endpoint name, or null when there is no such endpoint. */
    JSONObject call(String name, Req r) {
        if (open.containsKey(name)) return open.get(name).apply(r);
        Function<Req, JSONObject> f = routes.get(name);
        return f == null ? null : r.user == null ? fail("未登录") : f.apply(r);
    }

    // ---- user, profile ----

    JSONObject getUserInfo(Req r) {
        if (r.user == null) {
            String openid = r.openid;
            if (openid.isEmpty() || openid.equals("null")) return fail("未登录");
            long uin = s.t("users").stream().mapToLong(u -> u.optLong("uin")).max().orElse(10000) + 1;
            r.user = s.add("users", o("uin", String.valueOf(uin), "openid", openid, "nick", "用户" + uin, "avatar", "",
                    "creditVerifyStatus", 0, "creditVerifyTimes", 0));
            r.uin = r.user.optString("uin");
        }
        String uin = r.uin;
        int exp = s.experience(uin);
        JSONObject rk = s.rank(exp);
        List<JSONObject> signed = s.rows("signups", x -> x.optString("uin").equals(uin) && x.optInt("status") == 1);
        long completed = signed.stream().filter(x -> {
            int id = x.optInt("taskId");
            int cases = s.count("cases", c -> c.optInt("taskId") == id);
            return cases > 0 && s.reportedCases(uin, id) >= cases;
        }).count();
        return ok("data", o("uin", uin, "userName", r.user.optString("nick"), "avatar", r.user.optString("avatar"),
                "totalIntegral", s.balance(uin), "integralHistTotal", s.earned(uin, ""), "totalExperience", exp,
                "completedTaskNum", completed, "myTaskNum", signed.size(), "userIndex", s.userIndex(uin),
                "bigRank", rk.optInt("bigRank", 1), "smallRank", rk.optInt("smallRank", 1),
                "bigRankName", rk.optString("bigRankName"), "smallRankName", rk.optString("smallRankName"),
                "creditVerifyStatus", r.user.optInt("creditVerifyStatus")));
    }

    JSONObject getMyProfile(Req r) {
        JSONObject p = r.user.optJSONObject("profile");
        if (p == null) return ok("data", new JSONArray());
        JSONObject v = copy(p);
        set(v, "uin", r.uin);
        set(v, "creditVerifyStatus", r.user.optInt("creditVerifyStatus"));
        set(v, "creditVerifyTimes", r.user.optInt("creditVerifyTimes"));
        return ok("data", new JSONArray().put(v));
    }

    /** Upserts the profile; a new or changed real name / id card goes to verification (status 1). */
    JSONObject addProfile(Req r) {
        if (r.s("realName").trim().isEmpty() || r.s("address").trim().isEmpty()) return fail("请填写姓名和地址");
        if (!r.s("phoneNo").matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (!r.s("idCard").matches("\\d{15}|\\d{17}[\\dXx]")) return fail("身份证号格式不正确");
        JSONObject p = r.user.optJSONObject("profile");
        if (p == null) set(r.user, "profile", p = new JSONObject());
        boolean idChanged = !r.s("realName").equals(p.optString("realName")) || !r.s("idCard").equals(p.optString("idCard"));
        for (String k : new String[]{"phoneNo", "address", "nickName", "realName", "idCard"}) set(p, k, r.s(k));
        if (!r.s("realName").isEmpty() && !r.s("idCard").isEmpty()
                && (idChanged || r.user.optInt("creditVerifyStatus") == 0)) {
            set(r.user, "creditVerifyStatus", 1);
            set(r.user, "creditVerifyTimes", r.user.optInt("creditVerifyTimes") + 1);
        }
        return ok();
    }

    // ---- home, notices, messages ----

    JSONObject getYellowRolling() {
        List<JSONObject> latest = newestFirst(new ArrayList<>(s.t("notices")));
        JSONArray data = new JSONArray();
        latest.stream().limit(5).forEach(n -> data.put(o("id", n.optLong("id"), "title", n.optString("title"),
                "description", n.optString("description"), "kind", n.optInt("kind"), "kindDesc", n.optString("kindDesc"),
                "updateAt", n.optString("updated_at"))));
        return ok("count", data.length(), "data", data);
    }

    JSONObject getMyMessageDetail(Req r) {
        JSONObject[] latest = new JSONObject[3];
        for (int kind = 1; kind <= 2; kind++) {
            int k = kind;
            List<JSONObject> l = newestFirst(s.rows("messages", m -> m.optString("uin").equals(r.uin) && m.optInt("kind") == k));
            JSONObject m = l.isEmpty() ? o() : l.get(0);
            boolean unread = l.stream().anyMatch(x -> x.optInt("isRead") == 0);
            latest[kind] = o("messageContent", m.optString("content"), "isRedPoint", unread ? 1 : 0,
                    "redPointTime", m.optString("updated_at"), "updated_at", m.optString("updated_at"));
        }
        return ok("data", o("reply", latest[1], "integral", latest[2]));
    }

    JSONObject setMyMessageReaded(Req r) {
        int kind = r.i("kind", 0);
        s.rows("messages", m -> m.optString("uin").equals(r.uin) && m.optInt("kind") == kind).forEach(m -> set(m, "isRead", 1));
        return ok();
    }

    JSONObject getHotasks(Req r) {
        List<JSONObject> open = s.rows("tasks", t -> t.optInt("classify") == 0 && !s.expired(t)).stream()
                .map(t -> s.taskView(t, r.uin)).collect(Collectors.toList());
        open.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("signUserNum")).reversed());
        return ok("data", arr(open.subList(0, Math.min(5, open.size()))));
    }

    List<JSONObject> giftsByExchange() {
        List<JSONObject> gifts = new ArrayList<>(s.t("gifts"));
        gifts.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("exchangeCnt")).reversed());
        return gifts;
    }

    JSONObject getMyTaskIntegralInfo(Req r) {
        String y = State.yesterday();
        List<JSONObject> reps = s.rows("reports", x -> x.optString("uin").equals(r.uin) && x.optInt("caseId") > 0);
        return ok("data", o("realIntegral", s.balance(r.uin), "intagralYesterday", s.earned(r.uin, y),
                "taskCntTotal", reps.size(), "taskCntYesterday", reps.stream().filter(x -> x.optString("created_at").startsWith(y)).count()));
    }

    // ---- tasks ----

    List<JSONObject> views(List<JSONObject> tasks, String uin) {
        tasks.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("id")).reversed());
        return tasks.stream().map(t -> s.taskView(t, uin)).collect(Collectors.toList());
    }

    /** My tasks: signed up (isSigned 1), ongoing or expired, optionally by pass state. */
    JSONObject getVersions(Req r) {
        int expired = r.i("expired", 0), show = r.i("taskShowType", 0);
        List<JSONObject> l = views(s.rows("tasks", t -> s.signStatus(r.uin, t.optInt("id")) == 1
                && (s.expired(t) ? 1 : 0) == expired
                && (show == 0 || (s.passRate(r.uin, t.optInt("id")) >= 80) == (show == 2))), r.uin);
        return page(l, r, "currtime", now(),
                "redCount", l.stream().filter(t -> t.optInt("reportCaseCnt") < t.optInt("caseCnt")).count());
    }

    JSONObject searchAct(Req r) {
        String name = r.s("name").toLowerCase();
        int guildTask = r.i("isGuildTask", 0), product = r.i("productId", 0), type = r.i("executeType", -1);
        int drawnF = r.i("isDrawed", -1), expired = r.i("isExpired", 0);
        JSONObject g = s.activeGuild(r.uin);
        List<JSONObject> l = views(s.rows("tasks", t -> t.optString("name").toLowerCase().contains(name)
                && t.optInt("classify") == guildTask && (product == 0 || t.optInt("productId") == product)
                && (type < 0 || t.optInt("executeType") == type) && (s.expired(t) ? 1 : 0) == expired
                && (guildTask == 0 || drawnF < 0 || (g != null && s.drawn(g.optInt("id"), t.optInt("id"))) == (drawnF == 1))), r.uin);
        return page(l, r);
    }

    JSONObject getUnsignupTasks(Req r) {
        JSONObject g = s.activeGuild(r.uin);
        int normal = s.count("tasks", t -> t.optInt("classify") == 0 && !s.expired(t) && s.signStatus(r.uin, t.optInt("id")) != 1
                && s.signStatus(r.uin, t.optInt("id")) != 2);
        int guild = g == null ? 0 : s.count("tasks", t -> t.optInt("classify") == 1 && !s.expired(t)
                && s.drawn(g.optInt("id"), t.optInt("id")) && s.signStatus(r.uin, t.optInt("id")) != 1 && s.signStatus(r.uin, t.optInt("id")) != 2);
        return ok("count", normal + guild, "normalTaskCnt", normal, "guildTaskCnt", guild);
    }

    JSONObject appSignup(Req r) {
        int id = parse(r.arg, r.i("id", 0));
        JSONObject t = s.task(id);
        if (t == null) return fail("任务不存在");
        JSONObject v = s.taskView(t, r.uin);
        int st = v.optInt("isSigned");
        if (st == 1 || st == 2) return fail("已报名该任务");
        if (s.expired(t)) return fail("任务已结束");
        if (t.optInt("signUpMax", -1) >= 0 && v.optInt("signUserNum") >= t.optInt("signUpMax")) return fail("报名人数已满");
        if (t.optInt("classify") == 1) {
            JSONObject g = s.activeGuild(r.uin);
            if (g == null) return fail("请先加入公会");
            if (!s.drawn(g.optInt("id"), id)) return fail("公会未领取该任务");
        }
        JSONObject su = s.signup(r.uin, id);
        if (su == null) s.add("signups", o("uin", r.uin, "taskId", id, "status", 1));
        else set(su, "status", 1);
        return ok("msg", "报名成功", "caseCnt", v.optInt("caseCnt"), "reportCaseCnt", v.optInt("reportCaseCnt"));
    }

    /** Stores the cancel request as a result-3 report and leaves the sign-up pending (2). */
    JSONObject cancelSignUp(Req r) {
        int id = parse(r.arg, r.i("taskId", 0));
        JSONObject su = s.signup(r.uin, id);
        if (su == null || su.optInt("status") != 1) return fail("未报名该任务");
        set(su, "status", 2);
        s.add("reports", o("uin", r.uin, "taskId", id, "caseId", 0, "result", 3, "feedback", r.s("feedback"),
                "caseStatus", 10, "isProcessed", 0));
        return ok("msg", "已提交取消报名申请");
    }

    JSONObject getTaskInfo(Req r) {
        JSONObject t = s.task(r.i("id", 0));
        return t == null ? fail("任务不存在") : ok("data", s.taskView(t, r.uin));
    }

    JSONObject getActDetail(Req r) {
        int id = r.i("id", 0);
        return s.task(id) == null ? fail("任务不存在") : ok("data", o("cases", arr(s.rows("cases", c -> c.optInt("taskId") == id))));
    }

    /** The task's cases with this user's latest report, plus the pass figures. */
    JSONObject getCases(Req r) {
        int id = r.i("taskid", r.i("taskId", 0));
        if (s.task(id) == null) return fail("任务不存在");
        JSONArray data = new JSONArray();
        int passed = 0, integral = 0;
        List<JSONObject> cases = s.rows("cases", c -> c.optInt("taskId") == id);
        for (JSONObject c : cases) {
            JSONObject rep = s.latestReport(r.uin, c.optInt("id"));
            JSONObject v = copy(c);
            set(v, "report", rep == null ? -1 : rep.optInt("result"));
            set(v, "reportStatus", rep == null ? 0 : rep.optInt("caseStatus"));
            if (rep != null && rep.optInt("caseStatus") == 30) {
                passed++;
                integral += rep.optInt("integral");
            }
            data.put(v);
        }
        return ok("time", now(), "totalCnt", cases.size(), "passNum", passed,
                "passRate", cases.isEmpty() ? 0.0 : passed * 100.0 / cases.size(), "totalIntegral", integral, "data", data);
    }

    // ---- reports, feedback, appeal ----

    /** Stores a case report (a test result, or with md5 a collect report) waiting for review (10). */
    JSONObject reportResult(Req r) {
        JSONObject c = s.caseRow(r.i("caseId", 0));
        if (c == null) return fail("用例不存在");
        int taskId = c.optInt("taskId");
        JSONObject t = s.task(taskId);
        if (s.signStatus(r.uin, taskId) != 1) return fail("未报名该任务");
        if (s.expired(t)) return fail("任务已结束");
        boolean collect = !r.s("md5").isEmpty();
        int result = collect ? 0 : r.i("result", -1);
        if (result < 0 || result > 2) return fail("结果无效");
        if (result == 1 && (r.s("feedback").isEmpty() || r.s("imageUrl").isEmpty())) return fail("请填写问题描述并上传截图");
        if (result == 2 && r.s("feedback").isEmpty()) return fail("请填写无法执行的原因");
        JSONObject g = s.activeGuild(r.uin);
        boolean guildTask = t.optInt("classify") == 1 && g != null && s.drawn(g.optInt("id"), taskId);
        JSONObject rep = s.add("reports", o("uin", r.uin, "taskId", taskId, "caseId", c.optInt("id"), "result", result,
                "caseStatus", 10, "isProcessed", 0, "integral", 0, "reply", "", "showAppeal", 0, "quesType", result,
                "guildId", guildTask ? g.optInt("id") : 0, "needProcess", guildTask ? 1 : 0, "guildProcessResult", 0));
        for (String k : new String[]{"feedback", "reason", "imageUrl", "attachment", "logUrl", "isClear", "md5", "envInfo",
                "imei", "mac", "startTime", "endTime", "version"}) set(rep, k, r.s(k));
        set(rep, "quesId", result == 1 ? rep.optLong("id") : 0);
        if (collect) {
            List<String> urls = new ArrayList<>(split(r.s("attachment"), ";")), md5s = new ArrayList<>(split(r.s("md5"), ";"));
            for (int i = 0; i < md5s.size(); i++) {
                s.add("collects", o("taskId", taskId, "caseId", c.optInt("id"), "guildId", rep.optInt("guildId"), "uin", r.uin,
                        "collectUrl", i < urls.size() ? urls.get(i) : "", "feedback", r.s("feedback"), "isValid", 0,
                        "invalidType", 0, "isProcessed", 0, "md5", md5s.get(i), "reportId", rep.optLong("id"),
                        "subType", t.optInt("subType"), "invalidTypeDesc", ""));
            }
        }
        return ok("msg", "提交成功");
    }

    JSONObject getReportList(Req r) {
        int taskId = r.i("taskId", 0), caseId = r.i("caseId", 0);
        List<JSONObject> l = newestFirst(s.rows("reports", x -> x.optString("uin").equals(r.uin) && x.optInt("taskId") == taskId
                && (caseId == 0 || x.optInt("caseId") == caseId)));
        return ok("data", arr(l.stream().map(s::flowView).collect(Collectors.toList())));
    }

    JSONObject getMyTaskBugReport(Req r) {
        long ques = r.i("quesId", 0);
        List<JSONObject> l = newestFirst(s.rows("reports", x -> ques > 0 ? x.optLong("quesId") == ques
                : x.optString("uin").equals(r.uin) && x.optInt("result") == 1));
        return page(l.stream().map(s::flowView).collect(Collectors.toList()), r);
    }

    /** Refuses media already collected (any user) for the task, repeated or empty files. */
    JSONObject checkCollectValid(Req r) {
        JSONObject body = r.json == null ? new JSONObject() : r.json;
        JSONArray media = body.optJSONArray("batchMedia");
        JSONObject t = s.task(body.optInt("taskId"));
        if (t == null) return fail("任务不存在");
        if (t.optInt("executeType") != 1) return fail("该任务不是采集任务");
        if (media == null || media.length() == 0) return fail("没有可提交的数据");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.optJSONObject(i);
            String md5 = m == null ? "" : m.optString("md5");
            if (md5.isEmpty() || m.optDouble("fileSize", 0) <= 0) return fail("第" + (i + 1) + "个文件为空");
            if (!seen.add(md5) || s.row("collects", x -> x.optInt("taskId") == t.optInt("id") && x.optString("md5").equals(md5)) != null)
                return fail("第" + (i + 1) + "个文件已被提交过");
        }
        return ok("msg", "数据合格");
    }

    JSONObject getCasesFeedback(Req r) {
        String imei = r.s("imei"), mac = r.s("mac");
        Set<String> pairs = new LinkedHashSet<>();
        s.rows("reports", x -> x.optInt("caseId") > 0 && ((!imei.isEmpty() && x.optString("imei").equals(imei))
                || (!mac.isEmpty() && x.optString("mac").equals(mac)))).forEach(x -> pairs.add(x.optString("uin") + ":" + x.optInt("caseId")));
        JSONArray data = new JSONArray();
        pairs.forEach(p -> data.put(o("uin", p.split(":")[0], "caseId", Integer.parseInt(p.split(":")[1]))));
        return ok("data", data);
    }

    JSONObject getAppConfig(Req r) {
        if (r.i("ctype", 3) != 1) return ok("data", arr(s.t("appConfigs")));
        return ok("data", arr(s.rows("appConfigs", c -> c.optString("pkgName").equals(r.s("pkgName"))
                && c.optString("pkgVersion").equals(r.s("pkgVersion")))));
    }

    /** App feedback; a files[] part is stored and its URL added to imageUrl. */
    JSONObject reportFeedback(Req r) {
        String images = r.s("imageUrl");
        if (r.file != null) {
            String path = "/feedback/" + r.uin + "/" + System.currentTimeMillis() + "_" + r.fileName;
            s.files.put(path, r.file);
            images = (images.isEmpty() ? "" : images + ";") + r.base + path;
        }
        if (r.s("sFeedback").isEmpty() && images.isEmpty()) return fail("反馈内容不能为空");
        s.add("feedbacks", o("uin", r.uin, "title", r.s("productName"), "feedback", r.s("sFeedback"), "imageUrl", images,
                "reply", "", "status", 0, "envInfo", r.s("envInfo"), "ftype", r.i("ftype", 0), "productName", r.s("productName"),
                "version", r.s("version"), "tags", r.s("tags"), "pkgName", r.s("pkgName")));
        return ok("msg", "感谢您的反馈");
    }

    JSONObject reportAppeal(Req r) {
        long id = r.i("reportId", 0);
        JSONObject rep = s.row("reports", x -> x.optLong("id") == id && x.optString("uin").equals(r.uin));
        if (rep == null) return fail("反馈不存在");
        if (rep.optInt("showAppeal") <= 0) return fail("该反馈不可申诉");
        if (rep.optInt("isProcessed") >= 7) return fail("该反馈已申诉");
        if (r.s("feedback").isEmpty()) return fail("请填写申诉理由");
        set(rep, "isProcessed", 7);
        set(rep, "updated_at", State.fmt(now()));
        s.add("appeals", o("uin", r.uin, "reportId", id, "feedback", r.s("feedback"), "imageUrl", r.s("imageUrl"),
                "attachment", r.s("attachment"), "logUrl", r.s("logUrl"), "envInfo", r.s("envInfo"), "status", 7));
        return ok("msg", "申诉已提交");
    }

    JSONObject getAppealDetail(Req r) {
        long id = r.i("reportId", 0);
        JSONObject rep = s.row("reports", x -> x.optLong("id") == id && x.optString("uin").equals(r.uin));
        if (rep == null) return fail("反馈不存在");
        return ok("data", o("report", s.flowView(rep), "appeal", arr(s.rows("appeals", a -> a.optLong("reportId") == id))));
    }

    JSONObject getExcellentBugs(Req r) {
        List<JSONObject> l = newestFirst(s.rows("reports", x -> x.optInt("excellent") == 1));
        return page(l.stream().map(x -> {
            JSONObject v = copy(x), c = s.caseRow(x.optInt("caseId"));
            JSONObject u = s.user(x.optString("uin"));
            set(v, "startTime", x.optString("startTime", x.optString("created_at")));
            set(v, "profile", new JSONArray().put(o("userName", u == null ? "" : u.optString("nick"), "avatar", u == null ? "" : u.optString("avatar"))));
            set(v, "case", new JSONArray().put(o("name", c.optString("name"), "steps", c.optString("steps"), "detailImg", c.optString("detailImg"))));
            return v;
        }).collect(Collectors.toList()), r);
    }

    // ---- integral, gifts ----

    JSONObject getIntegralRank(Req r) {
        JSONArray rank = new JSONArray();
        List<JSONObject> users = s.usersByExperience();
        for (int i = 0; i < Math.min(100, users.size()); i++) {
            String uin = users.get(i).optString("uin");
            JSONObject rk = s.rank(s.experience(uin));
            rank.put(o("order", i + 1, "avatar", users.get(i).optString("avatar"), "userName", users.get(i).optString("nick"),
                    "integral", s.balance(uin), "experience", s.experience(uin), "bigRank", rk.optInt("bigRank", 1),
                    "smallRank", rk.optInt("smallRank", 1), "bigRankName", rk.optString("bigRankName"), "smallRankName", rk.optString("smallRankName")));
        }
        JSONObject mine = s.rank(s.experience(r.uin));
        return ok("rank", rank, "userIndex", s.userIndex(r.uin), "myIntegral", s.balance(r.uin), "myExperience", s.experience(r.uin),
                "myBigRankName", mine.optString("bigRankName"), "mySmallRankName", mine.optString("smallRankName"));
    }

    /** Exchanges points for a gift: history row, a minus row in the integral flow, exchangeCnt + 1. */
    JSONObject changeGift(Req r) {
        JSONObject g = s.row("gifts", x -> x.optInt("id") == r.i("giftId", 0));
        if (g == null) return fail("礼品不存在");
        int cost = g.optInt("integral");
        if (g.has("stock") && g.optInt("stock") <= 0) return fail("礼品已兑完");
        if (s.balance(r.uin) < cost) return fail("积分不足");
        if (g.optInt("needCheckCredit") == 1 && r.user.optInt("creditVerifyStatus") != 2) return fail("请先完成实名认证");
        if (g.optInt("kind") == 1 && (r.s("recipient").isEmpty() || r.s("address").isEmpty() || r.s("phoneNo").isEmpty()))
            return fail("请填写收货人、地址和电话");
        if (g.has("stock")) set(g, "stock", g.optInt("stock") - 1);
        set(g, "exchangeCnt", g.optInt("exchangeCnt") + 1);
        s.add("giftHistory", o("uin", r.uin, "giftName", g.optString("name"), "amount", 1, "giftID", g.optInt("id"),
                "usedIntegral", cost, "imgSrc", g.optString("imgSrc"), "state", 0, "detail", "", "address", r.s("address"),
                "recipient", r.s("recipient"), "phoneNo", r.s("phoneNo"), "kind", g.optInt("kind")));
        s.add("integralFlow", o("uin", r.uin, "giftId", g.optInt("id"), "giftName", g.optString("name"), "integral", cost,
                "experience", 0, "type", 3, "typeDesc", "礼品兑换", "detail", "兑换" + g.optString("name"), "integralAndOrSub", 0,
                "taskId", 0, "caseId", 0));
        return ok("msg", "兑换成功");
    }

    JSONObject getKeywordExplain(Req r) {
        return ok("data", arr(s.rows("keywords", k -> k.optString("name").contains(r.s("keyword"))
                && (r.s("product").isEmpty() || k.optString("product").equals(r.s("product"))))));
    }

    JSONObject getCosTempKeys() {
        return ok("data", o("tmpSecretId", "TMPID" + UUID.randomUUID().toString().replace("-", ""),
                "tmpSecretKey", UUID.randomUUID().toString().replace("-", ""), "sessionToken", UUID.randomUUID().toString(),
                "expiredTime", now() + 86400));
    }

    JSONObject getDownloadPkgInfo(Req r) {
        JSONObject t = s.task(r.i("id", 0));
        if (t == null || t.optInt("pkgDownloadType") == 0) return fail("任务没有安装包");
        return ok("data", o("pkgName", t.optString("pkgDownloadUrl"), "pkgMd5", t.optString("pkgMd5"),
                "pkgDownloadType", t.optInt("pkgDownloadType"), "pkgVersioName", t.optString("versionBuild"),
                "versionBuild", t.optString("versionBuild")));
    }

    // ---- guilds ----

    JSONObject getMyGuildInfo(Req r) {
        JSONObject rec = s.record(r.uin);
        int enable = s.rank(s.experience(r.uin)).optInt("bigRank", 1) >= s.seed.optInt("createGuildMinBigRank", 2) ? 1 : 0;
        if (rec == null) return ok("data", o("identity", 0, "guildId", 0, "guildState", 0, "createGuildEnable", enable));
        JSONObject v = s.guildView(s.guild(rec.optInt("guildId")), r.uin);
        set(v, "identity", rec.optInt("kind"));
        set(v, "guildState", rec.optInt("status"));
        set(v, "createGuildEnable", enable);
        return ok("data", v);
    }

    JSONObject getGuildList(Req r) {
        List<JSONObject> l = s.rows("guilds", g -> g.optInt("state") == 1).stream().map(g -> s.guildView(g, r.uin)).collect(Collectors.toList());
        l.sort(Comparator.comparingInt(g -> g.optInt("rankScore")));
        JSONObject rec = s.record(r.uin);
        return page(l, r, "isJoin", rec != null && rec.optInt("status") <= 1 ? 1 : 0);
    }

    JSONObject getGuildInfo(Req r) {
        JSONObject g = s.guild(r.i("guildId", 0));
        return g == null ? fail("公会不存在") : ok("data", s.guildView(g, r.uin));
    }

    JSONObject getGuildRewardFlow(Req r) {
        int gid = r.i("guildId", 0);
        return page(newestFirst(s.rows("guildRewards", x -> x.optInt("guildId") == gid)).stream().map(s::named)
                .collect(Collectors.toList()), r);
    }

    JSONObject createGuild(Req r) {
        if (getMyGuildInfo(r).optJSONObject("data").optInt("createGuildEnable") != 1) return fail("未达到创建公会的等级");
        JSONObject rec = s.record(r.uin);
        if (rec != null && rec.optInt("status") <= 1) return fail("您已创建或加入公会");
        String name = r.s("name").trim();
        if (name.isEmpty()) return fail("请填写公会名称");
        if (s.row("guilds", g -> g.optString("name").equals(name) && g.optInt("state") <= 1) != null) return fail("公会名称已存在");
        JSONObject g = s.add("guilds", o("name", name, "declaration", r.s("declaration"), "badge", r.s("badge"), "qqGroup", "",
                "qqGroupKey", "", "platform", 2, "state", 0, "createUin", r.uin, "presidentUin", r.uin, "vicePresident", "",
                "userNumLimit", s.seed.optInt("guildUserNumLimit", 50), "coverModelNum", 0, "activeDegree", 0));
        s.add("guildMembers", o("guildId", g.optInt("id"), "uin", r.uin, "kind", 1, "status", 0));
        return ok("msg", "已提交创建申请");
    }

    /** Withdraws a pending create (kind 1 → status 4) or join (kind 2 → status 5) request. */
    JSONObject cancelGuild(Req r, int kind, int status) {
        int gid = r.i("guildId", 0);
        JSONObject rec = s.record(r.uin);
        if (rec == null || rec.optInt("guildId") != gid || rec.optInt("kind") != kind || rec.optInt("status") != 0)
            return fail("没有待审核的申请");
        set(rec, "status", status);
        if (kind == 1) set(s.guild(gid), "state", 4);
        return ok("msg", "已取消");
    }

    JSONObject applyJoinGuild(Req r) {
        JSONObject g = s.guild(r.i("guildId", 0));
        if (g == null || g.optInt("state") != 1) return fail("公会不存在");
        JSONObject rec = s.record(r.uin);
        if (rec != null && rec.optInt("status") <= 1) return fail("您已加入或申请了公会");
        if (s.members(g.optInt("id"), 1).size() >= g.optInt("userNumLimit")) return fail("公会人数已满");
        s.add("guildMembers", o("guildId", g.optInt("id"), "uin", r.uin, "kind", 2, "status", 0));
        return ok("msg", "已提交申请");
    }

    JSONObject getGuildMemberList(Req r) {
        int gid = r.i("guildId", 0);
        List<JSONObject> l = s.members(gid, r.i("status", 1));
        l.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("kind")).thenComparing(m -> m.optString("created_at")));
        return page(l.stream().map(s::memberView).collect(Collectors.toList()), r);
    }

    JSONObject getGuildMemberInfo(Req r) {
        JSONObject rec = s.record(r.s("memberUin"));
        return rec == null ? fail("成员不存在") : ok("data", s.memberView(rec));
    }

    JSONObject auditJoinGuildApply(Req r) {
        int gid = r.i("guildId", 0), opinion = r.i("opinion", 0);
        JSONObject g = s.guild(gid);
        if (!s.president(r.uin, gid)) return fail("只有会长可以审核");
        if (opinion != 1 && opinion != 2) return fail("审核意见无效");
        List<JSONObject> recs = new ArrayList<>();
        for (String uin : split(r.s("applyUin"), ",")) {
            JSONObject rec = s.row("guildMembers", m -> m.optInt("guildId") == gid && m.optString("uin").equals(uin) && m.optInt("status") == 0);
            if (rec == null) return fail("申请不存在: " + uin);
            recs.add(rec);
        }
        if (recs.isEmpty()) return fail("请选择申请人");
        if (opinion == 1 && s.members(gid, 1).size() + recs.size() > g.optInt("userNumLimit")) return fail("公会人数已满");
        recs.forEach(m -> set(set(m, "status", opinion), "opinionDesc", r.s("opinionDesc")));
        return ok("msg", "审核完成");
    }

    JSONObject kickoutGuild(Req r) {
        int gid = r.i("guildId", 0);
        if (!s.president(r.uin, gid)) return fail("只有会长可以踢出成员");
        JSONObject rec = s.row("guildMembers", m -> m.optInt("guildId") == gid && m.optString("uin").equals(r.s("memUin"))
                && m.optInt("kind") == 2 && m.optInt("status") == 1);
        if (rec == null) return fail("成员不存在");
        set(set(rec, "status", 4), "opinionDesc", r.s("opinionDesc"));
        return ok("msg", "已踢出");
    }

    JSONObject retreatGuild(Req r) {
        JSONObject rec = s.record(r.uin);
        if (rec == null || rec.optInt("guildId") != r.i("guildId", 0) || rec.optInt("status") != 1) return fail("您不是该公会成员");
        if (rec.optInt("kind") == 1) return fail("会长不能退出公会");
        set(rec, "status", 3);
        return ok("msg", "已退出公会");
    }

    JSONObject drawGuildTask(Req r) {
        int gid = r.i("guildId", 0);
        if (!s.president(r.uin, gid)) return fail("只有会长可以领取任务");
        List<Integer> ids = new ArrayList<>();
        for (String id : split(r.s("taskId"), ",")) {
            JSONObject t = s.task(parse(id, 0));
            if (t == null || t.optInt("classify") != 1) return fail("任务不存在: " + id);
            if (s.expired(t)) return fail("任务已结束: " + t.optString("name"));
            if (s.drawn(gid, t.optInt("id"))) return fail("已领取: " + t.optString("name"));
            if (s.guildRank(gid) < t.optInt("rankLimit", 1)) return fail("公会等级不足: " + t.optString("name"));
            ids.add(t.optInt("id"));
        }
        if (ids.isEmpty()) return fail("请选择任务");
        ids.forEach(id -> s.add("guildDraws", o("guildId", gid, "taskId", id)));
        return ok("msg", "领取成功");
    }

    List<Integer> drawnTasks(int gid, int taskId) {
        return s.rows("guildDraws", d -> d.optInt("guildId") == gid && (taskId <= 0 || d.optInt("taskId") == taskId))
                .stream().map(d -> d.optInt("taskId")).collect(Collectors.toList());
    }

    JSONObject getDrawedTaskCases(Req r) {
        List<Integer> tasks = drawnTasks(r.i("guildId", 0), 0);
        return ok("data", arr(s.rows("cases", c -> tasks.contains(c.optInt("taskId"))).stream().map(c -> o("id", c.optInt("id"),
                "name", c.optString("name"), "taskId", c.optInt("taskId"), "taskName", s.task(c.optInt("taskId")).optString("name")))
                .collect(Collectors.toList())));
    }

    JSONObject getGuildFeedback(Req r) {
        int gid = r.i("guildId", 0), taskId = r.i("taskId", 0), caseId = r.i("caseId", 0), handled = r.i("isHandled", 0);
        List<JSONObject> l = newestFirst(s.rows("reports", x -> x.optInt("guildId") == gid && (taskId == 0 || x.optInt("taskId") == taskId)
                && (caseId == 0 || x.optInt("caseId") == caseId) && (x.optInt("needProcess") == 1) == (handled == 0)));
        return page(l.stream().map(s::flowView).collect(Collectors.toList()), r);
    }

    /** The president marks members' reports valid (1) or invalid (2); valid ones earn guild experience. */
    JSONObject auditGuildReportInfo(Req r) {
        int gid = r.i("guildId", 0), result = r.i("processResult", 0);
        if (!s.president(r.uin, gid)) return fail("只有会长可以审核反馈");
        if (result != 1 && result != 2) return fail("审核结果无效");
        List<JSONObject> reps = new ArrayList<>();
        for (String id : split(r.s("reportId"), ",")) {
            JSONObject rep = s.row("reports", x -> x.optLong("id") == parse(id, 0) && x.optInt("guildId") == gid && x.optInt("needProcess") == 1);
            if (rep == null) return fail("反馈不存在或已处理: " + id);
            reps.add(rep);
        }
        if (reps.isEmpty()) return fail("请选择反馈");
        for (JSONObject rep : reps) {
            set(set(set(rep, "needProcess", 0), "guildProcessResult", result), "updated_at", State.fmt(now()));
            JSONObject c = s.caseRow(rep.optInt("caseId"));
            s.add("messages", o("uin", rep.optString("uin"), "kind", 3, "isRead", 0,
                    "content", "公会会长已将您在「" + c.optString("name") + "」的反馈标为" + (result == 1 ? "有效" : "无效")));
            if (result == 1) s.add("guildRewards", o("guildId", gid, "uin", rep.optString("uin"), "taskId", rep.optInt("taskId"),
                    "caseId", rep.optInt("caseId"), "experience", c.optInt("integral"), "type", 101, "typeDesc", "有效反馈奖励"));
        }
        return ok("msg", "审核完成");
    }

    JSONObject getGuildCaseStatis(Req r) {
        int gid = r.i("guildId", 0);
        List<Integer> tasks = drawnTasks(gid, r.i("taskId", 0));
        return page(s.rows("cases", c -> tasks.contains(c.optInt("taskId"))).stream().map(c -> {
            List<JSONObject> reps = s.rows("reports", x -> x.optInt("guildId") == gid && x.optInt("caseId") == c.optInt("id"));
            long exec = reps.stream().map(x -> x.optString("uin")).distinct().count();
            return o("taskId", c.optInt("taskId"), "caseId", c.optInt("id"), "name", c.optString("name"), "integral", c.optInt("integral"),
                    "execUinCnt", exec, "excUinCnt", exec,
                    "passUinCnt", reps.stream().filter(x -> x.optInt("caseStatus") == 30).map(x -> x.optString("uin")).distinct().count(),
                    "finishCaseCnt", reps.size(), "notProcessNum", reps.stream().filter(x -> x.optInt("needProcess") == 1).count(),
                    "processNum", reps.stream().filter(x -> x.optInt("guildProcessResult") > 0).count());
        }).collect(Collectors.toList()), r);
    }

    JSONObject getGuildTaskStatis(Req r) {
        int gid = r.i("guildId", 0);
        return page(drawnTasks(gid, r.i("taskId", 0)).stream().map(id -> {
            JSONObject t = s.task(id);
            List<JSONObject> reps = s.rows("reports", x -> x.optInt("guildId") == gid && x.optInt("taskId") == id);
            return o("taskId", id, "taskIcon", t.optString("taskIcon"), "name", t.optString("name"), "integral", t.optInt("integral"),
                    "rankLimit", t.optInt("rankLimit", 1), "finishCaseCnt", reps.stream().map(x -> x.optInt("caseId")).distinct().count(),
                    "caseCnt", s.count("cases", c -> c.optInt("taskId") == id),
                    "processNum", reps.stream().filter(x -> x.optInt("guildProcessResult") > 0).count(),
                    "notProcessNum", reps.stream().filter(x -> x.optInt("needProcess") == 1).count());
        }).collect(Collectors.toList()), r);
    }

    static final String[][] RECORD_STATUS = {{"待审核", "通过", "驳回", "冻结", "取消"}, {"待审核", "通过", "驳回", "退出", "踢出", "取消"}};

    JSONObject getCreateOrJoinFlow(Req r) {
        int kind = r.i("isCreateOrJoin", 1);
        List<JSONObject> l = newestFirst(s.rows("guildMembers", m -> m.optString("uin").equals(r.uin) && m.optInt("kind") == kind));
        return page(l.stream().map(m -> {
            JSONObject g = s.guild(m.optInt("guildId"));
            String[] desc = RECORD_STATUS[kind == 1 ? 0 : 1];
            return o("guildId", g.optInt("id"), "guildName", g.optString("name"), "createUin", g.optString("createUin"),
                    "createNick", s.nick(g.optString("createUin")), "guildBadge", g.optString("badge"),
                    "presidentUin", g.optString("presidentUin"), "presidentNick", s.nick(g.optString("presidentUin")),
                    "platform", g.optInt("platform"), "status", m.optInt("status"),
                    "statusDesc", desc[Math.min(desc.length - 1, m.optInt("status"))], "created_at", m.optString("created_at"),
                    "isCreateOrJoin", kind);
        }).collect(Collectors.toList()), r);
    }

    JSONObject getGuildRedPointCnt(Req r) {
        JSONObject g = s.activeGuild(r.uin);
        int processed = s.count("messages", m -> m.optString("uin").equals(r.uin) && m.optInt("kind") == 3 && m.optInt("isRead") == 0);
        int unProcess = 0, unDrawn = 0, unAudit = 0;
        if (g != null && s.president(r.uin, g.optInt("id"))) {
            int gid = g.optInt("id");
            unProcess = s.count("reports", x -> x.optInt("guildId") == gid && x.optInt("needProcess") == 1);
            unDrawn = s.count("tasks", t -> t.optInt("classify") == 1 && !s.expired(t) && !s.drawn(gid, t.optInt("id")));
            unAudit = s.members(gid, 0).size();
        }
        return ok("count", processed + unProcess + unDrawn + unAudit, "unProcessCnt", unProcess, "processedCnt", processed,
                "unDrawedCnt", unDrawn, "unAuditMemCnt", unAudit);
    }

    static int parse(String v, int d) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }
}
