/*
 * End-to-end tests of the guild screens under Robolectric, driven through AppDriver against a
 * local server running on a JSON seed. Each test signs in as a seeded account by setting the
 * zb.account property before signIn, then taps through views and activities. It checks both what
 * the screens show and what the server reports afterwards, through plain GET calls that carry an
 * openid cookie. Expected names and counts are read from the same seed file, so the expectations
 * follow edits to the seed. Tests that need a different world call reseed before signing in.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.flyco.tablayout.CommonTabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tencent.zb.activity.guild.GuildCaseStaticsListActivity;
import com.tencent.zb.activity.guild.GuildCreateActivity;
import com.tencent.zb.activity.guild.GuildCreateJoinFlowActivity;
import com.tencent.zb.activity.guild.GuildExpiredTaskActivity;
import com.tencent.zb.activity.guild.GuildFeedbackActivity;
import com.tencent.zb.activity.guild.GuildInfoActivity;
import com.tencent.zb.activity.guild.GuildListActivity;
import com.tencent.zb.activity.guild.GuildMemberInfoActivity;
import com.tencent.zb.activity.guild.GuildMemberListActivity;
import com.tencent.zb.activity.guild.GuildReceivedTaskActivity;
import com.tencent.zb.activity.guild.GuildTaskStaticsListActivity;
import com.tencent.zb.activity.guild.GuildUnAuditMemberListActivity;
import com.tencent.zb.activity.guild.GuildUnReceiveTaskActivity;
import com.tencent.zb.fragment.guild.MyGuildFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guild tab: my guild, the list and joining, guild info, creating, guild tasks, members, feedback audit, statistics. */
@RunWith(RobolectricTestRunner.class)
public class GuildTest extends AppDriver {

    // ---- the seed the server runs on, to know what each screen must show ----

    JSONObject seedJson() {
        // Reads the whole seed file afresh on each call. Any read or parse failure is rethrown as
        // an AssertionError, so the test fails here instead of carrying on with nothing.
        try {
            return new JSONObject(new String(Files.readAllBytes(seed().toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A linear search for the first row of a seed table whose field, read as text, equals the
     * value. String.valueOf lets ints and strings match alike, so id 15 matches "15". It returns
     * null when no row matches.
     */
    JSONObject row(String table, String key, Object value) {
        JSONArray rows = seedJson().optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equals(rows.optJSONObject(i).optString(key))) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * guildName and taskName throw a NullPointerException for an id absent from the seed, because
     * row then returns null.
     */
    String guildName(int id) {
        return row("guilds", "id", id).optString("name");
    }

    String taskName(int id) {
        return row("tasks", "id", id).optString("name");
    }

    // ---- driving the app ----

    MainTabActivity signInAs(String openid) {
        // The property must be set before signIn, which the test relies on to pick this account;
        // it stays set until the next test overwrites it.
        System.setProperty("zb.account", openid);
        return signIn();
    }

    /** Taps the Guild tab and waits for my guild's card or the no-guild view. */
    MyGuildFragment guildTab(MainTabActivity main) {
        ((CommonTabLayout) main.findViewById(R.id.mainTab)).getChildAt(2).performClick();
        // Child 2 of the tab layout is the guild tab. The fragment is read from the main activity
        // after the click, which creates or shows it.
        MyGuildFragment my = main.mGuildFragment.mMyGuildFragment;
        // The wait covers both signed-in states: the view exists and either the guild card or the
        // no-guild view is shown.
        waitFor("my guild", () -> my.getView() != null && (my.mMyGuildInfoLayout.isShown() || my.mNewMemberLayout.isShown()));
        settle();
        return my;
    }

    /** The rows of a pull-to-refresh list, once it holds n. */
    ListView rows(Activity activity, int n) {
        // Uses the activity's standard pull-to-refresh list id; the overload below takes any such
        // view, for lists that live inside fragments.
        return rows(activity.findViewById(R.id.pull_refresh_list), n);
    }

    ListView rows(View pull, int n) {
        ListView list = ((PullToRefreshListView) pull).getRefreshableView();
        // Header views are left out of the count. The wait also needs at least min(n, 3) rows laid
        // out as children, so item() can reach the first rows: for n = 5 with one header it waits
        // for 4 children. For n = 0 only the adapter count matters.
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == n
                && (n == 0 || list.getChildCount() >= Math.min(n, 3) + list.getHeaderViewsCount()));
        return list;
    }

    /** Row i of the list (after its header). */
    static View item(ListView list, int i) {
        // Children are the rows laid out on screen, so this is row i only while the list sits at
        // its top.
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Collects one view's text from each laid-out row past the headers, so indexes here match
        // item() and tapItem().
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    static void tapItem(ListView list, int i) {
        // performItemClick takes positions that include the headers, so the header count is added
        // to the row index.
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    void confirm(String button) {
        // Waits until the newest dialog holds the button's text, then clicks it; older dialogs are
        // never searched.
        waitFor("dialog with " + button, () -> findText(ShadowDialog.getLatestDialog(), button) != null);
        findText(ShadowDialog.getLatestDialog(), button).performClick();
    }

    void toast(String text) {
        // Matches only the newest toast, and only when its text is exactly equal.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A plain GET of a server endpoint as the user with this openid. */
    JSONObject ask(String openid, String call) {
        try {
            // Calls the server directly, outside the app, to check the state the screens changed;
            // the openid cookie stands for the account.
            HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/index.php/api/" + call).openConnection();
            conn.setRequestProperty("Cookie", "openid=" + openid);
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    JSONObject myGuild(String openid) {
        // Returns the data object; the tests read identity and guildState from it, e.g. identity 0
        // after leaving a guild.
        return ask(openid, "getMyGuildInfo").optJSONObject("data");
    }

    // ---- 1. the guild tab ----

    @Test
    public void memberSeesHisGuildAndRedPointsAndOpensHandledFeedback() throws Exception {
        // The seeded tester belongs to guild 1, which the member count of 2 over its limit
        // expects.
        MyGuildFragment my = guildTab(signInAs("OPENID_TESTER"));
        waitFor("guild name", () -> my.holder.guildName.getText().toString().equals(guildName(1)));
        assertEquals("2/" + row("guilds", "id", 1).getInt("userNumLimit"), my.holder.memberCount.getText().toString());
        assertTrue(my.mGuildJoinedLayout.isShown());
        assertFalse("a member audits no applicants", my.mUnAuditMemberLayout.isShown());
        // The handled-feedback badge must read 1 and be visible before the card is opened.
        waitFor("handled feedback red point", () -> "1".contentEquals(my.badgeFeedbackHandled.getText()) && my.badgeFeedbackHandled.isShown());

        my.mHandledFeedbackLayout.performClick();
        GuildFeedbackActivity feedback = next(GuildFeedbackActivity.class);
        // The card opens the feedback screen with handled set to 1.
        assertEquals(1, feedback.getIntent().getIntExtra("handled", -1));
        // Opening the list is expected to mark those replies read on the server, so the processed
        // count falls to 0.
        waitFor("read", () -> ask("OPENID_TESTER", "getGuildRedPointCnt").optInt("processedCnt") == 0);
    }

    // ---- 2. the guild list, joining, and cancelling the application ----

    @Test
    public void newbieAppliesFromTheListAndCancels() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_NEWBIE"));
        // The newbie has no guild, so the no-guild view shows and its join button leads to the
        // list.
        assertTrue(my.mNewMemberLayout.isShown());
        my.mJoinGuildBtn.performClick();
        GuildListActivity listActivity = next(GuildListActivity.class);
        ListView list = rows(listActivity, 2);
        List<String> names = texts(list, R.id.guild_name);
        // Both seeded guilds must be listed. The guild-1 row is found by name, so the test does
        // not rely on the list's order.
        assertTrue(names.contains(guildName(1)) && names.contains(guildName(2)));
        item(list, names.indexOf(guildName(1))).findViewById(R.id.join_btn).performClick();
        confirm("确定");
        toast("申请加入公会成功！");
        // After applying, the server reports identity 2 with guildState 0, and the card then
        // offers cancelling.
        assertEquals(2, myGuild("OPENID_NEWBIE").getInt("identity"));
        assertEquals(0, myGuild("OPENID_NEWBIE").getInt("guildState"));

        waitFor("pending application", () -> my.mCancelGuildBtn.isShown());
        assertEquals("取消加入", my.mCancelGuild.getText().toString());
        my.mCancelGuildBtn.performClick();
        confirm("确定");
        toast("取消加入成功!");
        waitFor("no guild again", () -> my.mNewMemberLayout.isShown());
        // Cancelling returns identity to 0, the same as having no guild.
        assertEquals(0, myGuild("OPENID_NEWBIE").getInt("identity"));
    }

    // ---- 3. guild info: intro, reward flow, leaving ----

    @Test
    public void memberOpensGuildInfoSeesRewardsAndRetreats() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_TESTER"));
        my.mMyGuildInfoLayout.performClick();
        GuildInfoActivity info = next(GuildInfoActivity.class);
        // The intro and reward-flow fragments belong to the info activity, and their views are
        // read directly.
        View intro = info.mGuildIntroFragment.getView();
        waitFor("intro", () -> text(intro, R.id.guild_name).equals(guildName(1)));
        assertEquals("2/" + row("guilds", "id", 1).getInt("userNumLimit"), text(intro, R.id.userNum));
        // The expected reward rows are counted from the seed: one for each guildRewards entry with
        // guildId 1.
        int rewards = 0;
        JSONArray flow = seedJson().getJSONArray("guildRewards");
        for (int i = 0; i < flow.length(); i++) {
            rewards += flow.getJSONObject(i).getInt("guildId") == 1 ? 1 : 0;
        }
        rows(info.mGuildRewardFlowFragment.getView().findViewById(R.id.pull_refresh_list), rewards);

        // A member sees the retreat button. Clicking it leaves the guild without a confirm dialog
        // and finishes the screen.
        View retreat = intro.findViewById(R.id.retreat_guild_btn);
        assertTrue(retreat.isShown());
        retreat.performClick();
        toast("退出公会成功！");
        assertTrue(info.isFinishing());
        assertEquals(0, myGuild("OPENID_TESTER").getInt("identity"));
    }

    // ---- 4. creating a guild with a badge, and the create/join flow ----

    @Test
    public void veteranCreatesAGuildWithABadge() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_VETERAN"));
        my.mCreateGuildBtn.performClick();
        GuildCreateActivity create = next(GuildCreateActivity.class);
        create.findViewById(R.id.guild_create_confirm).performClick();
        // Confirming an empty form is refused with the missing-name toast.
        toast("请填写公会名称！");

        // Writes an 8 by 8 PNG into the external DCIM folder, so the picture picker has one file
        // to offer.
        File badge = new File(Environment.getExternalStorageDirectory(), "DCIM/badge.png");
        badge.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(badge)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = (RecyclerView) create.findViewById(R.id.recyclerGuildImg);
        waitFor("add picture", () -> images.getChildCount() > 0);
        // The first child of the image grid is the add-picture cell.
        images.getChildAt(0).performClick();
        // The intent is peeked, not taken, so next() can still start the picker, and the same
        // intent later pairs with the picker's result.
        Intent pick = shadowOf(app).peekNextStartedActivity();
        PictureSelectorActivity picker = next(PictureSelectorActivity.class);
        // Reaches the picker's file list as the first child of the first child of the content
        // view, so this depends on that layout.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        waitFor("badge file", () -> files.getChildCount() > 0);
        files.performItemClick(files.getChildAt(0), 0, 0);
        // The done button's label counts the chosen pictures over the maximum, so after one pick
        // it reads 完成(1/1).
        findText(picker.getWindow().getDecorView(), "完成(1/1)").performClick();
        // The picker's result code and intent are delivered to the create screen by hand through
        // receiveResult, matched to the request peeked above.
        shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload runs asynchronously; the screen holds one uploaded URL once it is done.
        waitFor("badge uploaded", () -> create.mUploadedImgUrl.size() == 1);

        ((EditText) create.findViewById(R.id.guild_name)).setText("新星公会");
        ((EditText) create.findViewById(R.id.declaration)).setText("一起成长");
        create.findViewById(R.id.guild_create_confirm).performClick();
        confirm("确定");
        // The new guild is the veteran's, with identity 1 and guildState 0.
        JSONObject mine = myGuild("OPENID_VETERAN");
        assertEquals("新星公会", mine.getString("name"));
        assertEquals(1, mine.getInt("identity"));
        assertEquals(0, mine.getInt("guildState"));
        // Only the path of the badge URL is requested from the local server, so the check works
        // whatever host the URL names. A 200 shows the uploaded file is served.
        HttpURLConnection get = (HttpURLConnection) new URL(server.url()
                + new URL(mine.getString("badge")).getPath()).openConnection();
        assertEquals(200, get.getResponseCode());

        my.mGuildCreateJoinFlowLayout.performClick();
        GuildCreateJoinFlowActivity flow = next(GuildCreateJoinFlowActivity.class);
        // The flow screen's second fragment lists created guilds; the new one must show 待审核 there.
        ListView created = rows(flow.mFragments.get(1).getView().findViewById(R.id.pull_refresh_list), 1);
        assertEquals("新星公会", text(item(created, 0), R.id.guild_name));
        assertEquals("待审核", text(item(created, 0), R.id.create_join_status));
    }

    // ---- 5. guild tasks: draw, received, expired, statistics ----

    @Test
    public void presidentDrawsATaskThatThenShowsAsReceived() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_PRESIDENT"));
        my.mUnReceiveTaskLayout.performClick();
        GuildUnReceiveTaskActivity unreceived = next(GuildUnReceiveTaskActivity.class);
        // Two seeded tasks wait to be drawn.
        ListView list = rows(unreceived, 2);
        List<String> names = texts(list, R.id.test_task_title);
        assertEquals(2, names.size());
        // Task 16 is found by name rather than position, selected, then drawn with the layout
        // button.
        int i16 = names.indexOf(taskName(16));
        item(list, i16).findViewById(R.id.task_select).performClick();
        unreceived.findViewById(R.id.guild_task_draw_layout).performClick();
        toast("公会任务领取成功!");
        // Only task 17 is left. Its own draw button is refused with a dialog that names the guild
        // level as too low.
        list = rows(unreceived, 1);
        assertEquals(taskName(17), texts(list, R.id.test_task_title).get(0));
        item(list, 0).findViewById(R.id.dis_receive_btn).performClick();
        waitFor("refusal", () -> findText(ShadowDialog.getLatestDialog(), "领取失败: 公会等级不足: " + taskName(17)) != null);

        my.mReceiveTaskLayout.performClick();
        GuildReceivedTaskActivity received = next(GuildReceivedTaskActivity.class);
        // The received list holds task 15, which was not drawn here, and the newly drawn task 16.
        List<String> drawn = texts(rows(received, 2), R.id.test_task_title);
        assertTrue(drawn.contains(taskName(15)) && drawn.contains(taskName(16)));
    }

    @Test
    public void statisticsAndExpiredTasksOpenFromTheirIntents() throws Exception {
        signInAs("OPENID_PRESIDENT");
        // These screens are started straight from intents, without passing through the guild tab.
        GuildTaskStaticsListActivity tasks = start(GuildTaskStaticsListActivity.class,
                new Intent(app, GuildTaskStaticsListActivity.class).putExtra("handled", 1));
        ListView list = rows(tasks, 2);
        tapItem(list, texts(list, R.id.name).indexOf(taskName(15)));
        GuildCaseStaticsListActivity cases = next(GuildCaseStaticsListActivity.class);
        // Waits for two rows past the headers, then compares the adapter count less one with the
        // number of cases task 15 has in the seed.
        assertEquals(row("tasks", "id", 15).getJSONArray("cases").length(), rows(cases, 2).getAdapter().getCount() - 1);

        GuildExpiredTaskActivity expired = start(GuildExpiredTaskActivity.class, new Intent(app, GuildExpiredTaskActivity.class));
        // Task 18 is the only expired task.
        assertEquals(taskName(18), texts(rows(expired, 1), R.id.test_task_title).get(0));
    }

    // ---- 6. members: list, info and kick-out, applicants ----

    @Test
    public void presidentKicksOutAMemberAndAdmitsTheApplicant() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_PRESIDENT"));
        my.mAllMemnerLayout.performClick();
        GuildMemberListActivity members = next(GuildMemberListActivity.class);
        members.findViewById(R.id.member_rank).performClick();
        // The rank button opens a web page whose URL ends with guildId=1, the president's guild.
        assertTrue(next(com.tencent.zb.webview.SafeWebActivity.class).getIntent().getStringExtra("url").endsWith("guildId=1"));
        ListView list = rows(members, 2);
        // Member rows show the nick followed by the uin in parentheses, so the expected text is
        // built the same way.
        String tester = row("users", "uin", "10001").getString("nick") + "(10001)";
        int at = texts(list, R.id.member_nick).indexOf(tester);
        tapItem(list, at);
        GuildMemberInfoActivity info = next(GuildMemberInfoActivity.class);
        waitFor("member info", () -> text(info.getWindow().getDecorView(), R.id.member_nickname).length() > 0);
        info.findViewById(R.id.kickout_guild_layout).performClick();
        // The kick-out takes effect on the server without a confirm step: the tester's identity
        // drops to 0.
        waitFor("kicked out", () -> myGuild("OPENID_TESTER").optInt("identity") == 0);

        my.mUnAuditMemberLayout.performClick();
        GuildUnAuditMemberListActivity applicants = next(GuildUnAuditMemberListActivity.class);
        list = rows(applicants, 1);
        // The regex cuts everything from the first opening parenthesis, leaving the nick without
        // the uin.
        assertEquals(row("users", "uin", "10004").getString("nick"), text(item(list, 0), R.id.member_nick).replaceAll("\\(.*", ""));
        item(list, 0).findViewById(R.id.audit_btn).performClick();
        // The audit dialog is a custom one, and the wait checks that its pass button exists before
        // clicking it.
        waitFor("audit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.audit_pass) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.audit_pass).performClick();
        confirm("确定");
        // Admission shows on the server as guildState 1 for the applicant.
        waitFor("admitted", () -> ask("OPENID_APPLICANT", "getMyGuildInfo").optJSONObject("data").optInt("guildState") == 1);
        // The lambda needs an effectively final variable, and list was reassigned above, so it is
        // copied here.
        ListView audited = list;
        waitFor("row shows the admission", () -> "已通过".equals(text(item(audited, 0), R.id.audit_btn)));
        // A row bound afresh by the adapter, with no recycled view, must also keep the audit
        // button disabled. So the audited state has to come from the data, not only from the old
        // view.
        assertFalse("a rebound row stays audited", list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.audit_btn).isEnabled());
    }

    // ---- 7. feedback audit ----

    @Test
    public void presidentMarksAFeedbackValidAndItLeavesTheUnhandledList() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_PRESIDENT"));
        my.mUnhandledFeedbackLayout.performClick();
        GuildFeedbackActivity feedback = next(GuildFeedbackActivity.class);
        ListView list = rows(feedback, 1);
        // The task filter holds three entries.
        assertEquals(3, feedback.mTasks.size());
        // popupViews entry 0 is the task filter's list; clicking a position selects that task, and
        // the null view is not used by the check.
        ListView tasks = (ListView) feedback.popupViews.get(0);
        tasks.performItemClick(null, feedback.mTasks.indexOf(taskName(18)), 0);
        // Task 18 has no unhandled feedback, so the list empties; choosing task 15 brings back its
        // one report.
        rows(feedback, 0);
        tasks.performItemClick(null, feedback.mTasks.indexOf(taskName(15)), 0);
        list = rows(feedback, 1);
        assertEquals(row("reports", "id", 6).getString("feedback"), text(item(list, 0), R.id.feedback_content));
        item(list, 0).findViewById(R.id.guild_feedback_valid_layout).performClick();
        // Marking the report valid empties guild 1's unhandled count on the server, and the screen
        // drops the row.
        waitFor("handled", () -> ask("OPENID_PRESIDENT", "getGuildFeedback?guildId=1&isHandled=0").optInt("count") == 0);
        rows(feedback, 0);
    }

    @Test
    public void aCaseNamedAsInAnotherTaskIsTakenFromTheChosenTask() throws Exception {
        // Gives task 18's first case the name that task 15's case 1501 carries, and adds report 99
        // on task 18, case 1801, so that two tasks share a case name.
        reseed(seed -> {
            JSONArray tasks = seed.getJSONArray("tasks"), reports = seed.getJSONArray("reports");
            for (int i = 0; i < tasks.length(); i++) {
                if (tasks.getJSONObject(i).getInt("id") == 18) {
                    tasks.getJSONObject(i).getJSONArray("cases").getJSONObject(0).put("name", "多标签切换");
                }
            }
            for (int i = 0; i < reports.length(); i++) {
                if (reports.getJSONObject(i).getInt("id") == 6) {
                    // The copy goes through toString, so report 6 itself is left unchanged.
                    reports.put(new JSONObject(reports.getJSONObject(i).toString()).put("id", 99).put("taskId", 18).put("caseId", 1801));
                }
            }
        });
        MyGuildFragment my = guildTab(signInAs("OPENID_PRESIDENT"));
        my.mUnhandledFeedbackLayout.performClick();
        GuildFeedbackActivity feedback = next(GuildFeedbackActivity.class);
        // Two unhandled reports now exist: the seeded one and its copy.
        rows(feedback, 2);
        ((ListView) feedback.popupViews.get(0)).performItemClick(null, feedback.mTasks.indexOf(taskName(18)), 0);
        waitFor("task 18's feedback", () -> feedback.mCaseFlows.size() == 1);
        ((ListView) feedback.popupViews.get(1)).performItemClick(null, feedback.mCases.indexOf("多标签切换"), 0);
        assertEquals(1801, feedback.mCaseId);
        waitFor("the case's feedback", () -> feedback.mCaseFlows.size() == 1);
    }

    /** The statistics' case rows open the feedback with no task and case list stored yet. */
    @Test
    public void feedbackOfACaseOpensBeforeAnyCaseListIsStored() throws Exception {
        signInAs("OPENID_PRESIDENT");
        Intent intent = new Intent(app, GuildFeedbackActivity.class).putExtra("taskId", 15).putExtra("caseId", 1501)
                .putExtra("caseName", "多标签切换").putExtra("handled", 0);
        // The activity is built directly from an intent that already names the task, case and
        // handled state. Its filters have no lists stored yet, so the task filter holds only 全部.
        GuildFeedbackActivity feedback = Robolectric.buildActivity(GuildFeedbackActivity.class, intent).setup().get();
        rows(feedback, 1);
        assertEquals(Arrays.asList("全部"), feedback.mTasks);
    }

    // ---- the rules: what each identity may do ----

    @Test
    public void aMemberHasNoPresidentsActions() throws Exception {
        MyGuildFragment my = guildTab(signInAs("OPENID_TESTER"));
        my.mUnReceiveTaskLayout.performClick();
        ListView tasks = rows(next(GuildUnReceiveTaskActivity.class), 2);
        // A member sees no draw button on unreceived tasks, and no audit button on either member
        // row.
        assertFalse("no draw button for a member", item(tasks, 0).findViewById(R.id.dis_receive_btn).isShown());
        my.mAllMemnerLayout.performClick();
        ListView members = rows(next(GuildMemberListActivity.class), 2);
        assertFalse(item(members, 0).findViewById(R.id.audit_btn).isShown());
        assertFalse(item(members, 1).findViewById(R.id.audit_btn).isShown());
        // The server answers a member's kick-out call with a nonzero result.
        assertTrue(ask("OPENID_TESTER", "kickoutGuild?guildId=1&memUin=10002").getInt("result") != 0);
    }

    @Test
    public void aGuildAdmitsNoMoreMembersThanItsLimit() throws Exception {
        JSONObject rival = row("guilds", "id", 2);
        // room is guild 2's free places: its seeded limit minus its current members. Up to room +
        // 1 applicants apply, capped at the two accounts, so with room 1 both apply.
        int room = rival.getInt("userNumLimit") - ask("OPENID_RIVAL", "getGuildMemberList?guildId=2&status=1").getInt("count");
        String[] applicants = {"OPENID_NEWBIE", "OPENID_VETERAN"};
        for (int i = 0; i <= room && i < applicants.length; i++) {
            assertEquals(0, ask(applicants[i], "applyJoinGuild?guildId=2").getInt("result"));
        }
        MyGuildFragment my = guildTab(signInAs("OPENID_RIVAL"));
        assertTrue(my.mUnAuditMemberLayout.isShown());
        my.mUnAuditMemberLayout.performClick();
        GuildUnAuditMemberListActivity audit = next(GuildUnAuditMemberListActivity.class);
        rows(audit, room + 1);
        // All applicants are selected and passed at once; more than the room allows is refused
        // with the guild-full message.
        audit.findViewById(R.id.member_select_all).performClick();
        audit.findViewById(R.id.guild_member_audit_layout).performClick();
        waitFor("audit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.audit_pass) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.audit_pass).performClick();
        confirm("确定");
        waitFor("refused", () -> findText(ShadowDialog.getLatestDialog(), "审核失败: 公会人数已满") != null);
        // The applicants stay pending: status 0 still counts room + 1.
        assertEquals(room + 1, ask("OPENID_RIVAL", "getGuildMemberList?guildId=2&status=0").getInt("count"));
        // The refusal dialog is dismissed, then the same selection is rejected with a reason.
        findText(ShadowDialog.getLatestDialog(), "确定").performClick();
        audit.findViewById(R.id.guild_member_audit_layout).performClick();
        waitFor("audit dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.audit_reject) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.audit_reject).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reject_reason)).setText("名额已满");
        confirm("确定");
        rows(audit, 0);
        // Rejection empties the list, and the first applicant's guildState becomes 2.
        assertEquals(2, myGuild(applicants[0]).getInt("guildState"));
    }
}
