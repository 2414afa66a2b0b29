/*
 * Checks that an open-screen ad, preloaded by the ad manager under AdTestApp, appears over the
 * splash once Main starts, and that its skip button ends the splash. While the splash shows it
 * takes the back key. Ending it sends one more END_SPLASH message to the game engine and removes
 * SplashView.
 */
package com.jalnoren.plugin.startupview.overlay;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static com.jalnoren.plugin.admanager.AdTestApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.engine.GameEngine;
import com.jalnoren.plugin.admanager.AdTestApp;
import com.jalnoren.plugin.baidumobads.R;
import com.jalnoren.plugin.baidumobads.splash.OpenScreenView;
import com.jalnoren.plugin.startupview.view.SplashView;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.StartupViewPao;
import com.ralbetec.jalnoren.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdTestApp.class)
public class OpenScreenControllerTest {

    /**
     * The exact JSON the engine receives when the splash ends; messages are compared as whole
     * strings, so key order and empty values must match.
     */
    private static final String END_SPLASH = "{\"type\":\"END_SPLASH\",\"key\":\"\",\"value\":\"\"}";

    @Test
    public void preloadedOpenScreenShowsOnMainAndSkipEndsTheSplash() throws Exception {
        assertTrue(await(AdManagerPao::isOpenScreenReady));
        // Counting the END_SPLASH messages already received lets the check below require exactly
        // one more, whatever ran earlier in the process.
        int ends = Collections.frequency(GameEngine.received(), END_SPLASH);
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        View decor = main.getWindow().getDecorView();
        assertTrue(await(() -> find(decor, OpenScreenView.class) != null));
        assertTrue(find(decor, SplashView.class) != null);
        // While the splash shows, key events are handled locally by the startup view, which is why
        // the back key below does not finish Main.
        assertTrue(StartupViewPao.INSTANCE.isLocalKeyEvent());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("the splash takes the back key", main.isFinishing());

        AdTestApp.idleFor(1);
        TextView skip = find(decor, OpenScreenView.class).findViewById(R.id.tv_timer);
        // After one idle second the label joins the remaining seconds, 4, with the skip text.
        assertEquals("4跳过", skip.getText().toString());
        skip.performClick();
        AdTestApp.idleFor(1);
        assertEquals(ends + 1, Collections.frequency(GameEngine.received(), END_SPLASH));
        assertNull(find(decor, SplashView.class));
        assertFalse(StartupViewPao.INSTANCE.isLocalKeyEvent());
    }
}
