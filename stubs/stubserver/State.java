// Replacement for the app's server, for tests and the start command; not the product's server.
// In-memory state seeded from seed.json: tables of JSON rows, stored files, and the values that
// the endpoints derive from them (balances, ranks, sign-ups, guild standing).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class State {
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final JSONObject seed;

    State(File seedFile) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray a = seed.optJSONArray(name);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject row = a.getJSONObject(i);
                if (row.has("daysAgo")) {
                    String at = fmt(now() - row.getLong("daysAgo") * 86400 - i * 60);
                    row.put("created_at", at).put("updated_at", at);
                    row.remove("daysAgo");
                }
                t(name).add(row);
            }
        }
        for (JSONObject task : t("tasks")) {
            task.put("startTime", now() + ((Number) task.remove("startDays")).longValue() * 86400);
            task.put("endTime", now() + ((Number) task.remove("endDays")).longValue() * 86400);
            JSONArray cases = (JSONArray) task.remove("cases");
            for (int i = 0; cases != null && i < cases.length(); i++) {
                t("cases").add(cases.getJSONObject(i).put("taskId", task.getInt("id")));
            }
            if (task.optInt("pkgDownloadType") != 0) {
                byte[] pkg = task.optString("pkgBody").getBytes(StandardCharsets.UTF_8);
                task.put("pkgMd5", md5(pkg));
                files.put(URI.create(task.optString("pkgDownloadUrl")).getPath(), pkg);
            }
        }
    }

    // ---- tables ----

    List<JSONObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JSONObject> rows(String table, Predicate<JSONObject> f) {
        return t(table).stream().filter(f).collect(Collectors.toList());
    }

    JSONObject row(String table, Predicate<JSONObject> f) {
        return t(table).stream().filter(f).findFirst().orElse(null);
    }

    int count(String table, Predicate<JSONObject> f) {
        return (int) t(table).stream().filter(f).count();
    }

    /** Adds a row with the next id and the current time as created_at/updated_at. */
    JSONObject add(String table, JSONObject row) {
        long id = t(table).stream().mapToLong(r -> r.optLong("id")).max().orElse(0) + 1;
        String at = fmt(now());
        set(row, "id", id);
        if (!row.has("created_at")) set(row, "created_at", at);
        set(row, "updated_at", at);
        t(table).add(row);
        return row;
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject r) -> r.optString("created_at"))
                .thenComparing(r -> r.optLong("id")).reversed());
        return rows;
    }

    // ---- JSON helpers (android org.json throws checked exceptions) ----

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject set(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v == null ? "" : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray arr(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        rows.forEach(a::put);
        return a;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    static String yesterday() {
        return fmt(now() - 86400).substring(0, 10);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Set<String> split(String list, String sep) {
        Set<String> out = new LinkedHashSet<>();
        for (String s : list.split(sep)) if (!s.trim().isEmpty() && !s.trim().equals("null")) out.add(s.trim());
        return out;
    }

    // ---- users, integral, ranks ----

    JSONObject user(String uin) {
        return row("users", u -> u.optString("uin").equals(uin));
    }

    String nick(String uin) {
        JSONObject u = user(uin);
        return u == null ? "" : u.optString("nick");
    }

    /** Integral balance: ledger rows with integralAndOrSub > 0 add, the others take away. */
    int balance(String uin) {
        return t("integralFlow").stream().filter(r -> r.optString("uin").equals(uin))
                .mapToInt(r -> r.optInt("integralAndOrSub", 1) > 0 ? r.optInt("integral") : -r.optInt("integral")).sum();
    }

    int earned(String uin, String day) {
        return t("integralFlow").stream().filter(r -> r.optString("uin").equals(uin) && r.optInt("integralAndOrSub", 1) > 0
                && r.optString("created_at").startsWith(day)).mapToInt(r -> r.optInt("integral")).sum();
    }

    int experience(String uin) {
        return t("integralFlow").stream().filter(r -> r.optString("uin").equals(uin) && r.optInt("integralAndOrSub", 1) > 0)
                .mapToInt(r -> r.optInt("experience")).sum();
    }

    /** The rank row (bigRank, smallRank and their names) for an experience value. */
    JSONObject rank(int experience) {
        return t("ranks").stream().filter(r -> r.optInt("minExperience") <= experience)
                .max(Comparator.comparingInt(r -> r.optInt("minExperience"))).orElse(o("bigRank", 1, "smallRank", 1));
    }

    /** 1-based place by experience, as the rank page shows it; 0 when past the first 100. */
    int userIndex(String uin) {
        List<String> order = usersByExperience().stream().map(u -> u.optString("uin")).collect(Collectors.toList());
        int i = order.indexOf(uin) + 1;
        return i > 100 ? 0 : i;
    }

    List<JSONObject> usersByExperience() {
        List<JSONObject> users = new ArrayList<>(t("users"));
        users.sort(Comparator.comparingInt((JSONObject u) -> experience(u.optString("uin"))).reversed());
        return users;
    }

    // ---- tasks, sign-ups, reports ----

    JSONObject task(int id) {
        return row("tasks", r -> r.optInt("id") == id);
    }

    JSONObject caseRow(int id) {
        return row("cases", r -> r.optInt("id") == id);
    }

    boolean expired(JSONObject task) {
        return task.optLong("endTime") < now();
    }

    JSONObject signup(String uin, int taskId) {
        return row("signups", r -> r.optString("uin").equals(uin) && r.optInt("taskId") == taskId);
    }

    int signStatus(String uin, int taskId) {
        JSONObject s = signup(uin, taskId);
        return s == null ? 0 : s.optInt("status");
    }

    List<JSONObject> reports(String uin, int taskId) {
        return rows("reports", r -> r.optString("uin").equals(uin) && r.optInt("taskId") == taskId && r.optInt("caseId") > 0);
    }

    /** The user's latest report on a case, or null. */
    JSONObject latestReport(String uin, int caseId) {
        List<JSONObject> l = newestFirst(rows("reports", r -> r.optString("uin").equals(uin) && r.optInt("caseId") == caseId));
        return l.isEmpty() ? null : l.get(0);
    }

    int reportedCases(String uin, int taskId) {
        return (int) reports(uin, taskId).stream().map(r -> r.optInt("caseId")).distinct().count();
    }

    int passRate(String uin, int taskId) {
        List<JSONObject> cases = rows("cases", c -> c.optInt("taskId") == taskId);
        long passed = cases.stream().filter(c -> {
            JSONObject r = latestReport(uin, c.optInt("id"));
            return r != null && r.optInt("caseStatus") == 30;
        }).count();
        return cases.isEmpty() ? 0 : (int) (passed * 100 / cases.size());
    }

    boolean drawn(int guildId, int taskId) {
        return row("guildDraws", d -> d.optInt("guildId") == guildId && d.optInt("taskId") == taskId) != null;
    }

    /** A task as the lists show it to this user. */
    JSONObject taskView(JSONObject task, String uin) {
        JSONObject v = copy(task);
        v.remove("pkgBody");
        int id = task.optInt("id");
        long left = task.optLong("endTime") - now();
        JSONObject g = activeGuild(uin);
        set(v, "isSigned", signStatus(uin, id));
        set(v, "signUserNum", count("signups", s -> s.optInt("taskId") == id && (s.optInt("status") == 1 || s.optInt("status") == 2)));
        set(v, "caseCnt", count("cases", c -> c.optInt("taskId") == id));
        set(v, "reportCaseCnt", reportedCases(uin, id));
        set(v, "isExpired", left < 0 ? 1 : 0);
        set(v, "leftTime", left < 0 ? "已" : (left / 86400 + 1) + "天后");
        set(v, "rankLimit", task.optInt("rankLimit", 1));
        set(v, "guildRankLimit", task.optInt("rankLimit", 1));
        set(v, "guildTaskDrawCnt", count("guildDraws", d -> d.optInt("taskId") == id));
        set(v, "isDrawed", g != null && drawn(g.optInt("id"), id) ? 1 : 0);
        return v;
    }

    static final String[] CASE_STATUS = {"审核中", "不通过", "已通过"};
    static final String[] RESULT = {"无问题", "有问题", "无法执行", "取消报名"};
    static final String[] PROCESS = {"", "跟进中", "已确认", "已拒绝"};

    static final String[] REPORT_TEXT = {"feedback", "reason", "reply", "imageUrl", "attachment", "logUrl", "md5",
            "feedbackProcessResultDesc", "envInfo", "imei", "mac"};
    static final String[] REPORT_INT = {"isProcessed", "integral", "isClear", "feedbackProcessStatus", "feedbackIntegralExtra",
            "needExecuteIntegral", "showAppeal", "guildId", "needProcess", "guildProcessResult", "quesId"};

    /** A report as the flow lists show it (getReportList, getMyTaskBugReport, getGuildFeedback). */
    JSONObject flowView(JSONObject r) {
        JSONObject v = copy(r);
        for (String k : REPORT_TEXT) if (!v.has(k)) set(v, k, "");
        for (String k : REPORT_INT) if (!v.has(k)) set(v, k, 0);
        if (!v.has("quesType")) set(v, "quesType", r.optInt("result"));
        JSONObject c = caseRow(r.optInt("caseId"));
        JSONObject task = task(r.optInt("taskId"));
        int st = r.optInt("caseStatus", 10) / 10 - 1;
        int res = r.optInt("result");
        set(v, "caseName", c == null ? "" : c.optString("name"));
        set(v, "taskName", task == null ? "" : task.optString("name"));
        set(v, "caseStatusDesc", st >= 0 && st < 3 ? CASE_STATUS[st] : "");
        set(v, "resultDesc", res >= 0 && res < 4 ? RESULT[res] : "");
        set(v, "feedbackProcessStatusDesc", PROCESS[Math.max(0, Math.min(3, r.optInt("feedbackProcessStatus")))]);
        set(v, "redPointTime", r.optString("updated_at"));
        set(v, "collectResult", arr(rows("collects", x -> x.optLong("reportId") == r.optLong("id"))));
        return v;
    }

    /** Adds the task and case names to a row that holds taskId and caseId. */
    JSONObject named(JSONObject row) {
        JSONObject v = copy(row), c = caseRow(row.optInt("caseId")), t = task(row.optInt("taskId"));
        set(v, "taskName", t == null ? "" : t.optString("name"));
        set(v, "caseName", c == null ? "" : c.optString("name"));
        return v;
    }

    // ---- guilds ----

    JSONObject guild(int id) {
        return row("guilds", g -> g.optInt("id") == id);
    }

    /** The user's latest create/join record if it still stands (pending, approved or rejected): none after leaving. */
    JSONObject record(String uin) {
        List<JSONObject> l = newestFirst(rows("guildMembers", m -> m.optString("uin").equals(uin)));
        return l.isEmpty() || l.get(0).optInt("status") > 2 ? null : l.get(0);
    }

    /** The guild the user is an approved member or president of, or null. */
    JSONObject activeGuild(String uin) {
        JSONObject r = record(uin);
        return r == null || r.optInt("status") != 1 ? null : guild(r.optInt("guildId"));
    }

    boolean president(String uin, int guildId) {
        JSONObject g = guild(guildId);
        return g != null && g.optString("presidentUin").equals(uin) && g.optInt("state") == 1;
    }

    List<JSONObject> members(int guildId, int status) {
        return rows("guildMembers", m -> m.optInt("guildId") == guildId && m.optInt("status") == status);
    }

    int guildExperience(int guildId) {
        return t("guildRewards").stream().filter(r -> r.optInt("guildId") == guildId).mapToInt(r -> r.optInt("experience")).sum();
    }

    int guildRank(int guildId) {
        int exp = guildExperience(guildId);
        return t("guildRanks").stream().filter(r -> r.optInt("minExperience") <= exp).mapToInt(r -> r.optInt("rank")).max().orElse(1);
    }

    /** A guild with its derived numbers, as seen by this user. */
    JSONObject guildView(JSONObject g, String uin) {
        JSONObject v = copy(g);
        int id = g.optInt("id");
        int exp = guildExperience(id);
        int rank = guildRank(id);
        List<JSONObject> standing = rows("guilds", x -> x.optInt("state") == 1);
        standing.sort(Comparator.comparingInt((JSONObject x) -> guildExperience(x.optInt("id"))).reversed());
        int place = standing.indexOf(g);
        JSONObject upper = place > 0 ? standing.get(place - 1) : null;
        JSONObject rec = record(uin);
        boolean mine = rec != null && rec.optInt("guildId") == id && rec.optInt("status") <= 1;
        List<JSONObject> feedback = rows("reports", r -> r.optInt("guildId") == id);
        set(v, "guildId", id);
        set(v, "guildState", g.optInt("state"));
        set(v, "presidentNick", nick(g.optString("presidentUin")));
        set(v, "createNick", nick(g.optString("createUin")));
        set(v, "experience", exp);
        set(v, "rank", rank);
        set(v, "rankMaxExperience", t("guildRanks").stream().filter(r -> r.optInt("rank") == rank + 1)
                .mapToInt(r -> r.optInt("minExperience")).findFirst().orElse(exp));
        set(v, "rankScore", place + 1);
        set(v, "upperGuildName", upper == null ? "" : upper.optString("name"));
        set(v, "upperGuildDiffExperience", upper == null ? 0 : guildExperience(upper.optInt("id")) - exp);
        set(v, "userNum", members(id, 1).size());
        set(v, "isJoin", mine ? 1 : 0);
        set(v, "identity", mine ? rec.optInt("kind") : 0);
        set(v, "drawedTaskCnt", count("guildDraws", d -> d.optInt("guildId") == id));
        set(v, "finishedTaskCnt", count("guildDraws", d -> d.optInt("guildId") == id && expired(task(d.optInt("taskId")))));
        set(v, "feedbackCnt", feedback.size());
        set(v, "validFeedbackCnt", (int) feedback.stream().filter(r -> r.optInt("guildProcessResult") == 1).count());
        return v;
    }

    /** A guild member with the counters the member screens show. */
    JSONObject memberView(JSONObject m) {
        String uin = m.optString("uin");
        int gid = m.optInt("guildId");
        JSONObject u = user(uin);
        JSONObject rk = rank(experience(uin));
        List<JSONObject> reps = newestFirst(rows("reports", r -> r.optString("uin").equals(uin) && r.optInt("caseId") > 0));
        List<JSONObject> signed = rows("signups", s -> s.optString("uin").equals(uin) && s.optInt("status") == 1);
        long joined = 0;
        try {
            joined = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.optString("created_at")).getTime() / 1000;
        } catch (Exception ignored) {
        }
        return o("uin", uin, "nick", u == null ? "" : u.optString("nick"), "avatar", u == null ? "" : u.optString("avatar"),
                "bigRank", rk.optInt("bigRank", 1), "smallRank", rk.optInt("smallRank", 1),
                "bigRankName", rk.optString("bigRankName"), "smallRankName", rk.optString("smallRankName"),
                "experience", experience(uin), "total", balance(uin),
                "execCaseCnt", reps.stream().map(r -> r.optInt("caseId")).distinct().count(),
                "execCasePassCnt", reps.stream().filter(r -> r.optInt("caseStatus") == 30).map(r -> r.optInt("caseId")).distinct().count(),
                "reportCnt", reps.size(),
                "reportValidCnt", reps.stream().filter(r -> r.optInt("guildId") == gid && r.optInt("guildProcessResult") == 1).count(),
                "drawedTaskCnt", signed.stream().filter(s -> drawn(gid, s.optInt("taskId"))).count(),
                "signupTaskCnt", signed.size(),
                "execPassTaskCnt", signed.stream().filter(s -> passRate(uin, s.optInt("taskId")) >= 80).count(),
                "contributionDegree", t("guildRewards").stream().filter(r -> r.optInt("guildId") == gid && r.optString("uin").equals(uin))
                        .mapToInt(r -> r.optInt("experience")).sum(),
                "joinGuildDay", (now() - joined) / 86400 + 1,
                "latestExecReportTime", reps.isEmpty() ? "" : reps.get(0).optString("created_at"),
                "isPresident", m.optInt("kind") == 1 ? 1 : 0);
    }
}
