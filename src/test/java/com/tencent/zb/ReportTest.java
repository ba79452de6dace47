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
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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
import java.util.function.Consumer;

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

    static final String IMEI = "860000000000009";

    /** The phone: an IMEI, a mounted SD card with a screenshot and a clip, the tested app installed, settings writable. */
    @Before
    public void device() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.browser";
        info.versionName = "1.2.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        File shot = sd("DCIM/shot1.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static File sd(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    static ListView list(Activity activity) {
        return (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** A signed-up task opened as a row of my tasks opens it; row > 0 picks the case from the task's case list. */
    TestCaseFragmentActivity openCase(Activity from, int taskId, int row) throws Exception {
        TestUser user = UserUtil.getUser(from);
        JSONObject task = TaskHttpRequest.getTaskInfoFromRemote(user, taskId).getJSONObject("data");
        TaskUtil.gotoTaskDetail(from, user, TaskFactory.getTask(task));
        if (row > 0) {
            TaskCasesListActivity cases = next(TaskCasesListActivity.class);
            waitFor("cases", () -> list(cases).getCount() > 0);
            list(cases).performItemClick(null, row, 0);
        }
        TestCaseFragmentActivity screen = next(TestCaseFragmentActivity.class);
        settle();
        return screen;
    }

    /** Starts a run, lets the tested app write its log, ends the run and accepts the upload without Wi-Fi. */
    <T extends Activity> T runAndSubmit(TestCaseFragmentActivity screen, Class<T> feedback) throws Exception {
        screen.findViewById(R.id.test_start).performClick();
        settle();
        try (FileOutputStream out = new FileOutputStream(sd("sdcard/Android/data/com.example.browser/files/log/app.log"))) {
            out.write("E/Browser: crash in share\n".getBytes(StandardCharsets.UTF_8));
        }
        long end = System.currentTimeMillis() + 3100;
        waitFor("the shortest run", () -> System.currentTimeMillis() > end);
        screen.findViewById(R.id.test_submit).performClick();
        waitFor("no Wi-Fi question", () -> findText(ShadowDialog.getLatestDialog(), "确定") != null);
        findText(ShadowDialog.getLatestDialog(), "确定").performClick();
        return next(feedback);
    }

    /** Taps the "+" cell of a picker grid, ticks the named files in the picker and hands its result back. */
    void pick(Activity screen, int grid, String... names) {
        RecyclerView cells = (RecyclerView) screen.findViewById(grid);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup().get();
        settle();
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (String name : names) {
            for (int i = 0; i < files.getCount(); i++) {
                if (files.getItemAtPosition(i).toString().endsWith(name)) {
                    files.performItemClick(null, i, 0);
                }
            }
        }
        ((ViewGroup) files.getParent()).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The server's answer to a plain GET as the tester. */
    JSONObject get(String call) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/index.php/api/" + call).openConnection();
        conn.setRequestProperty("Cookie", "openid=" + account());
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    byte[] stored(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + new URL(url).getPath()).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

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
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    void confirm(String text) {
        waitFor("dialog " + text, () -> findText(ShadowDialog.getLatestDialog(), text) != null);
    }

    @Test
    public void reportsABugWithAScreenshotAndTheRunsLog() throws Exception {
        TestCaseFragmentActivity screen = openCase(signIn(), 1, 3);
        assertEquals("分享网页", ((TextView) screen.findViewById(R.id.case_name)).getText().toString());
        TestCaseFeedbackActivity feedback = runAndSubmit(screen, TestCaseFeedbackActivity.class);
        assertTrue(feedback.mLogUrl, feedback.mLogUrl.matches(".*/log/10001/\\d+_case_103_\\d+_log\\.zip"));

        feedback.findViewById(R.id.feed_result_fail).performClick();
        ((EditText) feedback.findViewById(R.id.test_case_feedback_edit)).setText("分享到微信时闪退");
        pick(feedback, R.id.recyclerImg, "shot1.png");
        waitFor("screenshot upload", () -> !feedback.mUploadedImgUrl.isEmpty());
        feedback.findViewById(R.id.test_feedback).performClick();
        confirm("提交反馈成功！");

        JSONObject report = get("getReportList?taskId=1&caseId=103").getJSONArray("data").getJSONObject(0);
        assertEquals(1, report.getInt("result"));
        assertEquals(10, report.getInt("caseStatus"));
        assertEquals("分享到微信时闪退", report.getString("feedback"));
        assertTrue(report.getString("imageUrl"), report.getString("imageUrl").matches("https://.*/reportImg/10001/\\d+_shot1\\.png"));
        assertEquals(new File(sd("DCIM/shot1.png").getPath()).length(), stored(report.getString("imageUrl")).length);
        assertEquals(report.getString("logUrl"), feedback.mLogUrl);
        assertTrue(stored(feedback.mLogUrl).length > 0);
        JSONObject c = row(get("getCases?taskid=1").getJSONArray("data"), "id", 103);
        assertEquals(1, c.getInt("report"));
        assertEquals(10, c.getInt("reportStatus"));
    }
}
