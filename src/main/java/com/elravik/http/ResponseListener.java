package com.elravik.http;

import com.elravik.a.a;

// 请求结果监听，请求由 com.elravik.a.h 发出
public interface ResponseListener extends a {
    void onFailure();

    void onSuccess(String response);

    @Override
    default void do__2(String data) {
        onSuccess(data);
    }

    @Override
    default void do_() {
        onFailure();
    }
}
