/*
 * Robolectric tests of the user plugin LoginState on a Main activity, run against the stub server.
 * Results sent through PluginCallbacks are recorded as class name, code and message. The static
 * helpers await and signIn are also used by AgentManagerTest. setUp resets the static flags,
 * initialises the plugin and removes its init result, so each test's list starts empty.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.jalnoren.engine.PluginCallbacks;
import com.jalnoren.stubserver.StubServer;
import com.ralbetec.jalnoren.Main;
import com.ralbetec.jalnoren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    private final List<String> results = new ArrayList<>();
    private LoginState user;

    /** What the engine's native side receives, in order. */
    static void await(List<String> results, int count) throws InterruptedException {
        // Waits until the list holds count entries, or until 1500 rounds pass. Each round advances
        // the main looper by 100 ms and sleeps 20 ms, so background work can post back. On timeout
        // it returns without failing and leaves the assertions to catch it.
        for (int i = 0; i < 1500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The login dialog (layout plugin_login) filled in and confirmed. */
    static void signIn(String username, String password) {
        // Idling first lets a dialog posted to the main looper be shown before the latest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PluginCallbacks.register((callback, className, code, msg) -> results.add(className + " " + code + " " + msg));
        // Static flags would carry over from an earlier test, so they are cleared before the
        // plugin is made.
        LoginState.initialized = false;
        LoginState.loggedIn = false;
        user = new LoginState(Robolectric.buildActivity(Main.class).setup().get());
        user.init();
        await(results, 1);
        assertEquals("initialised from the shipped configuration", "com/elravik/framework/LoginState5 0 null", results.remove(0));
    }

    @Test
    public void loginThroughTheDialogWithEmptyAndGoodFields() throws Exception {
        user.showLoginDialog();
        // An empty password is expected to give code 5 with the empty-field message; the second
        // dialog then signs in with both fields filled.
        signIn("alice", "");
        user.showLoginDialog();
        signIn("alice", "secret");
        await(results, 2);
        assertEquals("com/elravik/framework/LoginState5 5 username or password is empty", results.get(0));
        assertEquals("the server's ext", "com/elravik/framework/LoginState5 2 alice", results.get(1));
        assertTrue(user.isLoggedIn());

        // Shown again while logged in, the dialog request is expected to answer code 2 with the
        // message below.
        user.showLoginDialog();
        await(results, 3);
        assertEquals("com/elravik/framework/LoginState5 2 Already logined!", results.get(2));
    }

    @Test
    public void logoutWhenNotLoggedInAndWhenLoggedIn() throws Exception {
        // A logout while signed out is expected to answer code 8.
        user.requestLogout();
        await(results, 1);
        assertEquals("com/elravik/framework/LoginState5 8 not need logout", results.get(0));

        // The signed-in state is set directly, so the second logout starts logged in; it should
        // answer code 7 and clear the state.
        LoginState.setLoggedIn(true);
        user.requestLogout();
        await(results, 2);
        assertEquals("com/elravik/framework/LoginState5 7 ", results.get(1));
        assertFalse(user.isLoggedIn());
    }
}
