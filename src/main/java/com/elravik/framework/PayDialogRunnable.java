/*
 * Shows a non-cancellable confirmation dialog whose message is the product map's toString, such as
 * {price=6}, with sure and cancel buttons. Both buttons share a PayDialogListener built from this
 * runnable, which gives it the stored product map and pay type.
 */
package com.elravik.framework;

import android.app.AlertDialog;

import java.util.Map;

// 支付确认对话框
class PayDialogRunnable implements Runnable {
    final Map<String, String> productInfo;
    final int payType;

    PayDialogRunnable(Map<String, String> info, int type) {
        productInfo = info;
        payType = type;
    }

    @Override
    public void run() {
        PayDialogListener listener = new PayDialogListener(this);
        new AlertDialog.Builder(AgentManager.context)
                .setMessage(String.valueOf(productInfo))
                .setPositiveButton(AgentManager.getResourceId("plugin_sure", "string"), listener)
                .setNegativeButton(AgentManager.getResourceId("plugin_cancel", "string"), listener)
                .setCancelable(false)
                .show();
    }
}
