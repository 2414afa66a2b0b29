/*
 * Handles the login dialog's buttons: the positive button reads the username and password from the
 * inflated view and starts a login whose result goes to LoginDialogCallback, while the negative
 * button reports a cancel.
 */
package com.elravik.framework;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

// 登录对话框按钮点击监听器
public class LoginDialogClickListener implements DialogInterface.OnClickListener {
    final LoginDialogRunnable loginDialog;
    final View dialogView;

    LoginDialogClickListener(LoginDialogRunnable that, View view) {
        loginDialog = that;
        dialogView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // 确定按钮
            case DialogInterface.BUTTON_POSITIVE:
                // Fields are looked up by resource name in the view that LoginDialogRunnable
                // inflated, so that layout must define txt_username and txt_password.
                EditText usernameField = (EditText) dialogView.findViewById(LoginState.getResourceId("txt_username", "id"));
                EditText passwordField = (EditText) dialogView.findViewById(LoginState.getResourceId("txt_password", "id"));

                // 检查输入
                if (usernameField.getText().toString().isEmpty()
                        || passwordField.getText().toString().isEmpty()) {
                    // Only empty text is rejected, so whitespace passes; code 5 is the same one
                    // LoginDialogCallback sends on a failed login.
                    UserWrapper.onActionResult(LoginState.instance, 5, "username or password is empty");
                    return;
                }

                // 执行登录
                loginDialog.manager.login(
                        usernameField.getText().toString(),
                        passwordField.getText().toString(),
                        new LoginDialogCallback(this));
                break;

            // 取消按钮
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancelling also clears loggedIn, although the dialog only opens while the user
                // is not logged in.
                LoginState.loggedIn = false;
                UserWrapper.onActionResult(LoginState.instance, 6, "the login has been canceled");
                break;
        }
    }
}
