/*
 * Runnable form of the same dismiss logic, sharing the static DialogHolder.dialog field with
 * DismissDialogClickListener.
 */
package com.elravik.framework;

// 关闭对话框 Runnable
public class DismissDialogRunnable implements Runnable {
    final DialogHolder owner;

    DismissDialogRunnable(DialogHolder that) {
        owner = that;
    }

    @Override
    public void run() {
        if (DialogHolder.dialog != null) {
            DialogHolder.dialog.dismiss();
            DialogHolder.dialog = null;
        }
    }
}
