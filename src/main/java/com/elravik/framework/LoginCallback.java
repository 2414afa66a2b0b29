/*
 * Two result shapes, each carrying a code and a message; the nested Result uses onSuccess and
 * onFailed.
 */
package com.elravik.framework;

// 用户插件的登录回调；Result 为支付插件的登录回调
public interface LoginCallback {
    void onLoginSuccess(int code, String msg);

    void onLoginFailure(int code, String msg);

    interface Result {
        void onSuccess(int code, String msg);

        void onFailed(int code, String msg);
    }
}
