/*
 * Drives the home tab and the web page screen under Robolectric against the seeded server, after
 * signing in through AppDriver. Static helpers wait for the home data to load and find which
 * activity the app asked for in the shadow application's started-activity queue. They also
 * synthesise a pull gesture and call server endpoints directly with the account's openid cookie.
 * The tests check the loaded numbers and texts, the target of each entry point, and that a pull
 * reloads after a server-side exchange. They also check that the web page gets the site cookies
 * for the marquee notice but not for the banner, and how a reseed without a banner image or unread
 * messages changes the tab.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.tencent.zb.activity.gift.GiftListActivity;
import com.tencent.zb.activity.task.DiscoveryFragmentActivity;
import com.tencent.zb.activity.task.MyTaskFragmentActivity;
import com.tencent.zb.activity.task.TaskCasesListActivity;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.webview.SafeWebActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The home tab: banners, notice marquee, summary, hot gift and tasks, the message red point, pull to refresh; web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppDriver {

    /** Waits for the app to ask for an activity of this type and returns the intent, leaving it unstarted. */
    static Intent asked(AppDriver driver, Class<?> type) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        driver.waitFor("request for " + type.getSimpleName(), () -> {
            Intent intent;
            // Each getNextStartedActivity call removes an intent from the queue, so intents for
            // other types seen while searching are dropped for good.
            while ((intent = shadowOf(driver.app).getNextStartedActivity()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drags a finger over the view by dy pixels (down when positive), as a tester pulls to refresh. */
    static void pull(View view, float dy) {
        // All four events share one down time and are spaced 50 ms apart.
        long t = SystemClock.uptimeMillis();
        // The finger stays at y 10 or below it on screen: a drag of 400 goes 10, 210, 410, 410,
        // and a drag of -400 starts at 410 and ends at 10.
        float y = dy > 0 ? 10 : 10 - dy;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Two moves, half way and then all the way, followed by the up event at the end point.
        float[] at = {y, y + dy / 2, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 50, at[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** An endpoint of the server as the signed-in tester calls it. */
    static JSONObject call(AppDriver driver, String pathAndQuery) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(driver.server.url() + "/index.php/api/" + pathAndQuery).openConnection();
            // driver.account() supplies the openid of the signed-in account.
            conn.setRequestProperty("Cookie", "openid=" + driver.account());
            return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean redPointShown(View home) {
        // The red point is taken to be the last child of the redpoint view's parent, and counts as
        // shown only while it is VISIBLE.
        ViewGroup frame = (ViewGroup) home.findViewById(R.id.redpoint).getParent();
        return frame.getChildAt(frame.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    static View loadedHome(AppDriver driver, MainTabActivity main, String integral) {
        View home = main.mHomeFragmentInstance.getView();
        ListView tasks = (ListView) home.findViewById(R.id.task_list_view);
        // Loading is done when the total integral matches, the task list has rows, a gift name is
        // set and the upview holds at least one child.
        driver.waitFor("home data", () -> integral.equals(text(home, R.id.my_integral_total)) && tasks.getCount() > 0
                && text(home, R.id.gift_name).length() > 0 && ((ViewGroup) home.findViewById(R.id.upview)).getChildCount() > 0);
        return home;
    }

    static Intent tapBanner(AppDriver driver, View home, int position) {
        // The pager is the banner's first child, and position indexes its laid-out pages.
        ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(position).performClick();
        return asked(driver, SafeWebActivity.class);
    }

    @Test
    public void homeTabShowsTheServersDataAndOpensWhatEachEntryNames() {
        MainTabActivity main = signIn();
        View home = loadedHome(this, main, "1210");
        // The banner caption is the title followed by its position over the number of banners, 1/2
        // with both seeded banners.
        assertNotNull(findText(home, "新版本众测招募    1/2"));
        assertNotNull("newest notice first", findText(home, "优秀反馈：收藏按钮点击无效"));
        assertEquals("10", text(home, R.id.my_integral_yestoday));
        assertEquals("7", text(home, R.id.my_task_cnt_total));
        assertEquals("2", text(home, R.id.my_task_cnt_yestoday));
        assertEquals("限量徽章", text(home, R.id.gift_name));
        assertEquals("80", text(home, R.id.gift_integral));
        assertEquals("30", text(home, R.id.gift_exchange_cnt));
        ListView tasks = (ListView) home.findViewById(R.id.task_list_view);
        assertEquals(5, tasks.getCount());
        assertNotNull(findText(tasks, "示例浏览器 功能测试"));
        assertTrue("one unread reply", redPointShown(home));

        // The second banner asks for the web page with its notice URL and its title.
        Intent banner = tapBanner(this, home, 1);
        assertEquals("https://tasks.example/index.php/appWebDynamicNotice?id=10", banner.getStringExtra("url"));
        assertEquals("积分兑换礼品", banner.getStringExtra("title"));
        home.findViewById(R.id.sign_btn_layout).performClick();
        assertEquals("https://tasks.example/index.php/appWebSignin", asked(this, SafeWebActivity.class).getStringExtra("url"));
        home.findViewById(R.id.gift_layout).performClick();
        asked(this, GiftListActivity.class);
        home.findViewById(R.id.my_integral_layout).performClick();
        asked(this, GiftListActivity.class);
        home.findViewById(R.id.my_task_layout).performClick();
        asked(this, MyTaskFragmentActivity.class);
        home.findViewById(R.id.more_task_layout).performClick();
        asked(this, DiscoveryFragmentActivity.class);
        // Tapping a task stores it as the user's current task, which the last assertion reads
        // back.
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        asked(this, TaskCasesListActivity.class);
        assertEquals("示例浏览器 功能测试", UserUtil.getUser(app).getTestTask().getName());
    }

    @Test
    public void pullingTheHomeTabDownLoadsItAgain() {
        View home = loadedHome(this, signIn(), "1210");
        // The exchange of gift 3 is made on the server and must return result 0. The pull must
        // then bring the new total: 1210 less 50 gives 1160.
        assertEquals(0, call(this, "changeGift?giftId=3").optInt("result", -1));
        // A 400-pixel drag down the scroll view starts the refresh.
        pull(home.findViewById(R.id.refresh_scroll_view), 400);
        waitFor("integral after the exchange", () -> "1160".equals(text(home, R.id.my_integral_total)));
    }

    @Test
    public void webPageOpensItsUrlWithTheSignedInCookiesOnlyWhenAsked() {
        MainTabActivity main = signIn();
        View home = loadedHome(this, main, "1210");
        // The first banner's intent is started here, because asked() leaves it unstarted.
        SafeWebActivity web = start(SafeWebActivity.class, tapBanner(this, home, 0));
        assertEquals("https://tasks.example/index.php/appWebDynamicNotice?id=11&type=2",
                shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
        assertEquals("新版本众测招募", text(web.getWindow().getDecorView(), R.id.txt_title));
        // A banner page sets no cookie for the crowdtest domain.
        assertNull(CookieManager.getInstance().getCookie("crowdtest.example"));

        // The rl view opens the newest notice, whose page must carry the session cookies,
        // including the current access token.
        home.findViewById(R.id.rl).performClick();
        web = start(SafeWebActivity.class, asked(this, SafeWebActivity.class));
        assertEquals("https://tasks.example/index.php/appWebDynamicNotice?id=12&type=2",
                shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
        assertEquals("优秀反馈", text(web.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("uin=10001; useopenid=1; appid=YOUR_APP_ID; openid=OPENID_TESTER; access_token="
                + UserUtil.getUser(app).getAccessToken(), CookieManager.getInstance().getCookie("crowdtest.example"));
    }

    /** A banner without an image is left out of the pager; with every message read, no red point. */
    @Test
    public void anImagelessBannerIsLeftOutAndReadMessagesShowNoRedPoint() {
        // The first banner loses its image, and every message is marked read.
        reseed(seed -> {
            seed.getJSONArray("banners").getJSONObject(0).put("banner", "");
            JSONArray messages = seed.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                messages.getJSONObject(i).put("isRead", 1);
            }
        });
        View home = loadedHome(this, signIn(), "1210");
        // Only one banner remains, so its caption reads 1/1 and position 0 is now the notice with
        // id 10.
        assertNotNull(findText(home, "积分兑换礼品    1/1"));
        assertEquals("https://tasks.example/index.php/appWebDynamicNotice?id=10", tapBanner(this, home, 0).getStringExtra("url"));
        assertFalse(redPointShown(home));
    }
}
