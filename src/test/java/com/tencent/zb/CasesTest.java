/*
 * Drives the app through its screens under Robolectric as a tester would: sign in, tap task 1 on
 * the home list, open the case list and a case, start a run, and submit it. Each screen is reached
 * by taking the next started intent with next() and waiting with waitFor or settle from AppDriver.
 * The seed data decides the task and case content, and seed() swaps in a changed copy for tests
 * whose names end in OnVersion130. startRun installs a fake app under test, mounts storage, drains
 * earlier service starts, taps start and keeps the TestFloatService intent in floatService, which
 * floatWindow() then starts by hand. clearWindow resets TestFloatWindowManager's static view and
 * window manager after each test.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.tencent.zb.activity.feedback.FeedbackDetailActivity;
import com.tencent.zb.activity.feedback.TestCaseFeedbackActivity;
import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.services.TestFloatService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test cases from a signed-up task: the case list, the case screen, a run with its floating window, and its logs. */
@RunWith(RobolectricTestRunner.class)
public class CasesTest extends AppDriver {

    /** Taps the task on the home screen's task list, as a tester does. */
    protected void openTask(MainTabActivity main, int taskId) {
        ListView list = (ListView) main.findViewById(R.id.task_list_view);
        // The home list fills asynchronously, so the test polls until the task's row is present,
        // then looks its position up again.
        waitFor("task " + taskId + " on the home screen", () -> position(list, taskId) >= 0);
        int pos = position(list, taskId);
        // The clicked row is taken from the list's child views at that position, with the position
        // also passed as the row id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    private static int position(ListView list, int taskId) {
        // An unset adapter and a missing task both give -1, so waitFor keeps polling rather than
        // failing at once.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((TestTask) list.getAdapter().getItem(i)).getId() == taskId) return i;
        }
        return -1;
    }

    protected TaskCasesListActivity caseList(int count) {
        // Takes the next started TaskCasesListActivity, then waits until its adapter holds exactly
        // count cases, since they load asynchronously.
        TaskCasesListActivity list = next(TaskCasesListActivity.class);
        waitFor(count + " cases", () -> list.mAdapter.getCount() == count);
        return list;
    }

    protected TestCaseFragmentActivity openCase(TaskCasesListActivity list, int index) {
        ListView lv = list.mPullRefreshListView.getRefreshableView();
        // Positions in the refreshable view are one past the case index, so index + 1 selects the
        // case itself.
        lv.performItemClick(null, index + 1, index + 1);
        TestCaseFragmentActivity screen = next(TestCaseFragmentActivity.class);
        settle();
        return screen;
    }

    /**
     * The running test's method name is what seed() reads to pick the seed.
     */
    @Rule
    public TestName name = new TestName();

    /** The start of the floating window service that a run asked for. */
    protected Intent floatService;

    /** Each test is a new process: no floating window is left from an earlier one. */
    @After
    public void clearWindow() {
        // These are static fields, so they outlive a test in the same JVM; nulling both keeps a
        // window from leaking into the next test.
        TestFloatWindowManager.mView = null;
        TestFloatWindowManager.mWindowManager = null;
    }

    /**
     * Tests whose name ends in OnVersion130 run on a copy of the seed where task 1 is version 1.3.0, which has only
     * the package-wide config, and its first case's step links a keyword.
     */
    @Override
    protected File seed() {
        if (!name.getMethodName().endsWith("OnVersion130")) return super.seed();
        // Everything below edits only the copy: task 1's version, its first case's step, and the
        // second app config.
        return changedSeed(seed -> {
            JSONObject task = seed.getJSONArray("tasks").getJSONObject(0);
            task.put("versionBuild", "1.3.0");
            task.getJSONArray("cases").getJSONObject(0).put("steps", "1. 打开应用\n2. 点击<a href=\"https://explain/?k=收藏&d=1\">收藏</a>");
            // A minInterval of 0 lets a quick run send its log. logPath points at the cache/log
            // folder that logsOfTheRunAreCutToItsSpanAndZippedOnVersion130 writes to.
            seed.getJSONArray("appConfigs").getJSONObject(1).put("minInterval", 0).put("logPath", "/Android/data/com.example.browser/cache/log");
        });
    }

    /** The app under test is installed on the device, with a launcher screen. */
    protected void installAppUnderTest(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The versionName is set per test, so 1.2.0 and 1.3.0 runs see the installed version the
        // task asks for.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".MainActivity";
        // Registering a launcher ResolveInfo lets a launch by package resolve to the fake
        // MainActivity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        // Gives the shadowed device a fixed ANDROID_ID.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
    }

    /** The status label of each row as the list shows it; "-" where it is hidden. */
    protected static String labels(TaskCasesListActivity list) {
        ListView lv = list.mPullRefreshListView.getRefreshableView();
        String[] shown = new String[list.mAdapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            // Each row is built fresh through the adapter rather than read from the laid-out list,
            // so rows off-screen are included.
            TextView label = (TextView) list.mAdapter.getView(i, null, lv).findViewById(R.id.result_text);
            shown[i] = label.getVisibility() == View.VISIBLE ? label.getText().toString() : "-";
        }
        return java.util.Arrays.toString(shown);
    }

    @Test
    public void caseListShowsEachCaseWithItsStatusAndSharesTheTask() throws Exception {
        openTask(signIn(), 1);
        TaskCasesListActivity list = caseList(3);
        assertEquals("示例浏览器 功能测试", text(list, R.id.task_name));
        // For task 1, the header shows 3 cases with 1 passed and "不通过" as the overall status.
        assertEquals("3", text(list, R.id.task_num));
        assertEquals("1", text(list, R.id.task_passnum));
        assertEquals("不通过", text(list, R.id.task_status));
        assertNotNull(findText(list.getWindow().getDecorView(), "打开网页"));
        assertEquals("[已通过, 不通过, 审核中]", labels(list));

        list.findViewById(R.id.share).performClick();
        PopupWindow share = list.menuWindow;
        assertTrue(share.isShowing());
        // Tapping a share target must close the popup and raise no toast.
        share.getContentView().findViewById(R.id.share_qq).performClick();
        assertFalse(share.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens case 102 (index 1) and its history tab; waits for its one history row. */
    protected TestCaseFragmentActivity caseHistory() {
        openTask(signIn(), 1);
        TestCaseFragmentActivity screen = openCase(caseList(3), 1);
        assertEquals("收藏网页", text(screen, R.id.case_name));
        // Page 1 of the view pager is the history tab.
        screen.mViewPager.setCurrentItem(1);
        waitFor("history", () -> screen.mTestCaseHistFragment.mAdapter.getCount() == 1);
        return screen;
    }

    /** Taps a history row and returns the report the detail screen is opened with. */
    protected TestCaseFlow openReport(TestCaseFragmentActivity screen, int row) {
        // Uses the same index-plus-one offset as openCase; the report arrives as the serializable
        // "caseflow" extra.
        screen.mTestCaseHistFragment.mPullRefreshListView.getRefreshableView().performItemClick(null, row + 1, row + 1);
        return (TestCaseFlow) next(FeedbackDetailActivity.class).getIntent().getSerializableExtra("caseflow");
    }

    @Test
    public void caseScreenShowsDetailHistoryAndItsMenu() throws Exception {
        TestCaseFragmentActivity screen = caseHistory();
        assertEquals("不通过", text(screen, R.id.case_status));
        assertNotNull(findText(screen.getWindow().getDecorView(), "任务详情"));
        View detail = screen.mTestCaseDetailFragment.getView();
        assertEquals("收藏网页", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("1. 打开应用\n2. 收藏网页", ((TextView) detail.findViewById(R.id.test_case_steps)).getText().toString());
        // For an already-run case, the start button reads "已执行".
        assertEquals("已执行", ((TextView) detail.findViewById(R.id.test_start)).getText().toString());

        screen.findViewById(R.id.more_layout).performClick();
        findText(shadowOf(app).getLatestPopupWindow().getContentView(), "分享").performClick();
        // menuWindow is the share popup opened from the "分享" item, and choosing a share target
        // closes it.
        screen.mMenuWindow.getContentView().findViewById(R.id.share_qzone).performClick();
        assertFalse(screen.mMenuWindow.isShowing());
        screen.findViewById(R.id.more_layout).performClick();
        findText(shadowOf(app).getLatestPopupWindow().getContentView(), "无法执行").performClick();
        // Confirming "无法执行" opens the feedback screen in question mode, where isQuesFeedback is 1.
        findText(ShadowDialog.getLatestDialog(), "是").performClick();
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals(TestCaseFeedbackActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(1, question.getIntExtra("isQuesFeedback", 0));

        assertEquals("点击收藏后没有反应", openReport(screen, 0).getFeedbackContent());
    }

    /** Starts the service the app asked for as Android would, and taps its floating window open. */
    protected TestFloatView floatWindow() {
        // Robolectric records startService calls without running the service, so it is built here
        // from the captured intent with flags 0 and start id 1.
        Robolectric.buildService(TestFloatService.class, floatService).create().startCommand(0, 1);
        assertTrue(TestFloatWindowManager.isWindowShowing());
        return tap(TestFloatWindowManager.mView);
    }

    protected static TestFloatView tap(TestFloatView window) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time count as a tap, which opens the window's
        // alert box.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, window.findViewById(R.id.alertBox).getVisibility());
        return window;
    }

    private String launchedPackage() {
        Intent launched = shadowOf(app).getNextStartedActivity();
        // A launch intent may name the app by package or by component, so whichever is present is
        // read.
        return launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName();
    }

    @Test
    public void runningACaseShowsTheFloatingWindowUntilTheRunEnds() throws Exception {
        TestCaseFragmentActivity screen = startRun("1.2.0");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While running, notification 0 shows the case name with "执行中".
        assertEquals("打开网页 执行中", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
        assertEquals("com.example.browser", launchedPackage());
        TestFloatView window = floatWindow();
        assertTrue(((TextView) window.findViewById(R.id.task_float_message)).getText().toString().contains("2. 打开网页"));
        // The negative button relaunches the app under test, and a fresh tap is needed before the
        // positive button, which returns to this app.
        window.findViewById(R.id.negative_button).performClick();
        assertEquals("com.example.browser", launchedPackage());
        tap(window).findViewById(R.id.positive_button).performClick();
        assertEquals(app.getPackageName(), launchedPackage());

        // Leaving the case screen ends the run: the window is removed, the service is stopped, the
        // notification is cleared and the screen finishes.
        screen.findViewById(R.id.back_layout).performClick();
        assertFalse(TestFloatWindowManager.isWindowShowing());
        assertEquals(TestFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFloatingWindowExplainsKeywordsOnVersion130() throws Exception {
        startRun("1.3.0");
        TestFloatView window = floatWindow();
        TextView message = (TextView) window.findViewById(R.id.task_float_message);
        assertTrue(message.getText().toString().contains("2. 点击收藏"));
        Spanned text = (Spanned) message.getText();
        // The 1.3.0 seed turns the link in step 2 into a clickable span; clicking the first one
        // opens the explanation box for its keyword.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        assertEquals(View.VISIBLE, window.findViewById(R.id.alertBoxExplain).getVisibility());
        assertEquals("收藏", ((TextView) window.findViewById(R.id.titleExplain)).getText().toString());
        assertEquals("把当前网页加入收藏夹", ((TextView) window.findViewById(R.id.task_float_message_explain)).getText().toString());
    }

    /** Opens case 101 of task 1 with the app under test installed, and starts its run. */
    protected TestCaseFragmentActivity startRun(String version) {
        installAppUnderTest("com.example.browser", version);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openTask(signIn(), 1);
        TestCaseFragmentActivity screen = openCase(caseList(3), 0);
        // Sign-in and screen opening have already queued service starts; popping them all first
        // means only starts from the tap below are searched.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services that sign-in started (update check, marquee) are not this run's
        }
        screen.mTestCaseDetailFragment.getView().findViewById(R.id.test_start).performClick();
        waitFor("float service", () -> {
            Intent svc = shadowOf(app).getNextStartedService();
            // Other service starts may come first, so they are skipped until the TestFloatService
            // intent is found and kept in floatService.
            while (svc != null && !TestFloatService.class.getName().equals(svc.getComponent().getClassName())) {
                svc = shadowOf(app).getNextStartedService();
            }
            return (floatService = svc) != null;
        });
        return screen;
    }

    /**
     * With append false the file is replaced, which gives a log with a known size before the run
     * starts.
     */
    protected static void write(File log, String text, boolean append) throws Exception {
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aRunTooShortForTheAppConfigSendsNoLog() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.browser/files/log/main.log");
        // The log under files/log exists before the run, and one more line is added while it runs.
        write(log, "before the run\n", false);
        TestCaseFragmentActivity screen = startRun("1.2.0");
        write(log, "during the run\n", true);
        screen.mTestCaseDetailFragment.getView().findViewById(R.id.test_submit).performClick();
        // With the unchanged 1.2.0 seed, submitting straight after the start gets the too-short
        // dialog instead of a log upload.
        waitFor("too short", () -> findText(ShadowDialog.getLatestDialog(), "执行时间过短或者未按照任务步骤执行！") != null);
    }

    @Test
    public void logsOfTheRunAreCutToItsSpanAndZippedOnVersion130() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.browser/cache/log/main.log");
        // This cache/log path matches the logPath that the 1.3.0 seed sets.
        write(log, "before the run\n", false);
        TestCaseFragmentActivity screen = startRun("1.3.0");
        write(log, "during the run\n", true);
        screen.mTestCaseDetailFragment.getView().findViewById(R.id.test_submit).performClick();
        // The test device has no Wi-Fi, so a prompt must be confirmed before the upload goes
        // ahead.
        waitFor("no wifi prompt", () -> findText(ShadowDialog.getLatestDialog(), "确定") != null);
        findText(ShadowDialog.getLatestDialog(), "确定").performClick();
        Intent[] feedback = new Intent[1];
        waitFor("feedback screen", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Starts with no component are compared as "", so they are skipped like any other
            // screen.
            while (i != null && !TestCaseFeedbackActivity.class.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName())) {
                i = shadowOf(app).getNextStartedActivity();
            }
            return (feedback[0] = i) != null;
        });
        String url = feedback[0].getStringExtra("logUrl");
        assertTrue(url, url.endsWith("_log.zip"));
        // Only the path of logUrl is kept and fetched from the test server's base URL.
        try (InputStream in = new URL(server.url() + new URL(url).getPath()).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry = zip.getNextEntry();
            // The zip holds one entry, in a folder named for case 101, and it contains only the
            // bytes written after the run began.
            assertEquals("101/main.log", entry.getName());
            assertEquals("during the run\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            assertNull(zip.getNextEntry());
        }
    }
}
