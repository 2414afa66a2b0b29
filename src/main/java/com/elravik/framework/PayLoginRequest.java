/*
 * Carries the payment plugin's LoginCallback.Result to its login response listener.
 */
package com.elravik.framework;

// 支付插件的登录请求
class PayLoginRequest {
    final LoginCallback.Result callback;

    PayLoginRequest(LoginCallback.Result loginCallback) {
        callback = loginCallback;
    }
}
