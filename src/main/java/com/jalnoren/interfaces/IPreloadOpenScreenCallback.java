/*
 * Reports a splash preload request or its error, by strategy string.
 */
package com.jalnoren.interfaces;

/**
 * 开屏广告预加载回调
 */
public interface IPreloadOpenScreenCallback {

    void onRequest(String openScreenStrategy);

    void onError(String openScreenStrategy, String exception);
}
