/*
 * Runs the app's startup as a manual tool, started through JUnit or main, after the stub server
 * and ad files are prepared. run launches SplashAct with a launcher intent and follows each
 * activity that gets started, granting any permission asked for at the first step. It prints every
 * screen's visible text and images and, where the window has a size, draws it to a PNG under
 * target/start/. When no further activity starts, it waits out the splash, prints what the game
 * received and the app's own ad lists, and presses back to show the exit screen.
 */
package com.ralbetec.jalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.engine.GameEngine;
import com.jalnoren.plugin.babybusad.AdFiles;
import com.jalnoren.plugin.shutdown.activity.ShutdownActivity;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The start command (README): launches SplashAct as the launcher would, answers the permission
 * request as a user who allows, follows each started activity and prints what it shows; a PNG of
 * each screen goes to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppStart {

    public static void main(String[] args) {
        // Runs this class's tests through JUnitCore so they can be started as a plain program.
        JUnitCore.main(AppStart.class.getName());
    }

    /** Before the app is created: it asks the server for its ads (and its own ad lists) as it starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        // The ad files go under target/start/adfiles and are reset first; each publish gives one
        // position ("1", "2", "4", "17") its list of ads, and icons adds pictures for com.other.w1
        // and com.other.w2.
        AdFiles.reset(new File("target/start/adfiles"));
        AdFiles.publish("1", Map.of("ad", List.of(AdFiles.ad("s1", "1"))));
        AdFiles.publish("2", Map.of("common", List.of(AdFiles.ad("x1", "2"))));
        AdFiles.publish("4", Map.of("common", List.of(AdFiles.ad("w1", "2"), AdFiles.ad("w2", "2"))));
        AdFiles.publish("17", Map.of("ad", List.of(AdFiles.ad("b1", "1"))));
        AdFiles.icons("com.other.w1", "com.other.w2");
    }

    @Test
    public void launch() throws Exception {
        run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "launch");
    }

    @Test
    public void launchWithParams() throws Exception {
        // The params are URL-encoded the way LAUNCH_APP_PARAMS carries them, as in the exit
        // screen's launch.
        run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("LAUNCH_APP_PARAMS", URLEncoder.encode("from=wonderland&level=2", "UTF-8")), "params");
    }

    private void run(Intent intent, String name) throws Exception {
        StubServer.start();
        System.out.println("== " + name + ": " + intent.getExtras());
        // A connected Wi-Fi network makes the startup requests run as if online.
        shadowOf(App.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setClass points the intent at SplashAct but keeps its action, category and extras.
        Activity activity = Robolectric.buildActivity(SplashAct.class, intent.setClass(App.get(), SplashAct.class)).setup().get();
        // At most ten activities are followed, which bounds a chain of screens that keep starting
        // one another.
        for (int step = 0; activity != null && step < 10; step++) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Only the first activity's request is answered.
            if (request != null && step == 0) {
                System.out.println(activity.getClass().getSimpleName() + " asks " + Arrays.toString(request.requestedPermissions) + ": allowed");
                shadowOf(App.get()).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED per requested name, in the same order, as
                // onRequestPermissionsResult expects.
                int[] grants = new int[request.requestedPermissions.length];
                Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
            }
            // One looper second runs delayed work; twenty 25 ms sleeps with idles then let
            // callbacks posted from other threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < 20; i++) {
                // the server's answers arrive on other threads
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(activity, name + "-" + step);
            Intent next = shadow.getNextStartedActivity();
            // An intent without a component is passed over once, and the next started activity is
            // used instead.
            if (next != null && next.getComponent() == null) {
                next = shadow.getNextStartedActivity();
            }
            // When no activity is started the chain has ended; six more seconds let the splash
            // finish before the last screenshot.
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                show(activity, name + "-" + (step + 1));
                System.out.println("game received " + GameEngine.received());
                for (String position : new String[]{"1", "2", "4", "17"}) {
                    System.out.println("own ad list " + position + ": " + BBAdSystemPao.getADData(position));
                }
                exitScreen(activity, name);
                break;
            }
            System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
                    + " starts " + next.getComponent().getShortClassName() + " " + next.getExtras());
            // The next activity is built from the recorded intent's class name, so the chain
            // follows whatever the app actually starts.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** The user leaves the game with the back key: the exit screen and its dialog. */
    private void exitScreen(Activity main, String name) throws Exception {
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        // If back starts nothing, the printout says whether Main finished instead.
        if (next == null) {
            System.out.println("back: " + (main.isFinishing() ? "Main finishes" : "nothing started"));
            return;
        }
        System.out.println("back starts " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Activity exit = Robolectric.buildActivity(ShutdownActivity.class, next).setup().get();
        // Idling lets the exit dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("-- " + exit.getClass().getName() + " with " + dialog.getClass().getSimpleName());
        // The dialog has its own window, so its decor view is drawn and not the activity's.
        show(dialog.getWindow().getDecorView(), name + "-exit");
    }

    private void show(Activity activity, String file) throws Exception {
        System.out.println("-- " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (shown)"));
        show(activity.getWindow().getDecorView(), file);
    }

    private void show(View root, String file) throws Exception {
        print(root, "   ");
        // A view that was never laid out has zero size and gets no screenshot; only its text is
        // printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // With the native graphics mode set on the class, drawing into this ARGB_8888 bitmap
            // gives real pixels; PNG ignores the quality value 100.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/" + file + ".png");
            // Creates target/start/ if it is missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot " + png.getPath());
        }
    }

    private void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text and images with a drawable are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " [image]");
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the printout is a flat list and not a tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
