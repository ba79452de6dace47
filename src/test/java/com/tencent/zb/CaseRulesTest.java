/*
 * Checks the rules that case work relies on under Robolectric by calling the app classes directly,
 * with no screens in between. route() runs GotoTask on a bare Activity and reads the screen it
 * started from the application shadow. The file tests write UTF-8 text into the app cache or the
 * shadowed external storage, then compare what LogUtil copies, counts, zips and deletes. The
 * adapter test renders rows off-screen and reads their labels. The filter test checks which files
 * and lines CrowdLogFilter and MobileQQLogFilter choose. The fields app and waitFor are inherited
 * from AppDriver.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.adapters.task.TaskCasesListAdapter;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.synctask.GotoTask;
import com.tencent.zb.utils.CrowdLogFilter;
import com.tencent.zb.utils.ILogContentFilter.FilterResult;
import com.tencent.zb.utils.LogUtil;
import com.tencent.zb.utils.MobileQQLogFilter;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.webview.SafeWebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the case jobs rest on: GotoTask's routing, the status label per reportStatus, log cutting and the log filters. */
@RunWith(RobolectricTestRunner.class)
public class CaseRulesTest extends AppDriver {

    /**
     * The case count and execute type are the inputs GotoTask routes on. The page URL ends in the
     * id, so the test can tell which task's page was opened.
     */
    private static TestTask task(int id, int caseCnt, int executeType) {
        TestTask task = new TestTask();
        task.setId(id);
        task.setName("task " + id);
        task.setCaseCnt(caseCnt);
        task.setExecuteType(executeType);
        task.setVersion("1.2.0");
        task.setWebPageUrl("https://tasks.example/mark/" + id);
        return task;
    }

    /** Runs GotoTask for the signed-in tester and returns the screen it opened (null for none). */
    private Intent route(Activity activity, TestTask task) {
        TestUser user = new TestUser();
        user.setUin("10001");
        user.setOpenId("OPENID_TESTER");
        // GotoTask is an AsyncTask, and execute() only queues it. Waiting for FINISHED makes sure
        // any activity start has been recorded before it is read.
        GotoTask goTo = new GotoTask(activity, user, task);
        goTo.execute();
        waitFor("routing", () -> goTo.getStatus() == AsyncTask.Status.FINISHED);
        // getNextStartedActivity pops the oldest unread start and returns null when there is none,
        // which is how "no screen" shows up for the empty task.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gotoTaskOpensTheWebPageTheSingleCaseOrTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Execute type 2 goes to the web page even though the task has a case, and the page URL
        // travels in the "url" extra.
        Intent web = route(activity, task(6, 1, 2));
        assertEquals(SafeWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tasks.example/mark/6", web.getStringExtra("url"));

        // Three cases with execute type 0 open the list with "refresh" set, and no case is stored
        // on the user beforehand.
        Intent list = route(activity, task(1, 3, 0));
        assertEquals(TaskCasesListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("refresh", false));
        assertNull("a list is not fetched first", UserUtil.getUser(activity).getTestCase());

        // A count of 0 does not mean empty here: GotoTask fetches the task's case and stores both
        // case 201 and task 2 on the user before opening the case screen.
        Intent single = route(activity, task(2, 0, 0));
        assertEquals(TestCaseFragmentActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(201, UserUtil.getUser(activity).getTestCase().getId());
        assertEquals(2, UserUtil.getUser(activity).getTestTask().getId());

        // A count of 1 is not trusted either: when task 99 has nothing to fetch, nothing starts
        // and a toast says the task is empty.
        assertNull(route(activity, task(99, 1, 0)));
        assertEquals("该任务为空，无法执行！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only status and reportStatus vary between rows; the name and step are set so the row has
     * text to bind.
     */
    private static TestCase testCase(int status, int reportStatus) {
        TestCase c = new TestCase();
        c.setName("case");
        c.setStep("step");
        c.setStatus(status);
        c.setReportStatus(reportStatus);
        return c;
    }

    @Test
    public void theListLabelsOnlyReportedCasesByTheirReportStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskCasesListAdapter adapter = new TaskCasesListAdapter(activity, new TestUser());
        // The rows are status 0 with report 30, then status 1 with reports 30, 20, 10 and 0, in
        // that order.
        adapter.setTestCases(new ArrayList<TestCase>(Arrays.asList(testCase(0, 30), testCase(1, 30), testCase(1, 20),
                testCase(1, 10), testCase(1, 0))));
        ListView parent = new ListView(activity);
        String[] shown = new String[5];
        // This is the expected label colour per row; 0 skips the check, for the hidden label of
        // row 0 and the empty label of row 4.
        int[] colours = {0, R.color.button_color, R.color.colorText, R.color.integral_color, 0};
        for (int i = 0; i < 5; i++) {
            View row = adapter.getView(i, null, parent);
            TextView label = (TextView) row.findViewById(R.id.result_text);
            shown[i] = label.getVisibility() == View.VISIBLE ? label.getText().toString() : "-";
            if (colours[i] != 0) assertEquals(activity.getResources().getColor(colours[i]), label.getCurrentTextColor());
        }
        // Status 0 hides the label even with report 30. For status 1, 30 shows "已通过", 20 "不通过", 10
        // "审核中", and 0 a visible empty text.
        assertEquals("[-, 已通过, 不通过, 审核中, ]", Arrays.toString(shown));
    }

    /**
     * Makes the parent directories and overwrites any earlier content with the text's UTF-8 bytes.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aLogIsCutAtItsSizeBeforeTheRunLessTheBytesKeptBefore() throws Exception {
        File dst = new File(app.getCacheDir(), "dst");
        dst.mkdirs();
        // The source is 23 bytes: "old line\n" takes 9 and "ravendiff new\n" takes 14.
        File src = write(new File(app.getCacheDir(), "src/main.log"), "old line\nravendiff new\n");
        HashMap<String, Long> sizes = new HashMap<String, Long>();
        // Sizes are keyed by bare file name, not path, and this one records 9 bytes at the start
        // of the run.
        sizes.put("main.log", 9L);
        File out = new File(dst, "main.log");

        // The copy starts at offset 9, so 23 - 9 = 14 bytes are written to dst under the same
        // name.
        assertEquals(14, LogUtil.getLogContentFromFile(src, dst, 0, 0, sizes, 0));
        assertEquals("ravendiff new\n", read(out));
        // Bytes kept from before the run get the crowd tag masked, in mode 0 only.
        assertEquals(19, LogUtil.getLogContentFromFile(src, dst, 0, 5, sizes, 0));
        assertEquals("line\nrevendiff new\n", read(out));
        assertEquals(19, LogUtil.getLogContentFromFile(src, dst, 0, 5, sizes, 1));
        assertEquals("line\nravendiff new\n", read(out));
        // A negative size before the run keeps the whole file, masked up to its size at the start.
        assertEquals(23, LogUtil.getLogContentFromFile(src, dst, 0, -1, sizes, 0));
        assertEquals("old line\nrevendiff new\n", read(out));
        // A file unknown at the start is copied whole; nothing to copy leaves no file.
        assertEquals(23, LogUtil.getLogContentFromFile(src, dst, 0, 0, new HashMap<String, Long>(), 1));
        // When the size at the start equals the current size, there are 0 bytes to copy, and the
        // earlier copy at out must be gone afterwards.
        sizes.put("main.log", 23L);
        assertEquals(0, LogUtil.getLogContentFromFile(src, dst, 0, 0, sizes, 0));
        assertFalse(out.exists());
    }

    @Test
    public void collectingTakesRecentFilesOfEachPathAndZipsThem() throws Exception {
        // External storage must read as mounted for getExternalStorageDirectory to be used as the
        // log root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        long start = System.currentTimeMillis();
        write(new File(sd, "logs/a/new.log"), "12345");
        File old = write(new File(sd, "logs/old.log"), "678");
        // Setting the time 61 seconds before the start makes old.log too old to be collected.
        old.setLastModified(start - 61000);
        write(new File(sd, "inst/i.log"), "abcdef");
        write(new File(sd, "logs/empty.log"), "");
        HashMap<String, Long> sizes = new HashMap<String, Long>();
        sizes.put("i.log", 2L);
        File dst = new File(app.getCacheDir(), "case");

        // "/inst" is read from its size at the start on; an empty path counts -1.
        assertEquals(5 + 4, LogUtil.collectLog("/logs", "/inst", dst, start, 0, sizes));
        assertEquals(5 - 1, LogUtil.collectLog("/logs", "", dst, start, 0, sizes));
        assertEquals(-2, LogUtil.collectLog("", "", dst, start, 0, sizes));
        HashMap<String, Long> now = LogUtil.getLogSize("/logs", "/inst");
        // Four files exist, but only three size entries are expected, keyed by file name; i.log
        // has its current 6 bytes.
        assertEquals(3, now.size());
        assertEquals(Long.valueOf(6), now.get("i.log"));

        String zip = new File(app.getCacheDir(), "case.zip").getPath();
        // Entries are named under the folder name "case", and only the two non-empty recent copies
        // are in it.
        assertTrue(LogUtil.fileToZip(dst.getPath(), zip));
        List<String> entries = new ArrayList<String>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) entries.add(e.getName());
        }
        // Zip order is not part of the rule, so the names are sorted before comparing.
        entries.sort(null);
        assertEquals("[case/i.log, case/new.log]", entries.toString());
        // Zipping a folder that does not exist reports false.
        assertFalse(LogUtil.fileToZip(new File(app.getCacheDir(), "none").getPath(), zip));
        // clearPath removes the folder itself along with its contents.
        LogUtil.clearPath(dst);
        assertFalse(dst.exists());
    }

    @Test
    public void logFiltersKeepNonEmptyFilesAndLinesOfTheRun() throws Exception {
        File dir = new File(app.getCacheDir(), "filter");
        write(new File(dir, "a_26.12.17.10.log"), "a");
        write(new File(dir, "sub/b.log"), "b");
        // c.log is empty, so only the two files with content count, including the one in a
        // subfolder.
        write(new File(dir, "c.log"), "");

        // getLogFiles is static and adds to a shared result, so each new CrowdLogFilter resets
        // what it has gathered.
        new CrowdLogFilter();
        assertEquals(2, CrowdLogFilter.getLogFiles(dir).size());
        assertEquals("results add up until a new filter", 4, CrowdLogFilter.getLogFiles(dir).size());
        new CrowdLogFilter();
        assertEquals(2, CrowdLogFilter.getLogFiles(dir).size());

        SimpleDateFormat line = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.US);
        // The run spans the half hour from start to end, and lines carry that same time format
        // before a "|".
        long start = line.parse("26-12-17 10:30:00").getTime(), end = line.parse("26-12-17 11:00:00").getTime();
        MobileQQLogFilter qq = new MobileQQLogFilter(start, end);
        assertEquals(FilterResult.HIT, qq.accept("26-12-17 10:30:00|start"));
        // Both bounds are inclusive: start and end hit, while a second past end is INVALID rather
        // than UNKNOW.
        assertEquals(FilterResult.HIT, qq.accept("26-12-17 11:00:00|end"));
        assertEquals(FilterResult.INVALID, qq.accept("26-12-17 11:00:01|after"));
        assertEquals(FilterResult.UNKNOW, qq.accept("no time"));
        // A line gives UNKNOW when it has no "|", when the bar is at position 0, or when the text
        // before the bar fails to parse.
        assertEquals(FilterResult.UNKNOW, qq.accept("|starts with a bar"));
        assertEquals(FilterResult.UNKNOW, qq.accept("not a date|x"));
        assertEquals(FilterResult.HIT, qq.acceptFunc("x ravendiff y"));
        // The masked form that getLogContentFromFile writes is not matched by acceptFunc.
        assertEquals(FilterResult.UNKNOW, qq.acceptFunc("x revendiff y"));
        // Of the two non-empty files, only the one whose name carries the run's date and hour is
        // kept.
        assertEquals("only the run's hourly files", 1, qq.getLogFiles(dir).size());
    }
}
