/*
 * Reports that an interstitial was shown or clicked, by name.
 */
package com.jalnoren.interfaces;

/**
 * 插屏广告回调
 */
public interface IInterstitialCallback {

    void sendShowCb(String name);

    void sendClickCb(String name, String msg);
}
