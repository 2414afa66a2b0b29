/*
 * Robolectric test of RequestQueue's user request against a local JDK HttpServer. The request is
 * sent once while the server answers 204 with no body, and again after the server is stopped. The
 * test checks that both requests reach the callback's onError, that HttpHelper's progress dialog
 * field ends null, and that a ProgressDialog was shown for each request.
 */
package com.elravik.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jalnoren.utils.UrlUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * CopyOnWriteArrayList, because the callback may add answers on a thread other than the
     * test's.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    private void request(Activity activity) throws InterruptedException {
        // Returns once an answer beyond those already recorded arrives, or after 1500 rounds of
        // 100 ms of main-looper time plus a 20 ms sleep. A timeout is not reported here; the final
        // assertion catches it.
        int before = answers.size();
        RequestQueue.sendUserRequest(activity, "http://pay.elravik.com/v5/User/login/", new RequestCallback() {
            public void onResponse(String data) {
                answers.add("body " + data);
            }

            public void onError() {
                answers.add("failure");
            }
        }, "username", "alice");
        for (int i = 0; i < 1500 && answers.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A last idle runs whatever the answer posted to the main looper before the test checks
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyAnswerAndRefusedConnectionReachTheListenerAsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port, which is then read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 204 with no body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        String base = System.getProperty(UrlUtil.SERVER_PROPERTY);
        // The earlier value, saved above, is put back in finally so later tests see it again.
        System.setProperty(UrlUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            request(activity);
            // With the server stopped, the second request meets a refused connection.
            server.stop(0);
            request(activity);
        } finally {
            if (base != null) {
                System.setProperty(UrlUtil.SERVER_PROPERTY, base);
            }
        }
        assertEquals("no body, then no server", List.of("failure", "failure"), answers);
        assertNull("the progress dialog is closed", HttpHelper.progressDialog);
        assertEquals("each request shows it again", 2,
                ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count());
    }
}
