/*
 * Reports each stage of showing a splash ad, from the request through a click or error to
 * dismissal, by name.
 */
package com.jalnoren.interfaces;

/**
 * 开屏广告展示回调
 */
public interface IShowOpenScreenCallback {

    void onRequest(String name);

    void onCreate(String name);

    void onPass(String name);

    void onClick(String name);

    void onError(String name, String msg);

    void onDismissed(String name);

    void onLeaveApp(String name);
}
