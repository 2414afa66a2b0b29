/*
 * The default methods route onResponse to onSuccess and onError to onFailure, so implementers
 * write only the latter two.
 */
package com.elravik.http;

import com.elravik.a.RequestCallback;

// 请求结果监听，请求由 com.elravik.a.RequestQueue 发出
public interface ResponseListener extends RequestCallback {
    void onFailure();

    void onSuccess(String response);

    @Override
    default void onResponse(String data) {
        onSuccess(data);
    }

    @Override
    default void onError() {
        onFailure();
    }
}
