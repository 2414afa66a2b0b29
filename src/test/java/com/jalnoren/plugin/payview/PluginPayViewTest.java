/*
 * Drives the VIP purchase through the PayView plugin against the stub billing server. The first
 * test offers one VIP service: while logged out, checkLoginAndShowVip calls its listener with
 * null. The plugin's own showVip asks the user to sign in, signing in opens a PayDialog with the
 * service's name and price, and paying closes it with a not-paid toast. The second test calls
 * AliPayHelper directly: an empty order gives a server-error toast, and PayTask.setPaid(true)
 * makes the next pay succeed until a finally block resets it.
 */
package com.jalnoren.plugin.payview;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugin.parentcenter.dialog.LoginDialog;
import com.jalnoren.plugin.payview.pay.AliPayHelper;
import com.jalnoren.plugin.payview.vip.VipPayHelper;
import com.jalnoren.plugin.payview.widget.PayDialog;
import com.jalnoren.plugins.pao.PayPao;
import com.jalnoren.stubserver.BillingService;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.PayUtil;
import com.ralbetec.jalnoren.Main;
import com.ralbetec.jalnoren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginPayViewTest {

    @Test
    public void vipLoggedOutThenLoggedInEndsInAnUnpaidPay() throws Exception {
        StubServer.start();
        BillingService.vipServices.add(Map.of("id", "7", "name", "年度会员", "price", "98"));
        // Drops the cached VIP info so the service added above is fetched.
        VipPayHelper.vipInfo = null;
        Robolectric.buildActivity(Main.class).setup();
        PluginPayView plugin = (PluginPayView) PluginManager.get().getPlugin("PayView");
        assertTrue(PayPao.hasPayPlugin() && PayUtil.INSTANCE.isPayOpen());

        // Logged out: the caller's listener at once, with no view.
        final View[] clicked = {new View(Robolectric.buildActivity(Activity.class).get())};
        VipPayHelper.checkLoginAndShowVip(v -> clicked[0] = v);
        assertNull(clicked[0]);

        // The plugin's listener asks to sign in; signing in brings the VIP choice.
        plugin.showVip();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(com.jalnoren.plugin.parentcenter.R.id.et_phone)).setText("13800000010");
        login.findViewById(com.jalnoren.plugin.parentcenter.R.id.tv_login).performClick();
        // The wait's result is ignored, and the next lines assert the dialog type.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        assertEquals("年度会员", ((TextView) pay.findViewById(R.id.pay_tv_vip_name)).getText().toString());
        // The price is shown with a ¥ prefix added to the service's "98".
        assertEquals("¥98", ((TextView) pay.findViewById(R.id.pay_tv_vip_price)).getText().toString());

        // Pay: the Alipay stand-in answers not paid.
        pay.findViewById(R.id.pay_tv_pay).performClick();
        // The pay dialog closes on click, before the payment result arrives.
        assertFalse(pay.isShowing());
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("支付"));
        // The toast carries the payment result code in parentheses.
        assertEquals("支付未完成（6001）", ShadowToast.getTextOfLatestToast());
        // Clears the static service list for other tests. This is skipped if an assertion above
        // fails.
        BillingService.vipServices.clear();
    }

    @Test
    public void payEndsPaidOnlyWhenTheTestSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(Main.class).setup().get();
        AliPayHelper helper = new AliPayHelper((PluginPayView) PluginManager.get().getPlugin("PayView"));
        helper.pay(activity, "");
        // An empty order string ends at once in a server-error toast.
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());

        // setPaid is a static switch on PayTask, so the finally block resets it even when an
        // assertion fails.
        PayTask.setPaid(true);
        try {
            helper.pay(activity, "service_id=7&total_amount=98");
            await(() -> ShadowToast.getTextOfLatestToast().startsWith("支付"));
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            PayTask.setPaid(false);
        }
    }
}
