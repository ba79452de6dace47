package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.zb.activity.feedback.FeedbackDetailActivity;
import com.tencent.zb.activity.subtask.TestCaseFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.services.TestFloatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CasesTest extends AppDriver {

    /** Taps the task on the home screen's task list, as a tester does. */
    protected void openTask(MainTabActivity main, int taskId) {
        ListView list = (ListView) main.findViewById(R.id.task_list_view);
        waitFor("task " + taskId + " on the home screen", () -> position(list, taskId) >= 0);
        int pos = position(list, taskId);
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    private static int position(ListView list, int taskId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((TestTask) list.getAdapter().getItem(i)).getId() == taskId) return i;
        }
        return -1;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected TaskCasesListActivity caseList() {
        TaskCasesListActivity list = next(TaskCasesListActivity.class);
        waitFor("cases", () -> list.mAdapter.getCount() == 3);
        return list;
    }

    protected TestCaseFragmentActivity openCase(TaskCasesListActivity list, int index) {
        ListView lv = list.mPullRefreshListView.getRefreshableView();
        lv.performItemClick(null, index + 1, index + 1);
        TestCaseFragmentActivity screen = next(TestCaseFragmentActivity.class);
        settle();
        return screen;
    }

    @org.junit.Before
    public void logs() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    /** The app under test is installed on the device, with a launcher screen. */
    protected void installAppUnderTest(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
    }

    @Test
    public void caseListShowsEachCaseWithItsStatusAndSharesTheTask() throws Exception {
        openTask(signIn(), 1);
        TaskCasesListActivity list = caseList();
        View root = list.getWindow().getDecorView();
        assertEquals("示例浏览器 功能测试", text(list, R.id.task_name));
        assertEquals("3", text(list, R.id.task_num));
        assertEquals("1", text(list, R.id.task_passnum));
        assertEquals("不通过", text(list, R.id.task_status));
        assertNotNull(findText(root, "打开网页"));
        ListView lv = list.mPullRefreshListView.getRefreshableView();
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = ((TextView) list.mAdapter.getView(i, null, lv).findViewById(R.id.result_text)).getText().toString();
        }
        assertEquals("[已通过, 不通过, 审核中]", java.util.Arrays.toString(shown));

        list.findViewById(R.id.share).performClick();
        PopupWindow share = list.menuWindow;
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_qq).performClick();
        assertFalse(share.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseScreenShowsDetailAndHistory() throws Exception {
        openTask(signIn(), 1);
        TestCaseFragmentActivity screen = openCase(caseList(), 1);
        assertEquals("收藏网页", text(screen, R.id.case_name));
        assertEquals("不通过", text(screen, R.id.case_status));
        View root = screen.getWindow().getDecorView();
        assertNotNull(findText(root, "任务详情"));
        assertEquals("收藏网页", ((TextView) screen.mTestCaseDetailFragment.getView().findViewById(R.id.title)).getText().toString());
        screen.mViewPager.setCurrentItem(1);
        settle();
        waitFor("history", () -> screen.mTestCaseHistFragment.mAdapter.getCount() == 1);
        ListView hist = screen.mTestCaseHistFragment.mPullRefreshListView.getRefreshableView();
        hist.performItemClick(null, 1, 1);
        next(FeedbackDetailActivity.class);
    }

    @Test
    public void runningACaseShowsTheFloatingWindowUntilTheRunEnds() throws Exception {
        installAppUnderTest("com.example.browser", "1.2.0");
        openTask(signIn(), 1);
        TestCaseFragmentActivity screen = openCase(caseList(), 0);
        screen.mTestCaseDetailFragment.getView().findViewById(R.id.test_start).performClick();
        waitFor("float service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(TestFloatService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(TestFloatService.class, svc).create().startCommand(0, 1);
        assertTrue(TestFloatWindowManager.isWindowShowing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("打开网页 执行中", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.browser", launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName());

        TestFloatView window = TestFloatWindowManager.mView;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, window.findViewById(R.id.alertBox).getVisibility());
        assertTrue(((TextView) window.findViewById(R.id.task_float_message)).getText().toString().contains("2. 打开网页"));
        window.findViewById(R.id.negative_button).performClick();
        launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.browser", launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName());

        screen.findViewById(R.id.back_layout).performClick();
        assertFalse(TestFloatWindowManager.isWindowShowing());
        assertEquals(TestFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(screen.isFinishing());
    }
}
