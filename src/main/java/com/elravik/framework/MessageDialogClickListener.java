/*
 * Empty handler for the message dialog's Ok button; AlertDialog closes the dialog itself after the
 * click.
 */
package com.elravik.framework;

import android.content.DialogInterface;

// 消息对话框按钮点击监听器
public class MessageDialogClickListener implements DialogInterface.OnClickListener {
    final MessageDialogRunnable messageDialog;

    MessageDialogClickListener(MessageDialogRunnable that) {
        messageDialog = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 消息对话框无操作
    }
}
