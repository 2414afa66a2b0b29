/*
 * Builds and shows the exit confirmation dialog from string resources looked up by name in
 * LoginState.context, with one ExitDialogClickListener serving both buttons.
 */
package com.elravik.framework;

import android.app.AlertDialog;

// 显示退出对话框
public class ExitDialogRunnable implements Runnable {
    final LoginState manager;

    ExitDialogRunnable(LoginState that) {
        manager = that;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.context);
        // Title and message both resolve the plugin_exit string, and getIdentifier returns 0 if
        // that name is not defined in the package.
        builder.setTitle(LoginState.context.getResources().getIdentifier(
                "plugin_exit", "string", LoginState.context.getPackageName()));
        builder.setMessage(LoginState.context.getResources().getIdentifier(
                "plugin_exit", "string", LoginState.context.getPackageName()));

        // A single listener handles both buttons and tells them apart by the which argument it
        // receives.
        ExitDialogClickListener clickListener = new ExitDialogClickListener(this);

        builder.setPositiveButton(
                LoginState.context.getResources().getIdentifier(
                        "plugin_sure", "string", LoginState.context.getPackageName()),
                clickListener);
        builder.setNegativeButton(
                LoginState.context.getResources().getIdentifier(
                        "plugin_cancel", "string", LoginState.context.getPackageName()),
                clickListener).create();

        builder.show();
    }
}
