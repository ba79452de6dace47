/*
 * Drives the message screen and the paged notice screen under Robolectric and checks their rows
 * against the server's data. messages, row, loaded and pullUp are the shared steps that the two
 * tests chain. The first test follows a reply message from unread to read, on screen and through
 * the server's message count, and checks that the read state survives reopening the screen. The
 * second test walks one notice kind page by page until no rows remain to load.
 */
package com.tencent.zb;

import static com.tencent.zb.HomeTest.asked;
import static com.tencent.zb.HomeTest.call;
import static com.tencent.zb.HomeTest.loadedHome;
import static com.tencent.zb.HomeTest.pull;
import static com.tencent.zb.HomeTest.redPointShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.zb.activity.feedback.FeedbackListTaskActivity;
import com.tencent.zb.activity.integral.IntegralHistActivity;
import com.tencent.zb.activity.message.DynamicFragmentActivity;
import com.tencent.zb.activity.message.MessageRedpointActivity;
import com.tencent.zb.fragment.message.DynamicListFragment;
import com.tencent.zb.webview.SafeWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages by kind with their red points, and the dynamic notices by kind, paged. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppDriver {

    /** The home tab's message entry opened and its rows loaded. */
    static MessageRedpointActivity messages(AppDriver driver, View home) {
        home.findViewById(R.id.message_layout).performClick();
        MessageRedpointActivity messages = driver.next(MessageRedpointActivity.class);
        ListView list = messages.mPullRefreshListView.getRefreshableView();
        // Waits for exactly three rows with no refresh running, so a change in the seeded message
        // kinds stalls this wait instead of failing an assert.
        driver.waitFor("message rows", () -> list.getChildCount() == 3 && !messages.mPullRefreshListView.isRefreshing());
        return messages;
    }

    /** The row's content, and whether its red point shows: "content*" with it. */
    static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        // An unread row therefore compares as its text with a trailing "*", and a read row as its
        // bare text.
        return text(row, R.id.message_content) + (row.findViewById(R.id.redpoint).getVisibility() == View.VISIBLE ? "*" : "");
    }

    /**
     * Waits until the fragment holds exactly the given number of notices with no refresh running.
     * It returns the same fragment so a caller can assign and check it in one step.
     */
    static DynamicListFragment loaded(AppDriver driver, DynamicListFragment page, int rows) {
        driver.waitFor(rows + " notices", () -> page.mDynamics != null && page.mDynamics.size() == rows && !page.mPullRefreshListView.isRefreshing());
        return page;
    }

    /** Pulls the list up from its bottom and waits for the load to end. */
    static void pullUp(AppDriver driver, DynamicListFragment page) {
        ListView list = page.mPullRefreshListView.getRefreshableView();
        // Selecting the last row and settling first puts the list at its end, so the pull that
        // follows asks for the next page rather than a refresh.
        list.setSelection(list.getCount() - 1);
        driver.settle();
        pull(page.mPullRefreshListView, -400);
        driver.waitFor("page loaded", () -> !page.mPullRefreshListView.isRefreshing());
    }

    @Test
    public void messagesShowTheLatestOfEachKindAndOpeningOneMarksItRead() {
        View home = loadedHome(this, signIn(), "1210");
        waitFor("red point", () -> redPointShown(home));
        MessageRedpointActivity messages = messages(this, home);
        ListView list = messages.mPullRefreshListView.getRefreshableView();
        // Position 1 is the feedback reply and is still unread. Position 2 is the points reward,
        // already read. Position 0 is not checked.
        assertEquals("您在「收藏网页」的反馈已回复：无法复现，请补充步骤*", row(list, 1));
        assertEquals("用例奖励 +10 积分", row(list, 2));

        // Opening the reply must do three things: launch the feedback task list, clear the unread
        // count on the server (polled until 0), and drop the row's asterisk.
        list.performItemClick(list.getChildAt(1), 1, 0);
        asked(this, FeedbackListTaskActivity.class);
        waitFor("reply read on the server", () -> call(this, "getMyMessageCount").optInt("count") == 0);
        assertEquals("您在「收藏网页」的反馈已回复：无法复现，请补充步骤", row(list, 1));
        list.performItemClick(list.getChildAt(2), 2, 0);
        // The points row opens the history with a "page" extra of 2.
        assertEquals(2, asked(this, IntegralHistActivity.class).getLongExtra("page", 0));

        // The broadcast lets home check its red point again. Reopening the screen then proves that
        // the read state came back from the server and not from the old list.
        app.sendBroadcast(new Intent("com.tencent.zb.messagebroadcast.action"));
        waitFor("red point gone", () -> !redPointShown(home));
        list = messages(this, home).mPullRefreshListView.getRefreshableView();
        assertEquals("您在「收藏网页」的反馈已回复：无法复现，请补充步骤", row(list, 1));
    }

    @Test
    public void noticesArePagedByKindUntilTheListHoldsCountRows() {
        signIn();
        // selectKind 2 opens the pager on item 1, the excellent-feedback kind, which holds one
        // notice.
        Intent intent = new Intent(app, DynamicFragmentActivity.class).putExtra("title", "优秀反馈").putExtra("selectKind", 2);
        DynamicFragmentActivity dynamic = start(DynamicFragmentActivity.class, intent);
        assertEquals(1, dynamic.mViewPager.getCurrentItem());
        DynamicListFragment excellent = loaded(this, dynamic.mExcellentFragment, 1);
        assertEquals("优秀反馈：收藏按钮点击无效", excellent.mDynamics.get(0).getTitle());

        // The notice kind's first page holds 10 rows, newest first.
        DynamicListFragment notices = loaded(this, dynamic.mNoticeFragment, 10);
        assertEquals("众测公告 第11期", notices.mDynamics.get(0).getTitle());
        // First pull: 10 rows become 11, and hasMoreDynamic is still true. Second pull: no new
        // rows, and the flag turns false. Third pull: with the flag false, the count stays at 11.
        pullUp(this, notices);
        loaded(this, notices, 11);
        assertTrue(notices.hasMoreDynamic);
        pullUp(this, notices);
        assertFalse("count reached", notices.hasMoreDynamic);
        pullUp(this, notices);
        assertEquals(11, notices.mDynamics.size());

        ListView list = notices.mPullRefreshListView.getRefreshableView();
        // The list goes back to the top before the tap. Child 1 opens the notice with id 11, the
        // title listed first in mDynamics, and the web page keeps the login state.
        list.setSelection(0);
        settle();
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent web = asked(this, SafeWebActivity.class);
        assertEquals("https://tasks.example/index.php/appWebDynamicNotice?id=11", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("need_login_state", false));
    }
}
