/*
 * Drives the exit screen end to end under Robolectric. Each test opens ShutdownActivity, either
 * from Main's back key or from an intent carrying a "kind" code and the AD JSON in "data". It then
 * clicks views in the newest dialog and checks which dialog type shows, which activity is started
 * and which activities finish. Every click goes through click, which idles the main looper so that
 * posted dismissals and finish calls have run before the assertions read state. Package manager
 * entries added per test decide whether the ad's app can be launched or a market can take the
 * link.
 */
package com.jalnoren.plugin.shutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.plugin.babybusad.manager.AdConfig;
import com.jalnoren.plugin.shutdown.activity.ShutdownActivity;
import com.jalnoren.plugin.shutdown.exitmedia.DefaultViewFactory;
import com.jalnoren.plugin.shutdown.exitmedia.ExitMediaDialog;
import com.jalnoren.plugins.pao.ShutdownPao;
import com.ralbetec.jalnoren.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

    /**
     * One ad as the exit dialog reads it: appKey names the app that is launched or looked up in
     * the market, jumpParams is handed on URL-encoded, and ident "x1" with kind "2" forms the show
     * counter key "selfad_2_x1".
     */
    public static final String AD = "{\"localImagePath\":\"res/img/xx/g/recommend/default_ad.png\",\"appKey\":\"com.other.game\","
            + "\"appName\":\"Other\",\"appLink\":\"http://127.0.0.1/other.apk\",\"jumpParams\":\"from=exit\",\"ident\":\"x1\",\"updateTime\":\"100\",\"showNum\":\"3\"}";

    /** 退屏界面（由 Main 或超级应用入口打开）与它的弹窗 */
    private static Activity open(Activity from) {
        // The activity Main started is taken from its shadow and not launched by the platform;
        // checking the class first makes a wrong target fail here rather than inside
        // buildActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ShutdownActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the exit dialog is already showing when this
        // returns.
        return Robolectric.buildActivity(ShutdownActivity.class, intent).setup().get();
    }

    private static Activity open(String kind, String data) {
        // Builds the intent the exit screen expects without going through Main, with kind as a
        // string code such as "2" or "3" and data as the ad JSON.
        Intent intent = new Intent(App.get(), ShutdownActivity.class).putExtra("kind", kind).putExtra("data", data);
        return Robolectric.buildActivity(ShutdownActivity.class, intent).setup().get();
    }

    /**
     * Public so other tests can reuse it; the idle after performClick lets whatever the listener
     * posted to the main looper run before the caller asserts.
     */
    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 设备上的应用（可启动）或应用市场 */
    private static void resolve(Intent intent, String pkg) {
        // The ResolveInfo names pkg + ".Start" as the activity, so resolving the given intent
        // yields a component inside pkg.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Start";
        shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static void marketPresent() throws Exception {
        ComponentName market = new ComponentName("com.market", "com.market.Details");
        shadowOf(App.get().getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(App.get().getPackageManager()).addIntentFilterForActivity(market, filter);
    }

    @Test
    public void backOnMainOpensTheDefaultExitScreenThatFinishesOnClose() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onBackPressed();
        Activity shutdown = open(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened from Main's back key, the screen shows DefaultViewFactory's view rather than
        // ExitMediaDialog.
        assertTrue(dialog instanceof DefaultViewFactory.DefaultView && dialog.isShowing());
        click(dialog, R.id.rl_close);
        assertFalse(dialog.isShowing());
        assertTrue(shutdown.isFinishing());
        // Closing ends only the exit screen; Main stays, so the user is back in the game.
        assertFalse(main.isFinishing());
    }

    @Test
    public void appLinkAndSuperAppKindsShowTheAdDialogAndExitLeavesTheApp() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Kind "2" is checked here and kind "3" below with the same AD, so the dialog type applies
        // to both.
        Activity appLink = open("2", AD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitMediaDialog);
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_pic)).getDrawable());
        // Showing the ad raises its count under "selfad_" + kind + "_" + ident, here from nothing
        // to "1".
        assertEquals("the show is counted", "1", AdConfig.get().getValue("selfad_2_x1"));
        click(dialog, R.id.rl_close);
        assertTrue(appLink.isFinishing());

        // This makes Main start the exit screen with kind "3"; the test reads that intent's kind
        // and then opens its own screen with the AD data.
        ShutdownPao.exitGameForSuperApp();
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("kind"));
        Activity superApp = open("3", AD);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitMediaDialog);
        // Unlike rl_close, iv_exit leaves the app: the exit screen finishes at once and Main
        // follows once the report has been sent.
        click(dialog, R.id.iv_exit);
        assertTrue(superApp.isFinishing());
        // 退出时先上报统计（另一线程，最多等 3 秒）
        for (int i = 0; i < 1500 && !main.isFinishing(); i++) {
            // Each pass sleeps 20 ms of real time for the reporting thread and moves the looper
            // clock 100 ms so its callbacks on the main thread run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapLaunchesTheInstalledAppElseOpensTheMarket() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.game";
        // Installing the package and resolving its launcher intent below make the ad's app count
        // as present and startable.
        shadowOf(App.get().getPackageManager()).installPackage(installed);
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), "com.other.game");
        Activity shutdown = open("3", AD);
        click(ShadowDialog.getLatestDialog(), R.id.iv_pic);
        // The launch is started from the application context, so it is read from App's shadow and
        // not from the activity's.
        Intent launch = shadowOf(App.get()).getNextStartedActivity();
        assertEquals("com.other.game", launch.getComponent().getPackageName());
        // jumpParams "from=exit" arrives URL-encoded as "from%3Dexit" under LAUNCH_APP_PARAMS.
        assertEquals("from%3Dexit", launch.getStringExtra("LAUNCH_APP_PARAMS"));
        assertTrue(shutdown.isFinishing());

        // With the app removed and a market present, a tap on iv_play goes to the market details
        // page for the appKey.
        shadowOf(App.get().getPackageManager()).deletePackage("com.other.game");
        marketPresent();
        shutdown = open("3", AD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.iv_play);
        assertEquals("market://details?id=com.other.game", shadowOf(App.get()).getNextStartedActivity().getDataString());
        // Unlike the launch, the market path leaves the dialog and the exit screen open.
        assertTrue("kept while the market is in front", dialog.isShowing());
        assertFalse(shutdown.isFinishing());
    }

    @Test
    public void withoutNetworkTheTapOnlyTellsSo() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("3", AD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.iv_pic);
        assertEquals(App.get().getString(R.string.no_wifi_tips_superapp), ShadowToast.getTextOfLatestToast());
        // The tap only shows the no-network toast; the dialog stays open.
        assertTrue(dialog.isShowing());
    }
}
