/*
 * Robolectric tests that drive the splash activity and Main through their startup paths and check
 * what reaches the next activity, shared preferences and the game engine. A splash launch first
 * records a permission-request intent; answer() replies to request 7004 with one grant value for
 * every requested permission, after which the Main intent is the next started activity. The other
 * tests build Main directly to check its startup splash view, the back key on a jump launch, and
 * the uninstall round trip that ends in a message GameEngine records. App and GameEngine keep
 * static state that outlives each test, so tests reset or measure it relative to a starting point.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.engine.GameEngine;
import com.jalnoren.plugin.startupview.view.SplashView;
import com.jalnoren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActTest {

    private ActivityController<SplashAct> launch(Intent intent) {
        // setClass points the caller's intent at SplashAct; setup() runs the lifecycle through
        // resume, so the splash's permission request has already happened on return.
        return Robolectric.buildActivity(SplashAct.class, intent.setClass(App.get(), SplashAct.class)).setup();
    }

    private void answer(SplashAct splash, int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("a domestic build asks for the missing permissions", request);
        // The same request code is handed back to onRequestPermissionsResult below.
        assertEquals(7004, request.requestCode);
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, grant);
        // On a grant the shadow application also holds the permissions, so later permission checks
        // agree with the answer; on denial they stay ungranted.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(App.get()).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(7004, request.requestedPermissions, grants);
        // Runs main-looper tasks due within 10 ms, so anything the splash posts shortly after the
        // answer has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The startup view's splash is on top of Main's window. */
    private static boolean hasSplashView(Activity main) {
        // Idle first so posted work that adds the splash view has run.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Only the topmost child of the decor view counts.
        return decor.getChildAt(decor.getChildCount() - 1) instanceof SplashView;
    }

    @Test
    public void launchStartsMainAndStoresDecodedParams() {
        // The extra is percent-encoded: %3D is '=' and %26 is '&', so it should be stored as
        // "from=wonderland&level=2".
        SplashAct splash = launch(new Intent().putExtra("LAUNCH_APP_PARAMS", "from%3Dwonderland%26level%3D2")).get();
        // The permission dialog is the first started activity; consuming it here makes the next
        // call return Main.
        assertEquals("Main waits for the permission answer", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(splash).getNextStartedActivity().getAction());
        answer(splash, PackageManager.PERMISSION_GRANTED);

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra(FrameworkActivity.IS_JUMP_ROTOR_PACKAGE));
        assertEquals("from=wonderland&level=2", SpUtil.getString("LAUNCH_APP_PARAMS", null));
        assertTrue(splash.isFinishing());
        assertTrue("storage granted: the SD card is writable", App.writeSDCard);
    }

    @Test
    public void deniedPermissionsStillEnterMainWithoutJumpFlag() {
        // A stale value is seeded to show that a launch without params overwrites it with an empty
        // string.
        SpUtil.putString("LAUNCH_APP_PARAMS", "old");
        SplashAct splash = launch(new Intent()).get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertTrue("a loading view covers the splash while it asks", content.getChildAt(0) instanceof ImageView);
        // Discards the permission-dialog intent, as in the first test.
        shadowOf(splash).getNextStartedActivity();
        answer(splash, PackageManager.PERMISSION_DENIED);

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra(FrameworkActivity.IS_JUMP_ROTOR_PACKAGE));
        assertEquals("", SpUtil.getString("LAUNCH_APP_PARAMS", null));
        assertTrue(!App.writeSDCard);
    }

    @Test
    public void secondLaunchWhileMainIsUpFinishesAtOnce() {
        // Setup registers Main as App's mainActivity; destroy() below clears it so later tests
        // start without one.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        assertEquals(main.get(), App.get().mainActivity);
        assertTrue(hasSplashView(main.get()));
        // With Main already up, the splash finishes before asking for any permission.
        SplashAct splash = launch(new Intent()).get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        main.destroy();
        assertNull(App.get().mainActivity);
    }

    @Test
    public void jumpLaunchLeavesBackKeyToTheActivity() {
        Activity main = Robolectric.buildActivity(Main.class,
                new Intent(App.get(), Main.class).putExtra(FrameworkActivity.IS_JUMP_ROTOR_PACKAGE, "1")).setup().get();
        assertFalse("a jump launch skips the splash", hasSplashView(main));
        // A full press, down then up, is sent; the activity itself is expected to finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void uninstallStartedByTheGameAnswersWhetherTheAppIsGone() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.u";
        // Installed, the first uninstall reports "0"; after deletePackage the second reports "1".
        shadowOf(App.get().getPackageManager()).installPackage(other);
        assertEquals("kept", "0", uninstall(main));
        shadowOf(App.get().getPackageManager()).deletePackage("com.other.u");
        assertEquals("removed", "1", uninstall(main));
    }

    /** The game asks to uninstall com.other.u, the system answers, and the game is told UNINSTALL_OK. */
    private static String uninstall(Main main) {
        PlatformSystem.uninstallApk("com.other.u");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8402, started.requestCode);
        assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
        assertEquals("package:com.other.u", started.intent.getDataString());
        // received() holds every message from earlier tests too, so only the entry at index before
        // belongs to this call.
        int before = GameEngine.received().size();
        // RESULT_OK is sent both times; the answer depends on whether the package is still
        // installed.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        List<String> received = GameEngine.received();
        assertEquals(before + 1, received.size());
        String answer = received.get(before);
        assertTrue(answer, answer.startsWith("{\"type\":\"UNINSTALL_CALLBACK\",\"key\":\"UNINSTALL_OK\""));
        // Keeps just the value field, e.g. "...\"value\":\"1\"}" gives "1".
        return answer.replaceAll(".*\"value\":\"(.*)\"}", "$1");
    }
}
