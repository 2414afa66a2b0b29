/*
 * A registered PluginCallbacks listener prints each result and records its callback name. await
 * waits on the count of those records, so each step waits for the running total it should reach.
 * dialog idles the main looper, fetches the latest AlertDialog and prints its title, message and
 * two buttons. click prints a button's text and then performs the click. main runs the class
 * through JUnitCore so the Robolectric runner provides the Android environment.
 */
package com.elravik.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.engine.PluginCallbacks;
import com.jalnoren.stubserver.StubServer;
import com.ralbetec.jalnoren.Main;
import com.ralbetec.jalnoren.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Example (README): plays the game engine's part for the SDK plugin framework. It creates the user
 * and pay plugins on the game screen, initialises them from the shipped developer configuration,
 * signs in through the login dialog, pays for a product, signs out, opens the exit, message and
 * achievement dialogs, passes ads and social results through their wrappers, and prints every result
 * that reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private final List<String> results = new ArrayList<>();

    public static void main(String[] args) {
        JUnitCore.main(SdkExample.class.getName());
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        PluginCallbacks.register((callback, className, code, msg) -> {
            System.out.println("   engine <- " + callback + "(" + className + ", " + code + ", " + msg + ")");
            // Only the callback name is kept; the size of the list is what await checks.
            results.add(callback);
        });
        Activity game = Robolectric.buildActivity(Main.class).setup().get();
        LoginState user = new LoginState(game);
        AgentManager pay = new AgentManager(game);

        System.out.println("== init both plugins");
        // Both inits are awaited together, as a total of two results.
        user.init();
        pay.init();
        await(2);
        System.out.println("== sign in as alice");
        user.showLoginDialog();
        AlertDialog login = dialog();
        ((EditText) login.findViewById(R.id.txt_username)).setText("alice");
        ((EditText) login.findViewById(R.id.txt_password)).setText("secret");
        click(login, DialogInterface.BUTTON_POSITIVE);
        // The sign-in is the third result.
        await(3);
        System.out.println("== pay for a product (pay type 1)");
        pay.payForProduct(Map.of("product_id", "coins_100", "product_name", "100 coins", "product_price", "6"), 1);
        // Confirming the pay dialog gives the fourth result.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(4);
        System.out.println("== sign out, twice");
        // The first logout runs signed in and the second signed out; each adds one result,
        // bringing the total to six.
        user.requestLogout();
        await(5);
        user.requestLogout();
        await(6);
        System.out.println("== exit dialog, message, alert, achievements and unlock toast");
        user.exit();
        // Confirming the exit dialog gives the seventh result.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(7);
        // The message, alert and achievement dialogs are only printed and dismissed. The final
        // await(10) counts just the three wrapper results on top of seven, so these dialogs are
        // not expected to send results.
        user.showMessage("plugin_login_title", "plugin_login");
        dialog().dismiss();
        pay.showAlert("plugin_exit", "plugin_exit");
        dialog().dismiss();
        PluginHost social = new PluginHost(game);
        social.showAchievements();
        dialog().dismiss();
        social.unlockAchievement();
        // The toast text comes from Robolectric's record of the latest toast.
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== an ads result, earned points and a social result");
        // Empty anonymous listeners are passed to the wrappers; the run waits for these three
        // results to bring the total to ten.
        AdsWrapper.onAdsResult(new AdsListener() { }, 0, "ads shown");
        AdsWrapper.onPlayerGetPoints(new AdsListener() { }, 50);
        SocialWrapper.onSocialResult(new SocialListener() { }, 0, "score submitted");
        await(10);
    }

    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("   dialog: \"" + shadowOf(dialog).getTitle() + "\" \"" + shadowOf(dialog).getMessage() + "\" "
                + "[" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        TextView view = dialog.getButton(button);
        System.out.println("   click [" + view.getText() + "]");
        view.performClick();
    }

    private void await(int count) throws InterruptedException {
        // Up to 300 rounds of 100 ms of looper time plus a 20 ms sleep. On timeout it simply
        // returns and the run goes on.
        for (int i = 0; i < 300 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
