/*
 * Carries the caller's LoginCallback to the login response listener.
 */
package com.elravik.framework;

// 用户插件的登录请求
class LoginRequest {
    final LoginCallback loginCallback;

    LoginRequest(LoginCallback callback) {
        loginCallback = callback;
    }
}
