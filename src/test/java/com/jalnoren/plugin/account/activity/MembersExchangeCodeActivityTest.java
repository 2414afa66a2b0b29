/*
 * Drives the exchange code screen against the stub server. setUp starts the server, reports an
 * active, connected wifi network and builds the activity. exchange types a code and clicks the
 * button. Tests cover a code the server holds turning into paid membership, an unknown code,
 * mobile data, and the refusals made before any request. Server replies arrive asynchronously, so
 * their effects are read through await, while local refusals are asserted at once.
 */
package com.jalnoren.plugin.account.activity;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.plugin.account.R;
import com.jalnoren.plugin.account.common.AccountHelper;
import com.jalnoren.plugin.account.dialogs.ExchangeResultDialog;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.stubserver.SignInService;
import com.jalnoren.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MembersExchangeCodeActivityTest {

    private MembersExchangeCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must run before the activity is built, so that its requests have somewhere to
        // go.
        StubServer.start();
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network; emptyCodeAndNoWifiAreRefusedBeforeAsking shows that with no
        // active network the click is refused.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity = Robolectric.buildActivity(MembersExchangeCodeActivity.class).setup().get();
    }

    private void exchange(String code) {
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        activity.findViewById(R.id.btn_exchange).performClick();
    }

    @Test
    public void heldCodeGrantsMembershipOnce() throws Exception {
        // The TestSubscriber only absorbs the login result; await then waits until the login is
        // seen.
        AccountHelper.INSTANCE.login("13800000001", new rx.observers.TestSubscriber<>());
        assertTrue(await(() -> AccountPao.isLogin()));
        assertFalse(AccountPao.isPaid());
        // Adding the code to SignInService.codes makes the server accept it.
        SignInService.codes.add("VIP-ONCE");

        exchange("VIP-ONCE");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ExchangeResultDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // On success the result dialog quotes the code and the input field is cleared.
        assertEquals("会员兑换成功（VIP-ONCE）", ((TextView) result.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_code)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_exchange_record);
        // The exchange record list and the paid state update after the dialog, so both are
        // awaited.
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        assertTrue(await(AccountPao::isPaid));
    }

    @Test
    public void unknownCodeShowsTheServersAnswerAndKeepsTheInput() throws Exception {
        exchange("NO-SUCH-CODE");
        // The toast carries the server's refusal, and the typed code stays in the field.
        assertTrue(await(() -> "兑换码无效或已使用".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("NO-SUCH-CODE", ((EditText) activity.findViewById(R.id.et_code)).getText().toString());
        assertFalse(AccountPao.isPaid());
    }

    @Test
    public void mobileDataIsEnoughToAsk() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data instead of wifi still lets the request reach the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        exchange("NO-SUCH-CODE");
        assertTrue(await(() -> "兑换码无效或已使用".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void emptyCodeAndNoWifiAreRefusedBeforeAsking() throws Exception {
        exchange("");
        // Asserted without await: the empty code is refused on the click itself.
        assertEquals("请输入兑换码。", ShadowToast.getTextOfLatestToast());
        // Resets the Once done mark tagged with the activity's class name between the two clicks.
        jonathanfinerty.once.Once.clearDone(MembersExchangeCodeActivity.class.toString());
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all; the refusal toast is again there at once, with no reply
        // awaited.
        shadowOf(cm).setActiveNetworkInfo(null);
        exchange("VIP-ONCE");
        assertEquals("网络异常，请检查网络。", ShadowToast.getTextOfLatestToast());
    }
}
