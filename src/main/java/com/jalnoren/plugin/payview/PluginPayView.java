/*
 * Runs the VIP purchase flow. showVip asks VipPayHelper to show the VIP choice, and the click
 * handler either sends the user to parent-center login under REQUEST_PAY or builds an order string
 * for AliPayHelper. When login returns through onActivityResult with REQUEST_PAY and RESULT_OK,
 * showVip runs again. The helper is built with this plugin as its PayCallback, and each callback
 * method only shows a short toast.
 */
package com.jalnoren.plugin.payview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.payview.bean.VipServiceInfoBean;
import com.jalnoren.plugin.payview.callback.PayCallback;
import com.jalnoren.plugin.payview.pay.AliPayHelper;
import com.jalnoren.plugin.payview.vip.VipPayHelper;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.utils.ToastUtil;

/**
 * 付费插件：购买VIP（未登录先登录家长中心，登录后选择VIP服务，用支付宝支付），接收支付结果
 */
public class PluginPayView extends BasePlugin implements PayCallback {

    /** 付费去广告（家长验证、登录后回到这里） */
    public static final int REQUEST_PAY = 8410;

    private final AliPayHelper aliPayHelper = new AliPayHelper(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, is ignored, so an abandoned
        // login ends the flow.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            showVip();
        }
    }

    /** 购买VIP */
    public void showVip() {
        VipPayHelper.checkLoginAndShowVip(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time. Without it no order is built, and the user
                // returns here through REQUEST_PAY after logging in.
                if (!ParentCenterPao.isLogin()) {
                    ParentCenterPao.requireLogin(REQUEST_PAY);
                    return;
                }
                VipServiceInfoBean vipInfo = VipPayHelper.vipInfo;
                // With no loaded VIP info the order string is empty. Otherwise, for example, id 3
                // and price 18 give service_id=3&total_amount=18.
                String orderInfo = vipInfo == null ? "" : "service_id=" + vipInfo.getId() + "&total_amount=" + vipInfo.getPrice();
                aliPayHelper.pay(App.get().curActivity, orderInfo);
            }
        });
    }

    @Override
    public void onPaySuccess() {
        ToastUtil.showToastShort("支付成功");
    }

    @Override
    public void onPayFailed(String state) {
        ToastUtil.showToastShort("支付未完成（" + state + "）");
    }

    @Override
    public void onPayError(String message) {
        ToastUtil.showToastShort(message);
    }

    @Override
    public void onOrderFailed(String message) {
        ToastUtil.showToastShort(message);
    }
}
