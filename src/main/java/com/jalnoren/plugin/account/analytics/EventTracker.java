/*
 * Sends one analytics event in the exchange-code category, with the given action as its value.
 */
package com.jalnoren.plugin.account.analytics;

import com.jalnoren.umeng.UmengAnalytics;

/**
 * 兑换码界面的统计：exposure 展示，click 点击兑换
 */
public class EventTracker {

    public static void track(String action) {
        UmengAnalytics.get().sendEvent("account_exchange_code", action);
    }
}
