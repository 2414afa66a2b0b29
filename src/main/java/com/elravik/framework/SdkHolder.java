package com.elravik.framework;

// 支付插件的登录请求
class SdkHolder {
    final LoginCallback.Result callback;

    SdkHolder(LoginCallback.Result loginCallback) {
        callback = loginCallback;
    }
}
