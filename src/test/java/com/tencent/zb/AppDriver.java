package com.tencent.zb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.flyco.tablayout.CommonTabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/**
 * Runs the app as Android would against the replacement server on a free loopback port: starts activities from
 * the intents the app sends, waits for its background tasks, and taps views by id or text.
 */
public abstract class AppDriver {
    protected ReplacementServer server;
    protected Application app;

    private static final File SEED = new File("stubs/stubserver/seed.json");

    protected File seed() {
        return SEED;
    }

    protected String account() {
        return "OPENID_TESTER";
    }

    /** An edit of the seed, for a test that needs other data. */
    protected interface SeedEdit {
        void apply(JSONObject seed) throws Exception;
    }

    /** A copy of the seed that edit changed, in a temporary file. */
    protected File changedSeed(SeedEdit edit) {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8));
            edit.apply(seed);
            File file = File.createTempFile("seed", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** From now on the server answers from a changed copy of the seed. */
    protected void reseed(SeedEdit edit) {
        server.stop();
        server = ReplacementServer.start(0, changedSeed(edit));
        System.setProperty("zb.server", server.url());
    }

    @Before
    public void startServer() {
        server = ReplacementServer.start(0, seed());
        System.setProperty("zb.server", server.url());
        System.setProperty("zb.account", account());
        app = RuntimeEnvironment.getApplication();
        // A new process: the QQ session lives in this application's preferences, not an earlier test's.
        TestApplication.mTencent = null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("zb.server");
        System.clearProperty("zb.account");
    }

    /** Runs the main looper until the condition holds, letting background tasks finish; fails after 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending background work settle for a moment. */
    protected void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("settling", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start an activity and starts it as Android would. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        return start(type, started[0]);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        System.out.println("activity: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the launcher to the main screen: not signed in, sign in through QQ, accept the agreement. */
    protected MainTabActivity signIn() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        start(SplashActivity.class, launch);
        Activity login = next(com.tencent.zb.activity.login.QuickLoginActivity.class);
        login.findViewById(R.id.quick_login_select_layout).performClick();
        waitFor("agreement dialog", () -> findText(ShadowDialog.getLatestDialog(), "接受") != null);
        findText(ShadowDialog.getLatestDialog(), "接受").performClick();
        MainTabActivity main = next(MainTabActivity.class);
        settle();
        return main;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The count shown on a tab of the main screen, or null when none shows. */
    protected static String badge(CommonTabLayout tabs, int position) {
        ViewGroup tab = (ViewGroup) tabs.getChildAt(position);
        for (int i = 0; i < tab.getChildCount(); i++) {
            View child = tab.getChildAt(i);
            if (child instanceof TextView && child.isShown() && ((TextView) child).getText().toString().matches("\\d+")) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    protected static View findText(Dialog dialog, String text) {
        return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG under target/screenshots. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
