/*
 * Shows a one-button alert whose title and message are string resources named by titleKey and
 * messageKey, looked up through LoginState.getResourceId.
 */
package com.elravik.framework;

import android.app.AlertDialog;

// 显示消息对话框
public final class MessageDialogRunnable implements Runnable {
    final String titleKey;
    final String messageKey;

    MessageDialogRunnable(String titleKey, String messageKey) {
        this.titleKey = titleKey;
        this.messageKey = messageKey;
    }

    @Override
    public final void run() {
        // The button label is a literal, not a resource.
        new AlertDialog.Builder(LoginState.context)
                .setTitle(LoginState.getResourceId(this.titleKey, "string"))
                .setMessage(LoginState.getResourceId(this.messageKey, "string"))
                .setPositiveButton("Ok", new MessageDialogClickListener(this))
                .create()
                .show();
    }
}
