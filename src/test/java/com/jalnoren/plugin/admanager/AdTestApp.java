package com.jalnoren.plugin.admanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.plugin.admanager.banner.AdConfigManager;
import com.jalnoren.plugin.admanager.banner.BannerManager;
import com.jalnoren.plugin.admanager.banner.TokenManager;
import com.jalnoren.plugin.admanager.core.AdManager;
import com.jalnoren.stubserver.AdServer;
import com.jalnoren.stubserver.StubServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * The app for the ad tests: the server replacement runs, and the ad singletons and the log (kept by
 * Robolectric from test to test) start fresh before App.onCreate initialises the ads, as in a new process.
 */
public class AdTestApp extends App {

    @Override
    public void onCreate() {
        try {
            // Started before super.onCreate so that the ads' first requests at start reach the
            // server replacement.
            StubServer.start();
            // Robolectric keeps static state between tests, so these singletons would otherwise
            // carry the last test's state.
            for (Object singleton : new Object[]{AdManager.getInstance(), TokenManager.getInstance(),
                    BannerManager.getInstance(), AdConfigManager.getInstance()}) {
                // The existing instance is reset in place, so references already held to it stay
                // valid.
                renew(singleton);
            }
        } catch (Exception e) {
            // A reflection failure stops the app start rather than letting the tests run on stale
            // state.
            throw new IllegalStateException(e);
        }
        // Off for every test; a test that needs it turns it on itself after the start.
        writeSDCard = false;
        // Cleared before the start so that log counts include the start's own lines; the tests
        // wait for those to equal 1.
        ShadowLog.reset();
        super.onCreate();
    }

    /**
     * Copies every instance field of a newly constructed object into the singleton. This needs a
     * no-argument constructor, which may be private. Static fields, including the instance holder,
     * are left alone. Only fields declared on the class itself are reset, not inherited ones.
     */
    private static void renew(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }

    /** Runs the main looper, letting the server's answers arrive, until the condition holds (at most 30 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of 20 ms is the 30 s limit. The condition is checked first, so one that
        // already holds returns at once.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // The real sleep lets the server threads answer. The idle then runs whatever they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so the caller gets the final state; false after a timeout.
        return condition.getAsBoolean();
    }

    public static void idleFor(int seconds) {
        // Advances the looper's clock and runs the messages that fall due, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** The first view of the given type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root itself before its children, so the first match in layout order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many log lines of the tag contain the text. */
    public static long logged(String tag, String text) {
        // Counts matching lines, not occurrences; a line containing the text twice counts once.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    /** Back to the server's defaults. */
    public static void resetServer() {
        // These statics outlive each test, so every test that changes them depends on this running
        // afterwards.
        AdServer.bannerAds = "13:5,2:5,15:5";
        AdServer.openScreenAds = "2:5";
        AdServer.configDown = false;
        AdServer.pubKeyRefused = false;
        AdServer.resetSwitches();
    }
}
