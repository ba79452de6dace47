/*
 * Drives the task screens through the UI and checks their results against the server's own
 * answers. It covers the task tab and its red points, the paged and filtered task square, search,
 * my tasks with cancelling, the task detail and sign-up, a deep link, and the download handed to
 * the installer. account() picks the signed-in openid from the running test's name. start() keeps
 * every ActivityController, so back() can replay Android's lifecycle order when a screen is left.
 * Direct GETs with an openid cookie confirm on the server what a tap changed, and the last three
 * tests call TaskUtil, TaskFactory and PackageUtil directly to pin each state to its button label,
 * target screen or version result.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.activity.task.DiscoveryFragmentActivity;
import com.tencent.zb.activity.task.MyTaskFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.activity.task.TaskDetailActivity;
import com.tencent.zb.activity.task.TaskSearchActivity;
import com.tencent.zb.download.DownloadActivity;
import com.tencent.zb.event.TaskFilterEvent;
import com.tencent.zb.fragment.task.MyTaskFragment;
import com.tencent.zb.fragment.task.SearchTaskFragment;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Tasks: the task tab, the task square and search, my tasks, the task detail with sign-up, and the download of the
 * package under test.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends AppDriver {
    /**
     * JUnit fills this in before each test, so account() can read the running method's name.
     */
    @Rule
    public TestName test = new TestName();

    /** The guild president draws guild tasks; a newcomer signs up on the seeded data, where the tester holds them all. */
    @Override
    protected String account() {
        // For example, drawnGuildTaskShowsGuildStatistics contains "uildStatistics" and so runs as
        // the president; detailShowsCasesAndSignsUp runs as the newcomer; every other test keeps
        // the inherited account.
        String name = test.getMethodName();
        return name.contains("uildStatistics") ? "OPENID_PRESIDENT"
                : name.equals("detailShowsCasesAndSignsUp") ? "OPENID_NEWBIE" : super.account();
    }

    /**
     * Keyed by the activity instance. back() looks up both screens here, so both must have been
     * started through start(); a screen missing from the map gives null.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Override
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        System.out.println("activity: " + type.getName());
        // setup() carries the activity through create, start and resume and makes it visible, so
        // views can be tapped on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Back from one screen to the one under it, as Android does: the top one finishes, the other resumes. */
    private void back(Activity from, Activity to) {
        // Android's order: the screen underneath pauses, the top one is torn down, then the screen
        // underneath resumes. Resuming it before the top is destroyed would not match a real back
        // press.
        screens.get(to).pause();
        screens.get(from).pause().stop().destroy();
        screens.get(to).resume();
        settle();
    }

    // ---- taps ----

    private static void tab(MainTabActivity main, int index) {
        // Indexes follow the bottom bar's child order: 0 holds the home fragment and 1 the task
        // tab.
        main.mTabLayout.getChildAt(index).performClick();
    }

    private static ListView list(View pullToRefresh) {
        // The pull-to-refresh view wraps the real ListView, which holds the adapter and the rows.
        return (ListView) ((PullToRefreshBase<?>) pullToRefresh).getRefreshableView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list; items that are not tasks are skipped, so indexes
        // here count tasks only.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TestTask) {
                names.add(((TestTask) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /** The shown row of the list that holds the text. */
    private View row(ListView list, String text) {
        // Idling for 100 ms lets the list lay out its rows; only children that are actually laid
        // out are searched, so the row must be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row of the task, as a finger does: the list's own position, the header row counted. */
    private static void tapRow(ListView list, String name) {
        // The list counts header rows in its positions. With one header and the task at index 2
        // the position is 3; a missing name gives indexOf -1, which lands below the header count
        // and fails the assert.
        int position = list.getHeaderViewsCount() + names(list).indexOf(name);
        assertTrue(name, position >= list.getHeaderViewsCount());
        // performItemClick triggers the list's item-click listener the same way a finger tap on
        // that row would.
        list.performItemClick(null, position, position);
    }

    /** Drags the list up from its last row, as a finger asks for the next page. */
    private void pullUp(View pullToRefresh) {
        ListView list = list(pullToRefresh);
        // The list must sit at its last row, or the upward drag scrolls rows instead of asking for
        // more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The drag starts 5 px above the bottom edge and moves 300 px up in two steps over 150 ms,
        // then lifts.
        float x = pullToRefresh.getWidth() / 2f, y = pullToRefresh.getHeight() - 5;
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Returns only once the refresh indicator clears, so counts read afterwards include the
        // new page.
        waitFor("next page", () -> !((PullToRefreshBase<?>) pullToRefresh).isRefreshing());
    }

    private static View dialogButton(String text) {
        View button = findText(ShadowDialog.getLatestDialog(), text);
        assertNotNull(text, button);
        return button;
    }

    /**
     * Depth-first over the latest dialog's views, returning the first text that starts with the
     * prefix, or null if none does.
     */
    private static String dialogText(String prefix) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        for (TextView t : texts) {
            if (t.getText().toString().startsWith(prefix)) return t.getText().toString();
        }
        return null;
    }

    private static void collect(View v, List<TextView> into) {
        if (v instanceof TextView) into.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    /** A plain GET of the server's endpoint as the signed-in tester. */
    private JSONObject get(String path) throws Exception {
        // As whoever account() picked for this test.
        return get(account(), path);
    }

    private JSONObject get(String openid, String path) throws Exception {
        // The openid cookie alone tells the server which user is asking.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php/api/" + path).openConnection();
        c.setRequestProperty("Cookie", "openid=" + openid);
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 so the Chinese task names compare equal.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private MyTaskFragment myTasks(MainTabActivity main, int page) {
        tab(main, 0);
        // The my-tasks entry is on the home fragment, which is why tab 0 is selected first.
        main.mHomeFragmentInstance.getView().findViewById(R.id.my_task_layout).performClick();
        MyTaskFragmentActivity my = next(MyTaskFragmentActivity.class);
        // Page 0 holds ongoing tasks and page 1 the history.
        my.mViewPager.setCurrentItem(page);
        MyTaskFragment f = (MyTaskFragment) my.mFragments.get(page);
        // Waits for at least one row and a finished refresh, so callers see the complete first
        // page.
        waitFor("my tasks", () -> f.mAdapter.getCount() > 0 && !f.mPullRefreshListView.isRefreshing());
        return f;
    }

    // ---- 1. the task tab ----

    @Test
    public void taskTabShowsOpenTasksGuildTasksAndTheUnsignedCount() throws Exception {
        // The badge text expected for this account's tasks it has not signed up for.
        String unsigned = "1";
        String newest = "示例相册 限量测试";
        String newestButton = "报名";
        MainTabActivity main = signIn();
        tab(main, 1);
        waitFor("unsigned-up count", () -> unsigned.equals(badge(main.mTabLayout, 1)));
        View page = main.mDiscoveryFragment.getView();
        // Each red point is the second child of the parent of its tab label.
        View openRedPoint = ((ViewGroup) page.findViewById(R.id.task_red_point).getParent()).getChildAt(1);
        View guildRedPoint = ((ViewGroup) page.findViewById(R.id.news_red_point).getParent()).getChildAt(1);
        waitFor("red point on open tasks", openRedPoint::isShown);
        assertFalse(guildRedPoint.isShown());
        ListView open = list(page.findViewById(R.id.pull_refresh_list));
        waitFor("open tasks", () -> names(open).contains(newest));
        // The newest open task must be listed first.
        assertEquals(newest, names(open).get(0));
        assertEquals(newestButton, ((TextView) row(open, newest).findViewById(R.id.dis_signup_btn)).getText().toString());
        // Guild tasks must not mix into the open list.
        assertFalse(names(open).contains("公会任务 浏览器深度测试"));

        page.findViewById(R.id.news_list_tab).performClick();
        settle();
        ViewGroup pages = (ViewGroup) page.findViewById(R.id.discovery_fragment_container);
        // The last child of the container is the page drawn on top.
        View top = pages.getChildAt(pages.getChildCount() - 1);
        assertNotNull(findText(top, "公会任务 浏览器深度测试"));
        assertNull(findText(top, newest));
        assertNull("the open tasks are hidden under the guild tasks", findText(page, newest));
        page.findViewById(R.id.task_list_tab).performClick();
        settle();
        assertNotNull(findText(page, newest));
        assertNull(findText(page, "公会任务 浏览器深度测试"));

        // The president draws another guild task; an inner tab switch asks the server for the red points again.
        assertEquals(0, get("OPENID_PRESIDENT", "drawGuildTask?guildId=1&taskId=16").getInt("result"));
        page.findViewById(R.id.news_list_tab).performClick();
        waitFor("red point on guild tasks", guildRedPoint::isShown);
    }

    // ---- 2. the task square, its filters, and search by name, paged ----

    @Test
    public void squareListsPagesFiltersAndSearchesTasksByName() {
        // Twelve tasks in pages of ten, four of them matching the term.
        int total = 12;
        String term = "相册";
        int found = 4;
        MainTabActivity main = signIn();
        main.mHomeFragmentInstance.getView().findViewById(R.id.more_task_layout).performClick();
        DiscoveryFragmentActivity square = next(DiscoveryFragmentActivity.class);
        SearchTaskFragment open = (SearchTaskFragment) square.mFragments.get(0);
        waitFor("first page", () -> open.mAdapter.getCount() == 10);
        // Trace: held 10, one pull, 12 expected; held becomes 12 and the loop ends. The extra pull
        // after it proves nothing more is appended.
        for (int held = 10; held < total; held = Math.min(total, held + 10)) {
            pullUp(open.mPullRefreshListView);
            int expected = Math.min(total, held + 10);
            assertEquals(expected, open.mAdapter.getCount());
        }
        pullUp(open.mPullRefreshListView);
        assertEquals(total, open.mAdapter.getCount());

        // Posted straight on the default EventBus, where the square's fragment picks it up and
        // reloads with one matching task.
        EventBus.getDefault().post(new TaskFilterEvent(2, 1));
        waitFor("filtered", () -> open.mAdapter.getCount() == 1);
        assertEquals("示例相册 图片采集", names(list(open.mPullRefreshListView)).get(0));

        square.findViewById(R.id.search_editText).performClick();
        TaskSearchActivity search = next(TaskSearchActivity.class);
        // Opening the search screen finishes the square behind it.
        assertTrue(search.isFinishing() == false && square.isFinishing());
        ViewGroup bar = (ViewGroup) search.findViewById(R.id.search_view);
        ((EditText) bar.getChildAt(1)).setText(" " + term + " ");
        findText(bar, "搜索").performClick();
        DiscoveryFragmentActivity results = next(DiscoveryFragmentActivity.class);
        assertEquals(term, text(results, R.id.search_editText));
        SearchTaskFragment byName = (SearchTaskFragment) results.mFragments.get(0);
        waitFor("tasks named " + term, () -> byName.mAdapter.getCount() == found);
        // Every result must contain the term in its name.
        for (String name : names(list(byName.mPullRefreshListView))) {
            assertTrue(name, name.contains(term));
        }

        results.findViewById(R.id.search_editText).performClick();
        TaskSearchActivity again = next(TaskSearchActivity.class);
        // Searching with an empty field gives the unfiltered first page again, with the hint back
        // in place.
        findText(again.findViewById(R.id.search_view), "搜索").performClick();
        DiscoveryFragmentActivity all = next(DiscoveryFragmentActivity.class);
        assertEquals("搜索", ((TextView) all.findViewById(R.id.search_editText)).getHint().toString());
        SearchTaskFragment any = (SearchTaskFragment) all.mFragments.get(0);
        waitFor("all tasks", () -> any.mAdapter.getCount() == 10);
    }

    // ---- 3. my tasks and the swipe menu's cancel ----

    @Test
    public void myTasksListOngoingAndHistoryAndCancelASignUp() throws Exception {
        String newest = "公会任务 浏览器深度测试";
        // Ten rows come on the first page; one pull brings the count to twelve.
        int ongoing = 12;
        String expired = "公会任务 已结束";
        MainTabActivity main = signIn();
        MyTaskFragment mine = myTasks(main, 0);
        ListView rows = list(mine.mPullRefreshListView);
        assertEquals(newest, names(rows).get(0));
        assertEquals(10, mine.mAdapter.getCount());
        pullUp(mine.mPullRefreshListView);
        assertEquals(ongoing, mine.mAdapter.getCount());

        // Back to the top, since row() only finds laid-out rows.
        rows.setSelection(0);
        findText(row(rows, newest), "取消报名").performClick();
        View reason = ShadowDialog.getLatestDialog().findViewById(R.id.signup_cancel_reason);
        ((EditText) reason).setText("没有测试设备");
        dialogButton("确定").performClick();
        // The list drops the cancelled task once the success dialog shows.
        waitFor("cancel sent", () -> dialogText("提交取消报名申请成功") != null);
        assertEquals(ongoing - 1, mine.mAdapter.getCount());
        assertFalse(names(rows).contains(newest));
        // perNum 50 covers all twelve, so the server's own list proves the cancel stuck.
        JSONArray held = get("getVersions?page=1&perNum=50&expired=0").getJSONArray("data");
        for (int i = 0; i < held.length(); i++) {
            assertFalse(newest.equals(held.getJSONObject(i).getString("name")));
        }

        // The history page belongs to the same activity as the ongoing page.
        MyTaskFragment history = (MyTaskFragment) ((MyTaskFragmentActivity) mine.getActivity()).mFragments.get(1);
        waitFor("history", () -> history.mAdapter.getCount() > 0);
        assertEquals(expired, names(list(history.mPullRefreshListView)).get(0));
    }

    // ---- 4. the task detail: cases, sign-up, guild statistics, the deep link ----

    @Test
    public void detailShowsCasesAndSignsUp() throws Exception {
        String name = "示例浏览器 弱网测试";
        String cases = "弱网下打开网页";
        MainTabActivity main = signIn();
        tab(main, 1);
        waitFor("unsigned-up count", () -> badge(main.mTabLayout, 1) != null);
        // Read before signing up; it must drop by exactly one afterwards.
        int before = Integer.parseInt(badge(main.mTabLayout, 1));
        ListView open = list(main.mDiscoveryFragment.getView().findViewById(R.id.pull_refresh_list));
        waitFor("open tasks", () -> names(open).contains(name));
        tapRow(open, name);
        TaskDetailActivity detail = next(TaskDetailActivity.class);
        assertEquals(name, text(detail, R.id.dis_detail_title));
        // The adapter stays null until the task's cases arrive.
        waitFor("cases", () -> detail.mAdapter != null && detail.mAdapter.getCount() == 1);
        assertNotNull(findText(detail.getWindow().getDecorView(), cases));
        assertEquals("开始报名", text(detail, R.id.signUpBtn));

        detail.findViewById(R.id.signUpBtn).performClick();
        waitFor("signed up", () -> dialogText("报名成功") != null);
        // Dismissing the success dialog keeps the detail open, so the button's new label can be
        // checked.
        dialogButton("取消").performClick();
        assertEquals("开始执行(已报名)", text(detail, R.id.signUpBtn));
        // Leaving the task tab and coming back makes it fetch the count again.
        tab(main, 0);
        tab(main, 1);
        waitFor("count less one", () -> String.valueOf(before - 1).equals(badge(main.mTabLayout, 1)));
        assertTrue(names(list(myTasks(main, 0).mPullRefreshListView)).contains(name));
    }

    private SearchTaskFragment guildTasks(MainTabActivity main) {
        main.mHomeFragmentInstance.getView().findViewById(R.id.more_task_layout).performClick();
        DiscoveryFragmentActivity square = next(DiscoveryFragmentActivity.class);
        // Guild tasks are the square's second page.
        square.mViewPager.setCurrentItem(1);
        SearchTaskFragment guild = (SearchTaskFragment) square.mFragments.get(1);
        waitFor("guild tasks", () -> names(list(guild.mPullRefreshListView)).contains("公会任务 相册专项测试"));
        return guild;
    }

    /** The president draws a guild task from its detail; opened again, it shows the guild's statistics. */
    @Test
    public void drawnGuildTaskShowsGuildStatistics() {
        String feedback = "0";
        String notProcessed = "0";
        MainTabActivity main = signIn();
        SearchTaskFragment guild = guildTasks(main);
        tapRow(list(guild.mPullRefreshListView), "公会任务 相册专项测试");
        TaskDetailActivity detail = next(TaskDetailActivity.class);
        // No statistics before the guild has drawn the task.
        assertFalse(detail.mGuildStatics.isShown());
        detail.findViewById(R.id.drawTaskBtn).performClick();
        // The sign-up button only shows once the draw succeeded.
        waitFor("drawn", () -> detail.mSignupBtn.isShown());
        // Back twice to the main screen, so guildTasks can open the square anew from home.
        back(detail, guild.getActivity());
        back(guild.getActivity(), main);

        tapRow(list(guildTasks(main).mPullRefreshListView), "公会任务 相册专项测试");
        TaskDetailActivity drawn = next(TaskDetailActivity.class);
        // The case count arriving as 2 marks the statistics as loaded.
        waitFor("statistics", () -> "2".equals(text(drawn, R.id.case_cnt)));
        assertTrue(drawn.mGuildStatics.isShown());
        assertEquals(feedback, text(drawn, R.id.feedback_num));
        assertEquals(notProcessed, text(drawn, R.id.not_process_num));
        assertEquals("开始报名", text(drawn, R.id.signUpBtn));
    }

    @Test
    public void deepLinkOpensTheTaskDetail() {
        int taskId = 12;
        String name = "示例相册 限量测试";
        signIn();
        // The deep link carries the task id; the splash screen routes it to that task's detail.
        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zb://crowdtest.example/task?taskId=" + taskId)));
        TaskDetailActivity detail = next(TaskDetailActivity.class);
        assertEquals(name, text(detail, R.id.dis_detail_title));
        assertEquals("开始报名", text(detail, R.id.signUpBtn));
        // Any number of days followed by the expiry suffix.
        assertTrue(text(detail, R.id.dis_detail_time).matches("\\d+天后过期"));
        detail.findViewById(R.id.back_layout).performClick();
        // The detail's back control leads to the main screen.
        next(MainTabActivity.class);
    }

    // ---- 5. the package under test: DownloadManager fetches it with the cookie, the installer gets it ----

    @Test
    public void missingPackageIsDownloadedWithTheCookieAndHandedToTheInstaller() throws Exception {
        // The exact body the server is expected to send for task 10's package.
        String body = "stand-in package of task 10 (com.example.music 1.2.0)";
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Registers the downloads provider with the package manager, so it reports that package as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        MainTabActivity main = signIn();
        MyTaskFragment mine = myTasks(main, 0);
        tapRow(list(mine.mPullRefreshListView), "示例音乐 回归测试");
        TestCaseFragmentActivity run = next(TestCaseFragmentActivity.class);
        settle();
        run.mTestCaseDetailFragment.getView().findViewById(R.id.test_start).performClick();
        waitFor("download prompt", () -> findText(ShadowDialog.getLatestDialog(), "下载") != null);
        dialogButton("下载").performClick();
        DownloadActivity download = next(DownloadActivity.class);
        assertTrue(download.findViewById(R.id.upgrade_process_layout).isShown());

        // The device's DownloadManager: fetch with the request's headers, write where it asks, report completion.
        DownloadManager dm = (DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE);
        // The download id kept by the activity selects the request the app queued.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(download.mDownloadId));
        HttpURLConnection c = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // The request's own headers, the cookie among them, go onto this fetch, so the server
        // answers as it would to the app.
        request.getRequestHeaders().forEach(h -> c.setRequestProperty(h.first, h.second));
        File file = new File(request.getDestination().getPath());
        try (InputStream in = c.getInputStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
            in.transferTo(out);
        }
        // As the system would: mark the request successful, then broadcast completion with its id.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.mDownloadId));
        settle();

        // The app must respond by handing the saved file to the package installer.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the package and its version.
        assertTrue(install.getData().getPath().endsWith("/music_1.2.0.apk"));
        assertEquals(body, new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
        assertTrue(download.isFinishing());
        // Called directly so the content observer removal can be checked right away.
        download.onDestroy();
        assertTrue("the progress observer goes with the screen",
                shadowOf(download.getContentResolver()).getContentObservers(Uri.parse("content://downloads/")).isEmpty());
    }

    // ---- the rules the jobs rest on ----

    private TestTask task(TestUser user, int id) throws Exception {
        // The task is fetched and parsed as the app does it, then tweaked per case below.
        TestTask task = TaskFactory.getTask(TaskHttpRequest.getTaskInfoFromRemote(user, id).getJSONObject("data"));
        return task;
    }

    /** The detail's button by sign-up state, task kind and expiry. */
    @Test
    public void signUpButtonFollowsTheTaskState() throws Exception {
        signIn();
        TestUser user = UserUtil.getUser(app);
        // Each row: task id, sign-up status to set, whether the button is enabled, and its
        // expected label.
        Object[][] cases = {
                {12, 0, true, "开始报名"}, {12, -1, true, "开始体验"}, {1, 1, true, "已报名, 开始测试"},
                {7, 1, true, "已报名, 开始填写"}, {12, 2, false, "取消报名审核中"}, {12, 3, false, "已取消报名"},
                {14, 0, false, "已过期"}, {16, 0, false, "会长未领取"},
        };
        for (Object[] c : cases) {
            TestTask t = task(user, (Integer) c[0]);
            t.setSignupStatus((Integer) c[1]);
            // The detail is opened with an empty intent, so it reads the task from the stored
            // user; storing it first is what selects the case.
            user.bindTask(t);
            UserUtil.setUser(app, user);
            TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent(app, TaskDetailActivity.class));
            assertEquals("task " + c[0], c[3], text(detail, R.id.signUpBtn));
            assertEquals("task " + c[0], c[2], detail.mSignupBtn.isEnabled());
        }
    }

    /** Not signed up: the detail; signed up: the case, the case list or the web page, by the task's kind. */
    @Test
    public void taskUtilRoutesByTheTasksKind() throws Exception {
        MainTabActivity main = signIn();
        TestUser user = UserUtil.getUser(app);
        // Each row: task id and the screen gotoTaskDetail must open for it.
        Object[][] cases = {
                {12, TaskDetailActivity.class}, {10, TestCaseFragmentActivity.class}, {1, TaskCasesListActivity.class},
                {7, SafeWebActivity.class}, {6, SafeWebActivity.class},
        };
        for (Object[] c : cases) {
            TaskUtil.gotoTaskDetail(main, user, task(user, (Integer) c[0]));
            Intent started = null;
            // Polls for up to five seconds, since the start may follow an asynchronous step.
            long end = System.currentTimeMillis() + 5000;
            while (started == null && System.currentTimeMillis() < end) {
                settle();
                started = shadowOf(app).getNextStartedActivity();
            }
            assertEquals("task " + c[0], ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
        }
        // a signed-up survey whose package is missing asks for the download first
        TestTask survey = task(user, 7);
        // Marks the package as one to download, so the survey asks for it instead of opening.
        survey.setPkgDownloadType(1);
        TaskUtil.gotoTaskDetail(main, user, survey);
        assertNotNull(dialogText("请先下载并安装测试程序"));
        // An end time of 1 lies long before now, so the task counts as expired.
        survey.setEndTime(1);
        TaskUtil.gotoTaskDetail(main, user, survey);
        assertNotNull(dialogText("对不起，这个任务已过期"));
    }

    /** A task that needs a version of its package: the installed one's version (name.code) against the task's. */
    @Test
    public void installedPackageVersionComparesWithTheTasks() throws Exception {
        signIn();
        TestUser user = UserUtil.getUser(app);
        TestTask byVersion = task(user, 2);
        // Without the package installed, the task's status is 0.
        TaskUtil.resetTaskStatus(app, user, byVersion);
        assertEquals("not installed", 0, byVersion.getStatus());
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.example.gallery";
        gallery.applicationInfo = new ApplicationInfo();
        gallery.applicationInfo.packageName = gallery.packageName;
        // sourceDir points at a real temporary file, so the package has a file behind it.
        gallery.applicationInfo.sourceDir = File.createTempFile("gallery", ".apk").getPath();
        // 1.1.9 is older than the task's version, so the status stays 0.
        gallery.versionName = "1.1.9";
        shadowOf(app.getPackageManager()).installPackage(gallery);
        TaskUtil.resetTaskStatus(app, user, byVersion);
        assertEquals("older", 0, byVersion.getStatus());
        gallery.versionName = "1.2.0";
        shadowOf(app.getPackageManager()).installPackage(gallery);
        // versionName joined to versionCode, which defaults to 0: 1.2.0 plus 0 gives 1.2.0.0.
        assertEquals("1.2.0.0", PackageUtil.getPackageVersion(app, "com.example.gallery"));
        TaskUtil.resetTaskStatus(app, user, byVersion);
        // The same version gives status 1.
        assertEquals("same", 1, byVersion.getStatus());
    }
}
