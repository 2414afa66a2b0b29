/*
 * Shows the login dialog on LoginState.context after checking state: it reports code 5 if init has
 * not run and code 2 if already logged in, otherwise it inflates the plugin_login layout and wires
 * both buttons to one LoginDialogClickListener.
 */
package com.elravik.framework;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

// 显示登录对话框 Runnable
public class LoginDialogRunnable implements Runnable {
    final LoginState manager;

    LoginDialogRunnable(LoginState that) {
        manager = that;
    }

    @Override
    public void run() {
        // 检查初始化状态
        if (!LoginState.initialized) {
            UserWrapper.onActionResult(LoginState.instance, 5, "fail");
            return;
        }

        // 检查是否已登录
        if (LoginState.loggedIn) {
            UserWrapper.onActionResult(LoginState.instance, 2, "Already logined!");
            return;
        }

        // 创建登录对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.context);
        builder.setTitle(LoginState.getResourceId("plugin_login_title", "string"));

        // 加载布局
        View dialogView = LayoutInflater.from(LoginState.context).inflate(
                LoginState.getResourceId("plugin_login", "layout"), null);
        // The same view is handed to the listener so it can read the input fields when a button is
        // clicked.
        builder.setView(dialogView);

        // 创建按钮点击监听器
        LoginDialogClickListener clickListener = new LoginDialogClickListener(this, dialogView);

        // 设置确定按钮
        builder.setPositiveButton(LoginState.getResourceId("plugin_login", "string"), clickListener);
        // 设置取消按钮
        builder.setNegativeButton(LoginState.getResourceId("plugin_cancel", "string"), clickListener).create();

        // Not cancelable, so back or outside taps cannot close it; closing goes through a button,
        // each of which reports a result or starts a login.
        builder.setCancelable(false);
        builder.show();
    }
}
