/*
 * Click listener that closes the dialog stored in the shared DialogHolder.dialog field.
 */
package com.elravik.framework;

import android.view.View;

// 关闭对话框点击监听器
public class DismissDialogClickListener implements View.OnClickListener {
    final DialogOwner owner;

    DismissDialogClickListener(DialogOwner that) {
        owner = that;
    }

    @Override
    public void onClick(View v) {
        if (DialogHolder.dialog != null) {
            DialogHolder.dialog.dismiss();
            // Clearing the shared field makes later clicks, and DismissDialogRunnable, skip the
            // dismiss.
            DialogHolder.dialog = null;
        }
    }
}
