/*
 * Robolectric tests of the pay plugin AgentManager on a Main activity, run against the stub
 * server. Each result sent to the engine through PluginCallbacks is recorded as class name, code
 * and message. setUp resets the static init and login flags, initialises the plugin and removes
 * its init result, so each test starts with an empty list and a signed-out user.
 */
package com.elravik.framework;

import static com.elravik.framework.LoginStateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.jalnoren.engine.PluginCallbacks;
import com.jalnoren.stubserver.ElravikService;
import com.jalnoren.stubserver.StubServer;
import com.ralbetec.jalnoren.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgentManagerTest {

    private final List<String> results = new ArrayList<>();
    private AgentManager pay;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PluginCallbacks.register((callback, className, code, msg) -> results.add(className + " " + code + " " + msg));
        // These static flags outlive a test in the same JVM, so they are reset before a new plugin
        // is made.
        AgentManager.initialized = false;
        LoginState.loggedIn = false;
        pay = new AgentManager(Robolectric.buildActivity(Main.class).setup().get());
        pay.init();
        await(results, 1);
        assertEquals("com/elravik/framework/AgentManager3 5 null", results.remove(0));
    }

    /**
     * Pays for coins_100 at price 6 with pay type 1, idles so the confirmation dialog is shown,
     * then presses its positive button.
     */
    private void payAndConfirm() {
        pay.payForProduct(Map.of("product_id", "coins_100", "product_price", "6"), 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void payAfterSignInEndsUnpaid() throws Exception {
        payAndConfirm();
        // Signed out, the pay is expected to open the login dialog; signIn fills in that latest
        // dialog, and the service then answers code 1.
        LoginStateTest.signIn("bob", "secret");
        await(results, 1);
        assertEquals("the service answers not paid", "com/elravik/framework/AgentManager3 1 ", results.get(0));
        assertTrue("the sign-in counts for the next pay", pay.isLoggedIn());
    }

    @Test
    public void payEndsPaidWhenTheServiceSaysSo() throws Exception {
        LoginState.setLoggedIn(true);
        // Makes the stub service answer paid. It is reset in finally, so other tests see it unpaid
        // even if this one fails.
        ElravikService.setPaid(true);
        try {
            payAndConfirm();
            await(results, 1);
        } finally {
            ElravikService.setPaid(false);
        }
        assertEquals("com/elravik/framework/AgentManager3 0 ", results.get(0));
    }
}
