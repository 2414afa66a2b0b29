/*
 * Banner ad event callbacks keyed by a position string; the two DG methods carry no position.
 */
package com.jalnoren.interfaces;

/**
 * Banner 广告事件回调（由广告管理器实现，交给各平台的 Banner 视图）
 */
public interface IBannerCallback {

    void onRequest(String pos);

    void onCreate(String pos);

    void onExposure(String pos);

    void onExposureDG();

    void onClick(String pos);

    void onLeaveApp(String pos);

    void onDismiss(String pos);

    void onError(String pos, String errMsg);

    void onErrorDG(String errMsg);
}
