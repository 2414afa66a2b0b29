/*
 * Handles the exit confirmation dialog's buttons and reports code 12 with "exit" through
 * UserWrapper when the positive button is pressed.
 */
package com.elravik.framework;

import android.content.DialogInterface;

// 退出对话框按钮点击监听器
public class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final ExitDialogRunnable exitDialog;

    ExitDialogClickListener(ExitDialogRunnable that) {
        exitDialog = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, including the negative one, falls through with nothing reported.
        switch (which) {
            // 确定退出
            case DialogInterface.BUTTON_POSITIVE:
                UserWrapper.onActionResult(LoginState.instance, 12, "exit");
                break;
        }
    }
}
