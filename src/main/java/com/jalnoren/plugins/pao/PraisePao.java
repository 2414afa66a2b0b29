/*
 * The rating request takes an app key and does nothing with it.
 */
package com.jalnoren.plugins.pao;

/**
 * 好评插件（Praise）的访问入口；插件不在应用内，不打开评分界面。
 */
public class PraisePao {

    public static void giveMePraise(String appKey) {
    }
}
