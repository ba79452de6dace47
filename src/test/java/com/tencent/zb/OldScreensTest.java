/*
 * Starts a set of screens under Robolectric through the AppDriver base and checks what each loads
 * from the test server. Each test signs in, opens an activity by explicit intent through open, and
 * waits with shows until an expected text appears anywhere in its view tree. Some screens are
 * opened with intents that carry no task, so signInWithTask first binds the server's task to the
 * stored user they read. tap climbs from a found view to its ListView row and clicks it, after
 * which next returns the activity that click started. get reads an endpoint directly so a test can
 * check what a submit stored on the server.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.zb.activity.guild.GuildCaseStaticsListActivity;
import com.tencent.zb.activity.guild.GuildExpiredTaskActivity;
import com.tencent.zb.activity.guild.GuildTaskStaticsListActivity;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens of the older version, each started by intent as Android would, showing what they load from the server. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppDriver {
    /** Signs in, then binds the server's task to the stored user as the old task list did before opening a task. */
    TestUser signInWithTask(int taskId) throws Exception {
        // signIn comes from AppDriver and returns the main screen; here it serves only as the
        // Context for reading and writing the stored user.
        MainTabActivity main = signIn();
        TestUser user = UserUtil.getUser(main);
        // Fetches task taskId over HTTP and builds the model from the response's data object; a
        // response without data throws JSONException and the test fails.
        TestTask task = TaskFactory.getTask(TaskHttpRequest.getTaskInfoFromRemote(user, taskId).getJSONObject("data"));
        user.bindTask(task);
        // Writes the user back, so screens that read it from storage later see the bound task.
        UserUtil.setUser(main, user);
        return user;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClassName makes the intent explicit for the app's package, so callers pass a bare
        // Intent that holds only extras; the same intent object is changed and handed to start.
        return start(type, intent.setClassName(app, type.getName()));
    }

    View shows(Activity activity, String text) {
        // Polls until the text is found under the window's decor view; the label names both the
        // text and the screen, so a timeout says which check failed.
        waitFor("'" + text + "' on " + activity.getClass().getSimpleName(),
                () -> findText(activity.getWindow().getDecorView(), text) != null);
        // Looks the view up again after the wait and returns it, so callers can tap what was
        // found.
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the list row that holds the view. */
    static void tap(View view) {
        View row = view;
        // Walks up the parents until the direct child of a ListView; a view outside any ListView
        // reaches the view root, which is not a View, and the cast throws ClassCastException.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // getPositionForView counts header views, so the position and id passed on match what the
        // list's OnItemClickListener gets from a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void oldTaskScreensShowTheTaskAndItsCases() throws Exception {
        TestUser user = signInWithTask(1);
        // The empty intent works only because signInWithTask(1) stored the task on the user.
        Activity detail = open(TestTaskDetailActivity.class, new Intent());
        shows(detail, "示例浏览器 功能测试：按用例执行并如实反馈。");
        shows(detail, "打开网页");
        shows(open(TestDisDetailActivity.class, new Intent()), "请在WiFi下执行");
        // This screen takes the user as an extra instead: the same object, already bound to task
        // 1.
        Activity cases = open(TestTaskCasesActivity.class, new Intent().putExtra("user", user));
        shows(cases, "33.33%(不通过)");
        shows(cases, "打开网页");
        Activity task = open(TestTaskActivity.class, new Intent().putExtra("refresh", true));
        shows(task, "示例浏览器 功能测试(3)");
        shows(task, "33.33%(不通过)");

        // A row opens the case screen with its case.
        tap(shows(task, "打开网页"));
        // next returns the activity started by the row click, so the row's listener must start
        // TestCaseActivity.
        TestCaseActivity run = next(TestCaseActivity.class);
        shows(run, "功能正常，无报错");
        // Turning the phone builds the screen again from its saved state.
        shows(Robolectric.buildActivity(TestCaseActivity.class, run.getIntent()).setup(new Bundle()).get(), "功能正常，无报错");
    }

    @Test
    public void oldFeedbackScreensListAndSendFeedback() throws Exception {
        signIn();
        Activity feedback = open(FeedbackActivity.class, new Intent());
        // The expected entry is looked for only after switching to the list tab.
        feedback.findViewById(R.id.feedback_list_tab).performClick();
        shows(feedback, "希望任务列表可以按积分排序");

        Activity send = open(TestFeedbackActivity.class, new Intent());
        ((EditText) send.findViewById(R.id.et_feedback_content)).setText("旧版反馈");
        send.findViewById(R.id.submit_feed_back).performClick();
        // The submit goes over the network, so the test polls the server until the text appears
        // instead of checking at once.
        waitFor("feedback stored", () -> get("getFeedBacks").contains("旧版反馈"));
        // Entry 0 of data is taken to be the feedback just sent, so this holds only while the
        // server lists it first.
        JSONObject sent = new JSONObject(get("getFeedBacks")).getJSONArray("data").getJSONObject(0);
        assertEquals("旧版反馈", sent.getString("feedback"));
        assertEquals(1, sent.getInt("ftype"));

        shows(open(ExcellentBugActivity.class, new Intent()), "收藏按钮点击无效");
    }

    @Test
    public void oldGiftAndPointScreensShowTheServersLists() throws Exception {
        signIn();
        Activity gifts = open(GiftActivity.class, new Intent());
        shows(gifts, "京东卡50元");
        gifts.findViewById(R.id.gift_history_tab).performClick();
        shows(gifts, "已发放");

        // page is put as a long extra; the screen is opened a second time with 2L to reach a
        // different listing.
        Activity rank = open(TestIntegralRankActivity.class, new Intent().putExtra("page", 0L));
        shows(rank, "闪电会长");
        shows(rank, "第4名");
        shows(open(TestIntegralRankActivity.class, new Intent().putExtra("page", 2L)), "用例奖励");
    }

    @Test
    public void oldGuildStatisticsScreensShowTheGuildsTasksAndCases() throws Exception {
        signIn();
        // handled is put as an int extra, 0.
        Activity tasks = open(GuildTaskStaticsListActivity.class, new Intent().putExtra("handled", 0));
        tap(shows(tasks, "公会任务 浏览器深度测试"));
        shows(next(GuildCaseStaticsListActivity.class), "多标签切换");
        shows(open(GuildExpiredTaskActivity.class, new Intent()), "公会任务 已结束");
    }

    @Test
    public void otherOldScreensShowNoticesVersionLoginHelpAndVideo() throws Exception {
        signIn();
        shows(open(DynamicListActivity.class, new Intent().putExtra("title", "公告").putExtra("kind", 1)), "众测公告 第11期");

        UpgradeActivity.compareVersionName(app, true);
        shows(open(UpgradeActivity.class, new Intent().putExtra("updateType", 1)), "当前版本");

        Activity login = open(LoginActivity.class, new Intent().putExtra("uin", "10001"));
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes after setting its result, so isFinishing is the point at which
        // the result intent can be read.
        waitFor("login result", login::isFinishing);
        assertEquals("10001", shadowOf(login).getResultIntent().getStringExtra("uin"));

        WebViewActivity help = open(WebViewActivity.class, new Intent());
        // The shadow WebView records the last URL it was asked to load; only the ending is
        // checked, so the server host does not matter.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_web)).getLastLoadedUrl().endsWith("appWebHelpList"));
        VideoViewActivity video = open(VideoViewActivity.class, new Intent().putExtra("videoFile", "/sdcard/case.mp4"));
        // The videoFile extra must reach the VideoView's path unchanged.
        assertEquals("/sdcard/case.mp4", shadowOf((android.widget.VideoView) video.findViewById(R.id.videoview)).getVideoPath());
        shows(open(UpMarqueeViewActivity.class, new Intent()), "iPhone8最感人变化成真，必须买买买买!!!!");
    }

    String get(String endpoint) {
        try {
            // perNum=50 is always appended after a '?', so endpoint must not carry its own query
            // string.
            java.net.URLConnection conn = new URL(server.url() + "/index.php/api/" + endpoint + "?perNum=50").openConnection();
            // Sends account() as the openid cookie, so the answer is for the signed-in tester.
            conn.setRequestProperty("Cookie", "openid=" + account());
            InputStream in = conn.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any I/O or HTTP error becomes an AssertionError, so callers, including waitFor
            // lambdas, need no checked exceptions.
            throw new AssertionError(e);
        }
    }
}
