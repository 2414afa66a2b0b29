/*
 * Logs out through LoginState only when it reports a logged-in user; otherwise it sends code 8,
 * the same code as a failed logout.
 */
package com.elravik.framework;

// 登出注销 Runnable
public class LogoutRunnable implements Runnable {
    final LoginState manager;

    LogoutRunnable(LoginState that) {
        manager = that;
    }

    @Override
    public void run() {
        // 检查是否已登录
        if (!manager.isLoggedIn()) {
            UserWrapper.onActionResult(LoginState.instance, 8, "not need logout");
            LoginState.logMessage("User not logined!");
            return;
        }

        // 执行登出
        manager.logout();
    }
}
