/*
 * Turns a login result into shared state and a UserWrapper report: success sets loggedIn and sends
 * code 2, failure clears it and sends code 5.
 */
package com.elravik.framework;

// 登录对话框发起登录后的回调
public class LoginDialogCallback implements LoginCallback {
    final LoginDialogClickListener loginDialogListener;

    LoginDialogCallback(LoginDialogClickListener that) {
        loginDialogListener = that;
    }

    // 登录成功
    @Override
    public void onLoginSuccess(int errorCode, String message) {
        // The incoming errorCode is ignored; only message is passed on.
        LoginState.loggedIn = true;
        UserWrapper.onActionResult(LoginState.instance, 2, message);
    }

    // 登录失败
    @Override
    public void onLoginFailure(int errorCode, String message) {
        LoginState.loggedIn = false;
        UserWrapper.onActionResult(LoginState.instance, 5, message);
    }
}
