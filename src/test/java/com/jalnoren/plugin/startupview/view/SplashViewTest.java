/*
 * Checks the splash on its own, with the server's third-party open-screen switch turned off before
 * the app starts. SplashView counts down only while Main is resumed, and when the countdown is
 * done it sends END_SPLASH to the game engine and removes itself. The switch is set once for the
 * class and the server is reset afterwards.
 */
package com.jalnoren.plugin.startupview.view;

import static com.jalnoren.plugin.admanager.AdTestApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalnoren.engine.GameEngine;
import com.jalnoren.plugin.admanager.AdTestApp;
import com.jalnoren.stubserver.AdServer;
import com.ralbetec.jalnoren.Main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdTestApp.class)
public class SplashViewTest {

    /** The server turns the third-party open screen off before the app starts. */
    @BeforeClass
    public static void openScreenOff() {
        // "0" turns the switch off; it is set before the test's app is created so that the app's
        // startup request already sees it.
        AdServer.switches.put("thirdad_startup_state", "0");
    }

    @AfterClass
    public static void resetServer() {
        AdTestApp.resetServer();
    }

    @Test
    public void withoutAnAdTheSplashCountsDownWhileMainIsResumedAndEnds() throws Exception {
        // Waits until the switch-off has been logged once, so the app has read the switch before
        // Main is built.
        assertTrue(AdTestApp.await(() -> AdTestApp.logged("UmengAnalytics", "SwitchOff") == 1));
        // The index of the next engine message; the END_SPLASH check reads exactly that entry.
        int ends = GameEngine.received().size();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        View decor = main.get().getWindow().getDecorView();
        AdTestApp.idleFor(1);
        assertNotNull(find(decor, SplashView.class));
        main.pause();
        // Five paused seconds exceed the 1 + 3 resumed seconds that end the splash below, so its
        // presence here shows that the countdown stood still.
        AdTestApp.idleFor(5);
        assertNotNull("paused: the splash waits", find(decor, SplashView.class));
        main.resume();
        AdTestApp.idleFor(3);
        assertEquals("END_SPLASH", new org.json.JSONObject(GameEngine.received().get(ends)).getString("type"));
        assertNull(find(decor, SplashView.class));
    }
}
