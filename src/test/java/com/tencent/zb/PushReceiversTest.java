/*
 * Sends push messages through XGPushChannel.send and checks their effects. A message to the bound
 * account becomes a notification with the app's own layout and a row counted by TestDBManager; the
 * main screen turns stored rows into a dialog when its tab changes. Both push and tab idle the
 * main looper, so broadcasts and posted work have run before anything is asserted. Separate tests
 * cover the exit broadcast that finishes the screens that registered it, and the connectivity
 * broadcast that toasts only when no network is active.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.tencent.android.tpush.XGPushChannel;
import com.tencent.zb.activity.login.QuickLoginActivity;
import com.tencent.zb.utils.db.TestDBManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages through the XG stand-in to the stored notification and the main screen's dialog; the exit and network receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest extends AppDriver {

    /** A message sent to an account, as the push service delivers it to this device. */
    private void push(String account, String title, String content) {
        // Passes 1 as the type and an empty JSON object as custom content; the account decides
        // whether this device shows anything, as the other-account test checks.
        XGPushChannel.send(app, account, 1, title, content, "{}");
        // Runs everything queued on the main looper, so the notification and the database row
        // exist when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // The shadow NotificationManager keeps every posted notification, which is what the tests
        // count and read.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Taps a tab of the main screen; each switch sends the xgmessage broadcast. */
    private void tab(MainTabActivity main, int position) {
        ((CommonTabLayout) main.findViewById(R.id.mainTab)).getChildAt(position).performClick();
        // The tab's broadcast is handled through the main looper; idling lets the dialog appear
        // before assertDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog now showing holds this message; it is then closed with its button. */
    private void assertDialog(String message) {
        // The message is also the assertion label, so a missing dialog names the text that was
        // expected.
        assertNotNull(message, findText(ShadowDialog.getLatestDialog(), message));
        // Closing the dialog with its confirm button lets the next tab switch show the next stored
        // message.
        findText(ShadowDialog.getLatestDialog(), "确定").performClick();
    }

    @Test
    public void pushToTheBoundAccountIsNotifiedStoredAndShownOnTheNextTabSwitch() {
        MainTabActivity main = signIn();
        push("OPENID_TESTER", "任务提醒", "新任务上线");

        Notification notification = notifications().get(0);
        // The notification carries RemoteViews with the app's layout; applying them into a new
        // FrameLayout inflates real views whose title and content can be read.
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("任务提醒", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("新任务上线", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        // One stored row means the message is waiting for the main screen.
        assertEquals(1, TestDBManager.getInstance().getCount(app));

        tab(main, 1);
        assertDialog("新任务上线");
        // Showing the dialog removes the row, so the count drops back to zero.
        assertEquals(0, TestDBManager.getInstance().getCount(app));
    }

    @Test
    public void newestStoredMessageShowsFirstOnePerSwitchAndOtherAccountsGetNothing() {
        MainTabActivity main = signIn();
        push("OPENID_TESTER", "提醒", "旧消息");
        push("OPENID_TESTER", "提醒", "新任务上线");
        push("OPENID_PRESIDENT", "提醒", "改过的消息");
        // Only the two pushes to the signed-in account post notifications; the push to the other
        // account leaves none.
        assertEquals(2, notifications().size());

        tab(main, 1);
        // Newest first: the later push shows on the first switch and the earlier one on the
        // second.
        assertDialog("新任务上线");
        tab(main, 2);
        assertDialog("旧消息");
        tab(main, 3);
        // With both stored messages used, a third switch must bring up no dialog with a confirm
        // button.
        assertNull("nothing left to show", findText(ShadowDialog.getLatestDialog(), "确定"));
    }

    @Test
    public void exitBroadcastClosesTheScreensThatRegisteredIt() {
        // A launcher intent, so SplashActivity takes its normal start path on to
        // QuickLoginActivity.
        Activity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName()));
        QuickLoginActivity login = next(QuickLoginActivity.class);
        assertTrue(!splash.isFinishing());
        // Back on the login screen sends the exit broadcast; after idling, both screens that
        // registered for it are finishing.
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void connectivityChangesWarnOnEveryScreenOnlyWithoutNetwork() {
        signIn();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Clears earlier toasts, so only those caused by these broadcasts are counted.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // With the default active network, the broadcast must not toast.
        assertEquals("connected: no warning", 0, ShadowToast.shownToastCount());

        // A null active network is how the receivers see that the phone is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The splash and login screens (BaseActivity's receiver) and the main screen each warn.
        assertEquals(3, ShadowToast.shownToastCount());
        // All three toasts carry the same warning; only the latest is read.
        assertEquals("手机没有网络,请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
