/*
 * Drives the app from launch to the main screen through the inherited AppDriver helpers and checks
 * what sign-in leaves behind. A full sign-in is compared with the user the server returned. A
 * throwaway HTTP proxy between the app and the server refuses getUserInfo and forwards every other
 * call, which shows that sign-in stops without a main screen. The stored QQ session is then reused
 * on a relaunch and, once its expiry is pushed into the past, no longer used.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.flyco.tablayout.CommonTabLayout;
import com.sun.net.httpserver.HttpServer;
import com.tencent.zb.activity.login.QuickLoginActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.UserUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program starts: splash, QQ sign-in, the server's user, the agreement, the main screen with its tabs and badges. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppDriver {

    @Test
    public void signsInAndOpensTheMainScreenWithTheServersUser() {
        // signIn runs the whole launcher-to-main path; the user below is read back from what the
        // app stored, not from the server.
        MainTabActivity main = signIn();
        TestUser user = UserUtil.getUser(main);
        // These figures must come from the server's answer; a default or empty user would fail
        // here.
        assertEquals("10001", user.getUin());
        assertEquals(1210, user.getIntegral());
        assertEquals(1, user.getGuild().getId());
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.mainTab);
        // The bottom bar must hold exactly four tab views.
        assertEquals(4, tabs.getChildCount());
        // Badges fill in after an asynchronous fetch, so the test polls for them rather than
        // asserting at once.
        waitFor("tab badges", () -> badge(tabs, 1) != null && badge(tabs, 2) != null);
        // The integral must also be rendered somewhere in the window, not only stored.
        assertNotNull(findText(main.getWindow().getDecorView(), "1210"));
    }

    @Test
    public void noUserInfoAnswerOpensNoMainScreen() throws Exception {
        // A proxy in front of the server that drops getUserInfo and hands every other call on.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The real server's address, captured before the app is pointed elsewhere, so forwarded
        // calls still reach it.
        String target = server.url();
        // Port 0 above lets the OS choose a free port, which is read back through getAddress when
        // the property is set.
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // contains rather than equals, so the call is refused whatever query string follows
            // the endpoint name.
            if (path.contains("/getUserInfo")) {
                // A length of -1 sends the 502 with no body at all.
                exchange.sendResponseHeaders(502, -1);
                exchange.close();
                return;
            }
            // The path keeps its query string, so the server sees the same request the app made.
            HttpURLConnection conn = (HttpURLConnection) new URL(target + path).openConnection();
            conn.setRequestMethod(exchange.getRequestMethod());
            // Only the first value of each header is copied, which is enough to carry the cookie
            // across.
            exchange.getRequestHeaders().forEach((k, v) -> conn.setRequestProperty(k, v.get(0)));
            try (InputStream in = conn.getInputStream()) {
                byte[] body = in.readAllBytes();
                // The exact body length is announced before the bytes are written.
                exchange.sendResponseHeaders(conn.getResponseCode(), body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        proxy.start();
        // Set before the launch below, so the app's calls go through the proxy instead of straight
        // to the server.
        System.setProperty("zb.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, SplashActivity.class.getName()));
            // Tapping the quick-login area starts the QQ sign-in.
            next(QuickLoginActivity.class).findViewById(R.id.quick_login_select_layout).performClick();
            // waitFor serves as a plain three-second pause here: its condition only turns true
            // once the clock passes end.
            long end = System.currentTimeMillis() + 3000;
            waitFor("sign-in to settle", () -> System.currentTimeMillis() > end);
            Intent started;
            // Every activity the app tried to start is drained; any one of them that is the main
            // screen fails the test.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                // The ternary hands assertNull the intent only when it names MainTabActivity,
                // otherwise null, which passes.
                assertNull("no main screen", MainTabActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null);
            }
            String uin = UserUtil.getUser(app).getUin();
            // A JSON null can come through as the text "null", so that counts as no uin too.
            assertEquals("no uin from the server", true, uin == null || uin.isEmpty() || uin.equals("null"));
        } finally {
            // In finally with no delay, so the proxy's port is freed even when an assertion fails.
            proxy.stop(0);
        }
    }

    /** A stored QQ login opens the main screen at the next launch until it expires; then the app asks for sign-in. */
    @Test
    public void aStoredLoginIsUsedUntilItExpires() throws Exception {
        // The first sign-in leaves a QQ session in the app's preferences.
        signIn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        // A launcher start with a live session must skip the login screen.
        start(SplashActivity.class, launch);
        next(MainTabActivity.class);

        // The session is one JSON string under this key in the qq_connect_session preferences.
        SharedPreferences qq = app.getSharedPreferences("qq_connect_session", 0);
        JSONObject session = new JSONObject(qq.getString("YOUR_QQ_APP_ID", "{}"));
        // expires_time is set one second before now; commit writes synchronously, so the relaunch
        // below already sees the expired session.
        qq.edit().putString("YOUR_QQ_APP_ID", session.put("expires_time", System.currentTimeMillis() - 1000).toString()).commit();
        start(SplashActivity.class, launch);
        next(QuickLoginActivity.class);
    }
}
