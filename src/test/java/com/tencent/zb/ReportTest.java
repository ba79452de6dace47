/*
 * Tests reporting from case screens end to end against the test server through AppDriver. device
 * runs before each test: it resets EventBus's default instance, loads the seed data that checks
 * compare against, and sets up an IMEI, mounted external storage, two installed packages and a red
 * PNG screenshot. openCase reaches a case screen through TaskUtil.gotoTaskDetail. runAndSubmit
 * drives a timed run that writes a log under the product config's logPath, while pick or a faked
 * chooser result supplies files. After each submit, get and stored read back from the server what
 * the app sent, and row, seedRow and rowOf match records by id or by shown text.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tencent.zb.activity.appeal.AppealDetailWeexActivity;
import com.tencent.zb.activity.appeal.AppealFeedbackActivity;
import com.tencent.zb.activity.feedback.FeedbackDetailActivity;
import com.tencent.zb.activity.feedback.FeedbackListTaskActivity;
import com.tencent.zb.activity.feedback.TestCaseCollectActivity;
import com.tencent.zb.activity.feedback.TestCaseFeedbackActivity;
import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reporting from a case screen: a result or a bug with screenshots and the run's log, collected media, my feedback, appeals. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppDriver {

    /**
     * Set as the device id in device; refusesIncompleteReportsAndASharedDevice replaces it with
     * the imei of a seed report.
     */
    static final String IMEI = "860000000000009";

    /** The data set the server starts from, to check the screens against. */
    JSONObject data;

    JSONObject seedRow(String table, long id) throws Exception {
        // Finds a seed row by its numeric id and returns null if there is none; a missing table
        // throws JSONException.
        return row(data.getJSONArray(table), "id", id);
    }

    /** The phone: an IMEI, a mounted SD card with a screenshot and a clip, the tested app installed, settings writable. */
    @Before
    public void device() throws Exception {
        // Screens of earlier tests are never destroyed, so they would still get this test's events.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        // Clearing the private static field makes the next EventBus.getDefault() build a new bus,
        // so subscribers left by earlier tests' screens no longer get events.
        bus.setAccessible(true);
        bus.set(null, null);
        // seed() is the file the server starts from; reading it here lets tests compare the
        // screens with the same data.
        data = new JSONObject(new String(java.nio.file.Files.readAllBytes(seed().toPath()), StandardCharsets.UTF_8));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        // Each package is installed with versionName 1.2.0.
        for (String pkg : new String[] {"com.example.browser", "com.example.gallery"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.2.0";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        File shot = sd("DCIM/shot1.png");
        // A 40x40 solid red image written as PNG to DCIM/shot1.png; the bug report test compares
        // the uploaded size with this file's length.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static File sd(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing folders so callers can write the file at once; the result of mkdirs
        // is ignored.
        file.getParentFile().mkdirs();
        return file;
    }

    static ListView list(Activity activity) {
        // The id names the pull-to-refresh wrapper; getRefreshableView is the ListView inside it,
        // where rows are read and clicked.
        return (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** A signed-up task opened as a row of my tasks opens it; row > 0 picks the case from the task's case list. */
    TestCaseFragmentActivity openCase(Activity from, int taskId, int row) throws Exception {
        // The screen's own loads store the user too: let them finish first, as a tester's tap comes after them.
        waitFor("background loads", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // The stored user is read only after those loads, so gotoTaskDetail gets the user they
        // saved.
        TestUser user = UserUtil.getUser(from);
        JSONObject task = TaskHttpRequest.getTaskInfoFromRemote(user, taskId).getJSONObject("data");
        // The same call a tapped row of my tasks makes; which screen follows depends on the task,
        // so callers must pass row > 0 exactly for tasks that open a case list, or next looks for
        // the wrong screen.
        TaskUtil.gotoTaskDetail(from, user, TaskFactory.getTask(task));
        if (row > 0) {
            TaskCasesListActivity cases = next(TaskCasesListActivity.class);
            // Waits for rows beyond the headers; row is a ListView position, so it counts the
            // header views too.
            waitFor("cases", () -> list(cases).getCount() > list(cases).getHeaderViewsCount());
            list(cases).performItemClick(null, row, 0);
        }
        TestCaseFragmentActivity screen = next(TestCaseFragmentActivity.class);
        // settle lets the case screen's own loads finish before callers read its views.
        settle();
        return screen;
    }

    /** Starts a run, lets the tested app write its log, ends the run and accepts the upload without Wi-Fi. */
    <T extends Activity> T runAndSubmit(TestCaseFragmentActivity screen, Class<T> feedback) throws Exception {
        // test_start begins the run; settle waits for the work it starts.
        screen.findViewById(R.id.test_start).performClick();
        settle();
        // The config is looked up with the task's package and version, as the app does, to learn
        // where the tested app logs and how long a run must last.
        JSONObject config = config(screen.mTask.getPackageName(), screen.mTask.getVersion());
        // One error line in logPath/app.log gives the uploaded log content; the bug report test
        // checks that the stored log is not empty.
        try (FileOutputStream out = new FileOutputStream(sd(config.getString("logPath") + "/app.log"))) {
            out.write("E/Browser: crash in share\n".getBytes(StandardCharsets.UTF_8));
        }
        // The tester runs the case for the shortest time the product's config allows.
        long end = System.currentTimeMillis() + config.getInt("minInterval") * 1000L + 500;
        // Waits minInterval seconds plus 500 ms in steps of at most 15 s, so no single waitFor
        // spans the whole run; for example, minInterval 30 gives end = now + 30500, waited as
        // 15000, 15000 and 500 ms.
        while (System.currentTimeMillis() < end) {
            long part = Math.min(end, System.currentTimeMillis() + 15000);
            waitFor("the shortest run", () -> System.currentTimeMillis() > part);
        }
        // Submitting asks about uploading without Wi-Fi; its confirm button is clicked once that
        // dialog is up.
        screen.findViewById(R.id.test_submit).performClick();
        waitFor("no Wi-Fi question", () -> findText(ShadowDialog.getLatestDialog(), "确定") != null);
        findText(ShadowDialog.getLatestDialog(), "确定").performClick();
        // The caller names the screen class because the screen the submit opens depends on the
        // task.
        return next(feedback);
    }

    /** The product config the app uses for a package and version: exact, else the package's, else the default. */
    JSONObject config(String pkg, String version) throws Exception {
        JSONArray configs = data.getJSONArray("appConfigs");
        // Tries three keys in order, each against every config row: the exact package and version,
        // then the package with version "0", then the row with empty package and version; with
        // only a "0" row for the package, the second key returns it.
        for (String[] key : new String[][] {{pkg, version}, {pkg, "0"}, {"", ""}}) {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject c = configs.getJSONObject(i);
                if (c.getString("pkgName").equals(key[0]) && c.getString("pkgVersion").equals(key[1])) {
                    return c;
                }
            }
        }
        // Null when not even a default row exists; runAndSubmit then throws when it reads logPath.
        return null;
    }

    /** Taps the "+" cell of a picker grid, ticks the named files in the picker and hands its result back. */
    void pick(Activity screen, int grid, String... names) {
        RecyclerView cells = (RecyclerView) screen.findViewById(grid);
        // The last child of the grid is taken as the add cell; getChildAt sees only attached
        // children, so the grid must be laid out.
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        // The intent the screen started for a result is built into a real picker activity, so the
        // picker's own list can be driven.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup().get();
        settle();
        // The file list is reached by position: first child of the picker's first content child.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (String name : names) {
            for (int i = 0; i < files.getCount(); i++) {
                // Names are matched against the end of each item's string form, and every match is
                // clicked, so a name shared by two files ticks both.
                if (files.getItemAtPosition(i).toString().endsWith(name)) {
                    files.performItemClick(null, i, 0);
                }
            }
        }
        ((ViewGroup) files.getParent()).getChildAt(1).performClick();
        // Delivers the picker's result code and data to the screen as the answer to the original
        // request intent.
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The server's answer to a plain GET as the tester. */
    JSONObject get(String call) throws Exception {
        // No query is added here, so call may carry its own parameters.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/index.php/api/" + call).openConnection();
        // Same openid cookie as the app's requests, so the server answers for the tester.
        conn.setRequestProperty("Cookie", "openid=" + account());
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    byte[] stored(String url) throws Exception {
        // Only the path of the stored URL is kept and sent to the test server, so an https URL on
        // any host reads the local copy.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + new URL(url).getPath()).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the first row whose key equals value, or null; a row without the key reads as 0.
     */
    static JSONObject row(JSONArray rows, String key, long value) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optLong(key) == value) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()))) {
            // %02x keeps each byte's leading zero, so the digest is always 32 hex characters; the
            // night clip's MD5 begins with a zero and would not match without this.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    void confirm(String text) {
        // Only waits for the text; nothing in the dialog is clicked.
        waitFor("dialog " + text, () -> findText(ShadowDialog.getLatestDialog(), text) != null);
    }

    @Test
    public void reportsABugWithAScreenshotAndTheRunsLog() throws Exception {
        // Task 1, list position 3, opens case 103, whose seed name must be on screen.
        TestCaseFragmentActivity screen = openCase(signIn(), 1, 3);
        String caseName = row(seedRow("tasks", 1).getJSONArray("cases"), "id", 103).getString("name");
        assertEquals(caseName, ((TextView) screen.findViewById(R.id.case_name)).getText().toString());
        TestCaseFeedbackActivity feedback = runAndSubmit(screen, TestCaseFeedbackActivity.class);
        // The log name holds account 10001 and case 103 and ends in _log.zip.
        assertTrue(feedback.mLogUrl, feedback.mLogUrl.matches(".*/log/10001/\\d+_case_103_\\d+_log\\.zip"));

        feedback.findViewById(R.id.feed_result_fail).performClick();
        ((EditText) feedback.findViewById(R.id.test_case_feedback_edit)).setText("分享到微信时闪退");
        pick(feedback, R.id.recyclerImg, "shot1.png");
        // Waits for the screenshot's URL before submitting, so the report carries it.
        waitFor("screenshot upload", () -> !feedback.mUploadedImgUrl.isEmpty());
        feedback.findViewById(R.id.test_feedback).performClick();
        confirm("提交反馈成功！");

        // Entry 0 of the server's list for task 1 and case 103 is taken to be the report just
        // sent.
        JSONObject report = get("getReportList?taskId=1&caseId=103").getJSONArray("data").getJSONObject(0);
        // result 1 is what the fail choice sends, the same value that marks the seed reports
        // counted as bugs in showsMyFeedbackAndItsScreenshots.
        assertEquals(1, report.getInt("result"));
        assertEquals(10, report.getInt("caseStatus"));
        assertEquals("分享到微信时闪退", report.getString("feedback"));
        assertTrue(report.getString("imageUrl"), report.getString("imageUrl").matches("https://.*/reportImg/10001/\\d+_shot1\\.png"));
        // The stored image has as many bytes as the PNG written in device.
        assertEquals(new File(sd("DCIM/shot1.png").getPath()).length(), stored(report.getString("imageUrl")).length);
        assertEquals(report.getString("logUrl"), feedback.mLogUrl);
        assertTrue(stored(feedback.mLogUrl).length > 0);
        // The server's case row records the report as well.
        JSONObject c = row(get("getCases?taskid=1").getJSONArray("data"), "id", 103);
        assertEquals(1, c.getInt("report"));
        assertEquals(10, c.getInt("reportStatus"));
    }

    /** Task 4's collect screen with a file added: a picked image when the task collects images, else an attachment. */
    TestCaseCollectActivity addFile(File file) throws Exception {
        // Task 4 opens its case screen directly, and its submit leads to the collect screen
        // without a timed run.
        TestCaseFragmentActivity screen = openCase(signIn(), 4, 0);
        screen.findViewById(R.id.test_submit).performClick();
        TestCaseCollectActivity collect = next(TestCaseCollectActivity.class);
        settle();
        // The file's extension picks the branch, and the label asserted there must fit the task's
        // kind, so a PNG needs task 4 reseeded to collect images first.
        if (file.getName().endsWith(".png")) {
            assertEquals("添加图片：", ((TextView) collect.findViewById(R.id.textView3)).getText().toString());
            pick(collect, R.id.recyclerImageVideoAudio, file.getName());
        } else {
            assertEquals("添加附件：", ((TextView) collect.findViewById(R.id.textView3)).getText().toString());
            collect.findViewById(R.id.addAttachment).performClick();
            Intent chooser = shadowOf(collect).getNextStartedActivityForResult().intent;
            // The chooser's answer is faked as RESULT_OK with the file's Uri as data.
            shadowOf(collect).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        return collect;
    }

    @Test
    public void collectsMediaWithTheirMd5s() throws Exception {
        // Two clips with different bytes, so their MD5s differ.
        File first = sd("Movies/day.mp4"), file = sd("Movies/night.mp4");
        try (FileOutputStream out = new FileOutputStream(first)) {
            out.write("day clip".getBytes(StandardCharsets.UTF_8));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("night clip 26".getBytes(StandardCharsets.UTF_8)); // its MD5 begins with a zero
        }
        TestCaseCollectActivity collect = addFile(first);
        waitFor("upload", () -> !collect.mUploadedImageVideoAudioUrl.isEmpty());
        // Another file chosen takes the place of the first.
        collect.findViewById(R.id.addAttachment).performClick();
        Intent chooser = shadowOf(collect).getNextStartedActivityForResult().intent;
        shadowOf(collect).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The list holds two uploaded URLs after the second pick, while the report's md5 and
        // attachment must come from the second file alone.
        waitFor("second upload", () -> collect.mUploadedImageVideoAudioUrl.size() == 2);
        ((EditText) collect.findViewById(R.id.test_case_feedback_edit)).setText("夜景");
        collect.findViewById(R.id.test_feedback).performClick();
        confirm("上报成功！");

        JSONObject report = get("getReportList?taskId=4&caseId=401").getJSONArray("data").getJSONObject(0);
        assertEquals(md5(file), report.getString("md5"));
        assertTrue(report.getString("attachment"), report.getString("attachment").matches("https://.*/attachment/10001/\\d+_" + file.getName()));
        JSONObject collected = report.getJSONArray("collectResult").getJSONObject(0);
        assertEquals(md5(file), collected.getString("md5"));
        assertEquals(file.length(), stored(collected.getString("collectUrl")).length);

        // The same file again: the server's check refuses it, nothing more is reported.
        collect.findViewById(R.id.test_feedback).performClick();
        // Submitting the same file again is refused by the server with this dialog text.
        confirm("数据不合格");
        // The newest report id has not changed, so no second report was stored.
        assertEquals(report.getLong("id"), get("getReportList?taskId=4&caseId=401").getJSONArray("data").getJSONObject(0).getLong("id"));
    }

    /** A task that collects images (subType 300) takes them from the image picker. */
    @Test
    public void anImageTaskCollectsAPickedImage() throws Exception {
        // Sets task 4's subType to 300 in the server's data before signing in, so addFile takes
        // the picker path.
        reseed(seed -> row(seed.getJSONArray("tasks"), "id", 4).put("subType", 300));
        TestCaseCollectActivity collect = addFile(sd("DCIM/shot1.png"));
        waitFor("upload", () -> !collect.mUploadedImageVideoAudioUrl.isEmpty());
        collect.findViewById(R.id.test_feedback).performClick();
        confirm("上报成功！");
        assertEquals(md5(sd("DCIM/shot1.png")), get("getReportList?taskId=4&caseId=401").getJSONArray("data").getJSONObject(0).getString("md5"));
    }

    /** My feedback, opened from the menu of the My tab. */
    FeedbackListTaskActivity myReports() {
        // The My tab's feedback item opens the list of my reports.
        signIn().findViewById(R.id.my_menu_feedback_layout).performClick();
        FeedbackListTaskActivity mine = next(FeedbackListTaskActivity.class);
        // Waits for rows beyond the headers, so the list has loaded.
        waitFor("my reports", () -> list(mine).getCount() > list(mine).getHeaderViewsCount());
        return mine;
    }

    /** My bug reports with their follow-up texts; a report's verdict, its screenshot in the pager, its attachments fetched. */
    @Test
    public void showsMyFeedbackAndItsScreenshots() throws Exception {
        FeedbackListTaskActivity mine = myReports();
        // Indexed by feedbackProcessStatus from 0 to 3; a report without it reads as 0.
        String[] follow = {"跟进中", "跟进中", "已确认", "已拒绝"};
        JSONArray reports = data.getJSONArray("reports");
        int bugs = 0;
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            // Only the tester's reports with result 1 are counted, and each must appear in the
            // list.
            if (r.getString("uin").equals("10001") && r.getInt("result") == 1) {
                bugs++;
                int at = rowOf(list(mine), r.getString("feedback"));
                assertTrue(r.getString("feedback"), at >= 0);
                TextView status = (TextView) rowView(list(mine), at).findViewById(R.id.feedback_proccess_ststus);
                assertEquals(follow[r.optInt("feedbackProcessStatus")], status.getText().toString());
            }
        }
        // The adapter count includes headers; taking them away must leave exactly the counted
        // reports, so no other report is listed.
        assertEquals(bugs, list(mine).getAdapter().getCount() - list(mine).getHeaderViewsCount());

        JSONObject report = seedRow("reports", 2);
        String image = report.getString("imageUrl");
        // Stores a body at the image's path on the server, so the detail screen has an image to
        // load.
        put(image, "png of report 2");
        list(mine).performItemClick(null, rowOf(list(mine), report.getString("feedback")), 0);
        FeedbackDetailActivity detail = next(FeedbackDetailActivity.class);
        waitFor("verdict", () -> ((TextView) detail.findViewById(R.id.execute_result_val)).getText().length() > 0);
        assertEquals("不通过", ((TextView) detail.findViewById(R.id.execute_result_val)).getText().toString());
        assertEquals("发现问题", ((TextView) detail.findViewById(R.id.feedback_result_val)).getText().toString());
        assertEquals(report.getString("reply"), ((TextView) detail.findViewById(R.id.feedback_reply)).getText().toString());
        View thumb = ((ViewGroup) detail.findViewById(R.id.bug_image_layout)).getChildAt(0).findViewById(R.id.thumbImage);
        // The thumbnail gets its click listener only once loaded, so that marks when it can be
        // tapped.
        waitFor("screenshot loaded", () -> thumb.hasOnClickListeners());
        thumb.performClick();
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // With one screenshot, imgList is that single URL.
        assertEquals(image, pager.getStringExtra("imgList"));
        start(ImagePagerActivity.class, pager);

        ViewGroup attachments = (ViewGroup) detail.findViewById(R.id.attachment_layout);
        // Attachments are one ';'-separated string; an empty or missing value means none.
        String[] urls = report.optString("attachment").isEmpty() ? new String[0] : report.getString("attachment").split(";");
        assertEquals(urls.length, attachments.getChildCount());
        for (int i = 0; i < urls.length; i++) {
            attachments.getChildAt(i).performClick();
            // Each attachment opens DownloadActivity with its URL as downloadUrl.
            Intent download = next(com.tencent.zb.download.DownloadActivity.class).getIntent();
            assertEquals(urls[i], download.getStringExtra("downloadUrl"));
        }
    }

    /** The row of my reports that shows this text, as the list draws it; -1 if none. */
    static int rowOf(ListView rows, String feedback) {
        // Starts past the headers and builds every row through the adapter instead of reading
        // visible children, so rows off the screen are found too.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            if (feedback.contentEquals(((TextView) rowView(rows, i).findViewById(R.id.feedback_content)).getText())) {
                return i;
            }
        }
        return -1;
    }

    static View rowView(ListView rows, int i) {
        // A null convertView makes the adapter build a new row on each call.
        return rows.getAdapter().getView(i, null, rows);
    }

    /**
     * Stores body at the URL's path on the local server and asserts a 200 answer.
     */
    void put(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + new URL(url).getPath()).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }

    /** An appeal on a refused report: reason sent, the report then shows as appealed and opens the appeal page. */
    @Test
    public void appealsARefusedReport() throws Exception {
        FeedbackListTaskActivity mine = myReports();
        JSONObject report = seedRow("reports", 2);
        list(mine).performItemClick(null, rowOf(list(mine), report.getString("feedback")), 0);
        FeedbackDetailActivity detail = next(FeedbackDetailActivity.class);
        settle();
        TextView button = (TextView) detail.findViewById(R.id.appeal_btn);
        // A refused report offers the appeal label on this button.
        assertEquals("申诉", button.getText().toString());
        button.performClick();
        AppealFeedbackActivity appeal = next(AppealFeedbackActivity.class);
        settle();
        ((EditText) appeal.findViewById(R.id.test_case_feedback_edit)).setText("步骤已补充，可以复现");
        appeal.findViewById(R.id.test_feedback).performClick();
        confirm("提交申诉成功！");
        // The same button changes its text once the appeal is sent.
        assertEquals("申诉中", button.getText().toString());

        JSONObject flow = row(get("getReportList?taskId=" + report.getInt("taskId") + "&caseId=" + report.getInt("caseId")).getJSONArray("data"), "id", 2);
        // The server stores 7 in isProcessed for the appealed report.
        assertEquals(7, flow.getInt("isProcessed"));
        JSONObject sent = get("getAppealDetail?reportId=2").getJSONObject("data").getJSONArray("appeal").getJSONObject(0);
        assertEquals("步骤已补充，可以复现", sent.getString("feedback"));

        // Tapping the button again now opens the appeal detail page, not the form.
        button.performClick();
        AppealDetailWeexActivity page = next(AppealDetailWeexActivity.class);
        assertEquals("file://assets/reportAppeal.js", page.mWXSDKInstance.getBundleUrl());
        // reportId reaches the page's options as the long 2.
        assertEquals(2L, page.mWXSDKInstance.getOptions().get("reportId"));
    }

    /** What the screens refuse before anything is sent, and the device check at the start of a run. */
    @Test
    public void refusesIncompleteReportsAndASharedDevice() throws Exception {
        // The phone another account reported case 102 from.
        JSONObject rivals = seedRow("reports", 5);
        // Takes the IMEI of seed report 5, so the device check later finds another account on this
        // phone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(rivals.getString("imei"));
        TestCaseFragmentActivity screen = openCase(signIn(), 9, 0);
        TestCaseFeedbackActivity feedback = runAndSubmit(screen, TestCaseFeedbackActivity.class);
        // Count before the refused submits, compared afterwards to show that nothing was sent.
        int before = get("getReportList?taskId=9&caseId=901").getJSONArray("data").length();
        View submit = feedback.findViewById(R.id.test_feedback);
        submit.performClick();
        // Each missing piece is caught in turn: first the result, then the description, then the
        // screenshot.
        assertEquals("请选择测试结果", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.feed_result_fail).performClick();
        EditText text = (EditText) feedback.findViewById(R.id.test_case_feedback_edit);
        // The fail choice fills the box with a template; submitting it unchanged counts as no
        // description.
        assertEquals("前提条件：\n重现步骤：\n问题描述：\n其他信息：", text.getText().toString());
        submit.performClick();
        assertEquals("请描述问题出现的步骤和详情，积分审核更快哦！", ShadowToast.getTextOfLatestToast());
        text.setText("收藏后列表为空");
        submit.performClick();
        assertEquals("上传截图，信息更全，积分审核更快哦！", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(before, get("getReportList?taskId=9&caseId=901").getJSONArray("data").length());

        // "Cannot execute" from the case screen's question: a reason and a text are needed.
        screen.findViewById(R.id.question_icon).performClick();
        findText(ShadowDialog.getLatestDialog(), "是").performClick();
        TestCaseFeedbackActivity question = next(TestCaseFeedbackActivity.class);
        settle();
        question.findViewById(R.id.test_feedback).performClick();
        assertEquals("请选择无法执行原因", ShadowToast.getTextOfLatestToast());
        question.findViewById(R.id.tv_scrollchoose).performClick();
        View wheel = question.findViewById(R.id.pickerscrlllview);
        // Two rows of 40 scaled pixels each, so dragging up by this distance moves the wheel two
        // entries.
        float rows = 2 * 40 * app.getResources().getDisplayMetrics().scaledDensity;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 - rows, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300 - rows, 0));
        question.findViewById(R.id.picker_yes).performClick();
        assertEquals("被测应用无法启动", ((TextView) question.findViewById(R.id.tv_scrollchoose)).getText().toString());
        question.findViewById(R.id.test_feedback).performClick();
        assertEquals("请详细描述无法执行原因", ShadowToast.getTextOfLatestToast());
        ((EditText) question.findViewById(R.id.test_case_feedback_edit)).setText("启动即闪退");
        question.findViewById(R.id.test_feedback).performClick();
        confirm("提交反馈成功！");
        JSONObject sent = get("getReportList?taskId=9&caseId=901").getJSONArray("data").getJSONObject(0);
        // result 2 marks a cannot-execute report, sent with the chosen reason.
        assertEquals(2, sent.getInt("result"));
        assertEquals("被测应用无法启动", sent.getString("reason"));

        // Another account reported case 102 from this phone: its run does not start.
        TestCaseFragmentActivity other = openCase(screen, 1, 2);
        // Starting the run triggers the check on how many accounts have used this device.
        other.findViewById(R.id.test_start).performClick();
        confirm("该设备执行任务的帐号数量超过限制！");
    }
}
