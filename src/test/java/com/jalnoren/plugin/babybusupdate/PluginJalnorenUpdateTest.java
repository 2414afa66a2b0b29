/*
 * Robolectric tests for the update check against the stub update server. setUp starts the server,
 * serves splash.png as the prompt image, deletes the plugin's stored files and connects Wi-Fi.
 * answer() offers a newer version, asks again, waits for the downloaded image and drops the cached
 * answer. prompt() starts Main to get the dialog. tearDown empties the server's updates, so the
 * next test's startup check is answered with none.
 */
package com.jalnoren.plugin.babybusupdate;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.plugin.babybusupdate.check.UpdateManager;
import com.jalnoren.plugin.shutdown.ShutdownTest;
import com.jalnoren.stubserver.AdFileServer;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.stubserver.UpdateServer;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;
import com.ralbetec.jalnoren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/** The update check: the server's answer stored with its prompt image, and the prompt Main then shows. */
@RunWith(RobolectricTestRunner.class)
public class PluginJalnorenUpdateTest {

    /**
     * The expected location of the downloaded prompt image; its presence marks a received answer
     * and its absence a withdrawn one.
     */
    private final File image = new File(C.Path.SELF_PATH + "/babybusupdate/prompt/prompt.png");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        File served = new File(AdFileServer.folder, "update/prompt.png");
        served.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/splash.png").toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Removed here so that image::exists can only pass after a fresh download in this test.
        BBFileUtil.removeDirectory(C.Path.SELF_PATH + "/babybusupdate");
        shadowOf(App.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        UpdateServer.updates.clear();
    }

    @Test
    public void updateIsPromptedAndClosableThenGoneWhenTheServerHasNone() throws Exception {
        answer(false);
        assertTrue(UpdateManager.INSTANCE.hasUpdate());
        assertFalse(UpdateManager.INSTANCE.isForceUpdate());
        assertNotNull(UpdateManager.INSTANCE.getUpdateImage());

        Dialog prompt = prompt();
        prompt.findViewById(R.id.tv_update_close).performClick();
        assertFalse(prompt.isShowing());

        // With the server emptied, asking again must store an empty answer; once the cache is
        // dropped there is no update and the image is gone.
        UpdateServer.updates.clear();
        UpdateManager.INSTANCE.requestForceUpdate();
        // The default "x" makes this wait until the key is written as empty, not merely absent.
        assertTrue(await(() -> SpUtil.getString("PLUGINBABYBUSUPDATE_UPDATEDATA", "x").isEmpty()));
        restart();
        assertFalse(UpdateManager.INSTANCE.hasUpdate());
        assertFalse(image.exists());
    }

    @Test
    public void forcedUpdateCannotBeClosedAndGoesToTheMarket() throws Exception {
        answer(true);
        assertTrue(UpdateManager.INSTANCE.hasUpdate() && UpdateManager.INSTANCE.isForceUpdate());

        // ShutdownTest.marketPresent runs before the go button is tapped, since that tap must
        // start the market URI for this package; the forced prompt hides close and cannot be
        // cancelled.
        ShutdownTest.marketPresent();
        Dialog prompt = prompt();
        assertEquals(View.GONE, prompt.findViewById(R.id.tv_update_close).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.tv_update_go).performClick();
        assertEquals("market://details?id=" + App.get().packName, shadowOf(App.get()).getNextStartedActivity().getDataString());
    }

    /** The server holds a newer version; the app asks again (as at start) and keeps the answer and the image. */
    private void answer(boolean force) throws Exception {
        assertTrue(await(() -> SpUtil.getString("PLUGINBABYBUSUPDATE_UPDATEDATA", "x").isEmpty())); // the start's own ask, answered "none"
        // versionCode + 1 makes the server's entry newer than the running app; image is the path
        // under the file server's folder that setUp copied in.
        UpdateServer.updates.put(App.get().packName, Map.of("versionCode", App.get().versionCode + 1, "isForce", force,
                "appUrl", "http://apps.example/new.apk", "image", "update/prompt.png", "imageUpdateTime", "1"));
        UpdateManager.INSTANCE.requestForceUpdate();
        assertTrue(await(image::exists));
        // After the image exists, the sleep and the idling of the main looper give remaining work
        // time and run anything posted there before the cached answer is dropped.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        restart();
    }

    private static Dialog prompt() {
        Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.iv_update_image));
        return prompt;
    }

    /** The answer is read once per run: start it afresh. */
    private static void restart() throws Exception {
        Field cache = UpdateManager.class.getDeclaredField("cachedUpdateData");
        cache.setAccessible(true);
        cache.set(UpdateManager.INSTANCE, null);
    }
}
