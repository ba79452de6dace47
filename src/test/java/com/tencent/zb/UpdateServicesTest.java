/*
 * Drives the app under Robolectric through its version check at the splash and through its four
 * background services. Each test edits the seed data with reseed, then starts an activity or a
 * service. It then waits on what the app shows or records: dialogs, started or stopped intents,
 * notifications or the stored user. The app's calls to startService are only recorded by
 * Robolectric, so startedService takes the recorded intent off the queue and runs the service
 * itself. versionComparison pins the values of versionNameCompare that decide whether an update is
 * offered and whether it is forced. Before each test, external storage is set as mounted and a
 * package for the system downloads provider is installed.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.zb.activity.login.QuickLoginActivity;
import com.tencent.zb.download.DownloadActivity;
import com.tencent.zb.models.AppPackage;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestUpdateService;
import com.tencent.zb.services.UpMarqueeService;
import com.tencent.zb.services.UpdateCrowdService;
import com.tencent.zb.services.UpdateSkeyService;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.UserUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import oicq.wlogin_sdk.request.WUserSigInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** The update check at the splash, the background services and what each does with nothing to do. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicesTest extends AppDriver {

    /**
     * Puts appVersion, with its version and versionDesc, into the seed. The checks compare it with
     * the app's own version, which the same-version cases below show to be 1.0.0.0.
     */
    private void version(String version, String desc) throws Exception {
        reseed(s -> s.put("appVersion", new JSONObject().put("version", version).put("versionDesc", desc)));
    }

    /**
     * Launches SplashActivity with a launcher MAIN intent, the way the home screen starts it.
     */
    private Activity splash() {
        return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName()));
    }

    /**
     * Polls until the latest dialog holds a view with this text. A dialog opened later replaces
     * the one searched. The text is returned so that a call reads as the dialog's contents.
     */
    private String dialogShowing(String text) {
        waitFor("dialog " + text, () -> findText(ShadowDialog.getLatestDialog(), text) != null);
        return text;
    }

    /** Starts the service the app asked for, as Android would. */
    private <T extends Service> ServiceController<T> startedService(Class<T> type) {
        // A one-element array lets the lambda hand the found intent out, since a local captured by
        // a lambda must be effectively final.
        Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            // Each call removes an intent from the shadow's queue, so intents for other services
            // are skipped and are lost to later calls. Null means the queue is empty for now, and
            // waitFor polls again.
            Intent intent = shadowOf(app).getNextStartedService();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(app).getNextStartedService();
            }
            started[0] = intent;
            return intent != null;
        });
        // The service is built from the intent the app sent, then run through onCreate and
        // onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    /**
     * Gives the text of the first notification in the shadow's list, or null when none has been
     * posted. The loop returns on its first pass.
     */
    private String notificationText() {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return null;
    }

    /** A phone with its storage mounted and the system's downloads provider. */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the package name is set, enough for a lookup of that package by name to find it.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    @Test
    public void newerVersionAtTheSplashOffersTheUpdateAndDownloadsIt() throws Exception {
        version("1.0.1.0", "修复若干问题");
        splash();
        dialogShowing("发现新版本 1.0.1.0");
        dialogShowing("修复若干问题");
        // Tapping the positive button opens DownloadActivity, which the next line waits for.
        findText(ShadowDialog.getLatestDialog(), "更新").performClick();

        DownloadActivity download = next(DownloadActivity.class);
        assertEquals("发现新版本 1.0.1.0", ((TextView) download.findViewById(R.id.upgrade_title)).getText().toString());
        assertEquals("crowdtest.apk", download.mSFileName);
        // mDownloadId looks up the request that the activity gave to the DownloadManager. Its Uri
        // must be the server's package endpoint with type=2.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class))
                .getRequest(download.mDownloadId);
        Uri uri = shadowOf(request).getUri();
        assertEquals("/index.php/checkCrowdTestPkgDownload", uri.getPath());
        assertEquals("2", uri.getQueryParameter("type"));
        // Fetching the Uri directly checks that the link answers with the seeded package body.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            assertEquals("stand-in package of the crowd test app", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void forcedUpdateRefusedClosesTheAppAndTheSameVersionGoesStraightOn() throws Exception {
        version("1.1.0.0", "必须更新");
        Activity splash = splash();
        dialogShowing("发现新版本 1.1.0.0");
        findText(ShadowDialog.getLatestDialog(), "暂不更新").performClick();
        assertTrue(splash.isFinishing());
        // No activity follows the finished splash, so the app ends there.
        assertNull(shadowOf(app).getNextStartedActivity());

        version("1.0.0.0", "当前版本");
        // UpdateCrowdService is reported as already running. The splash finds it by class name and
        // does not start it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdateCrowdService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        splash();
        // With the same version no dialog appears, and the splash goes straight on to
        // QuickLoginActivity.
        next(QuickLoginActivity.class);
        assertNull("the running update service, matched by its class name, is not started again",
                shadowOf(app).getNextStartedService());
    }

    @Test
    public void versionComparison() {
        // At the splash only big and small count for a forced update, and the build number not at all.
        assertEquals(2, new AppPackage("1.1.0.0", "").versionNameCompare("1.0.9.9", true));
        assertEquals(1, new AppPackage("1.0.1.0", "").versionNameCompare("1.0.0.9", true));
        assertEquals(0, new AppPackage("1.0.0.5", "").versionNameCompare("1.0.0.0", true));
        // A lower receiver gives -1 whatever the flag.
        assertEquals(-1, new AppPackage("0.9.0.0", "").versionNameCompare("1.0.0.0", true));
        assertEquals(0, new AppPackage("1.0.0.0", "").versionNameCompare("1.0.0.0", true));
        // The background check offers every newer version, none forced.
        assertEquals(1, new AppPackage("1.1.0.0", "").versionNameCompare("1.0.0.0", false));
        // Without the forced flag, a difference in the fourth number alone gives 1. The splash
        // check gave 0 for the same pair above.
        assertEquals(1, new AppPackage("1.0.0.5", "").versionNameCompare("1.0.0.0", false));
        assertEquals(-1, new AppPackage("1.0.0.0", "").versionNameCompare("1.0.0.5", false));
        // A name that is not four numbers counts as 0.0.0.0.
        assertEquals(-1, new AppPackage("1.0", "").versionNameCompare("1.0.0.0", false));
    }

    @Test
    public void updateServiceChecksHourlyFromTheSplashOnAndStopsOnLogout() throws Exception {
        MainTabActivity main = signIn();
        // signIn passes the splash, which asks for UpdateCrowdService. That start is taken off the
        // queue here and run.
        ServiceController<UpdateCrowdService> service = startedService(UpdateCrowdService.class);
        // The app's AsyncTasks run one after another: once this marker has run, the first check is done.
        CountDownLatch checked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        waitFor("first check", () -> checked.getCount() == 0);
        assertNull("same version: nothing offered", findText(ShadowDialog.getLatestDialog(), "更新"));

        version("1.0.0.1", "小版本");
        // Moving the main looper's clock on an hour fires the service's next check, which now sees
        // 1.0.0.1. That version differs only in the fourth number, so it is offered and not
        // forced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        dialogShowing("发现新版本 1.0.0.1");
        findText(ShadowDialog.getLatestDialog(), "暂不更新").performClick();

        main.findViewById(R.id.logout_btn).performClick();
        // Logout asks for confirmation first. After 确定 the app stops the update service and then
        // the marquee service, in the order the two asserts check.
        findText(ShadowDialog.getLatestDialog(), "确定").performClick();
        assertEquals(UpdateCrowdService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(UpMarqueeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so the controller destroys the service built above.
        service.destroy();
    }

    @Test
    public void marqueeServiceReloadsTheHomeNoticesEveryFiveMinutes() throws Exception {
        MainTabActivity main = signIn();
        ServiceController<UpMarqueeService> service = startedService(UpMarqueeService.class);
        // The notice is added after the home screen has loaded, so it can only appear through a
        // reload.
        reseed(s -> s.getJSONArray("notices").put(new JSONObject().put("id", 99).put("kind", 1)
                .put("kindDesc", "公告").put("title", "新版本发布公告").put("description", "新版本").put("daysAgo", 0)));
        settle();
        // Settling alone does not reload: the notice is still absent before five minutes pass.
        assertNull(findText(main.getWindow().getDecorView(), "新版本发布公告"));
        // Five minutes on the main looper's clock triggers the marquee service's reload of the
        // home notices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor("new notice", () -> findText(main.getWindow().getDecorView(), "新版本发布公告") != null);
        service.destroy();
    }

    @Test
    public void testUpdateServiceDownloadsThePackageWithItsNotification() throws Exception {
        // The body of crowdPackage is what the service downloads and writes to
        // FileUtil.updateFile.
        reseed(s -> s.getJSONObject("crowdPackage").put("body", "changed package"));
        ServiceController<TestUpdateService> service = Robolectric.buildService(TestUpdateService.class,
                new Intent(app, TestUpdateService.class)).create().startCommand(0, 1);
        waitFor("download", () -> "下载完成，点击安装".equals(notificationText()));
        assertEquals("changed package", new String(Files.readAllBytes(FileUtil.updateFile.toPath()), StandardCharsets.UTF_8));
        // After the download the service starts the installer, an activity intent with the APK
        // MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With crowdPackage gone, the second command's download fails. The first notification's
        // text then turns to the failure message.
        reseed(s -> s.remove("crowdPackage"));
        // A second onStartCommand on the same service instance, with start id 2.
        service.startCommand(0, 2);
        waitFor("failure", () -> "下载失败！".equals(notificationText()));
    }

    @Test
    public void skeyServiceRefreshesTheWtloginKeysOfTheStoredUserOnly() {
        ServiceController<UpdateSkeyService> service = Robolectric.buildService(UpdateSkeyService.class).create().startCommand(0, 1);
        settle();
        // GetLastLoginInfo is still null, so the helper was never asked for keys when no user was
        // stored.
        assertNull("no user: nothing asked", TestLoginHelper.getInstance(app).GetLastLoginInfo());
        service.destroy();

        UserUtil.setUser(app, new TestUser("10001", "old skey"));
        // Logs user 10001 in through the helper, with the same sig map the service uses. A later
        // refresh then finds a login for the stored user. idle then runs what the login posted to
        // the main looper.
        TestLoginHelper.getInstance(app).GetStWithPasswd("10001", 658050401L, 1L, UpdateSkeyService.mMainSigMap, "pw",
                new WUserSigInfo());
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh service, started now that a user is stored. Its refresh replaces the stored
        // PSKey and fills the STkey.
        service = Robolectric.buildService(UpdateSkeyService.class).create().startCommand(0, 1);
        waitFor("new keys", () -> !"old skey".equals(UserUtil.getUser(app).getPSKey()));
        assertNotNull(UserUtil.getUser(app).getSTkey());
        service.destroy();
    }
}
