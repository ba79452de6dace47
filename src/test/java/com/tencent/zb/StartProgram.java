package com.tencent.zb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the replacement server, runs the app from the launcher activity, signs in
 * through the QQ Connect stand-in, accepts the agreement and reaches the main screen, printing each activity and
 * saving target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppDriver {
    @Test
    public void start() throws Exception {
        System.out.println("replacement server: " + server.url());
        MainTabActivity main = signIn();
        System.out.println("screenshot: " + screenshot(main, "start").getAbsolutePath());
    }
}
