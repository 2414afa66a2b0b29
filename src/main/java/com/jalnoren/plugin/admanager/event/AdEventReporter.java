/*
 * Sends ad analytics events. Show and click events go only to UmengAnalytics, while the general,
 * network, fallback and source events are recorded with both UmengAnalytics and AiolosAnalytics
 * under the same event id. reportAdEvent turns an ad config's advertiser type and format into a
 * platform label and hands it to reportFormatEvent. getNetworkType supplies the label for the
 * network event.
 */
package com.jalnoren.plugin.admanager.event;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.NetUtil;

/**
 * Description:广告行为上报
 */

public class AdEventReporter {

    private static String eventIdGeneral = "46c09d3456634dc7b271e13888773c74";
    private static String eventIdDaily = "32cf5b5adad94b928704063a82542c53";
    private static String eventIdSource = "1968682b7a144dc8a3c93d43451f22a8";
    private static String eventIdFallback = "b5068b780f3e41eb8f2b506fded040d5";

    /**
     * 显示埋点
     */
    public static void reportShowEvent(String position) {
        // Unlike the other reporters, this passes a third argument of true and sends to
        // UmengAnalytics alone.
        UmengAnalytics.get().sendEvent("B2FE2671CAA3F0AD1329214F358234AE", position, true);
    }

    /**
     * 点击埋点
     */
    public static void reportClickEvent(String position) {
        UmengAnalytics.get().sendEvent("CB72F632D2445301029580B0543C4D22", position, true);
    }

    /**
     * 广告埋点
     */
    public static void reportGeneralEvent(String adPlatform) {
        UmengAnalytics.get().sendEvent(eventIdGeneral, adPlatform);
        AiolosAnalytics.get().recordEvent(eventIdGeneral, adPlatform);
    }

    /**
     * 网络类型埋点
     */
    public static void reportNetworkEvent() {
        // getNetworkType is evaluated once for each service rather than once for both.
        UmengAnalytics.get().sendEvent(eventIdDaily, getNetworkType());
        AiolosAnalytics.get().recordEvent(eventIdDaily, getNetworkType());
    }

    public static void reportFallbackEvent(String fallbackEvent) {
        UmengAnalytics.get().sendEvent(eventIdFallback, fallbackEvent);
        AiolosAnalytics.get().recordEvent(eventIdFallback, fallbackEvent);
    }

    /**
     * 广告数据埋点
     */
    public static void reportAdEvent(AdConfigItemBean adInfo, String adSource) {
        // The resolved platform is sent with adSource.
        String adPlatform = resolveAdPlatform(adInfo.getAdvertiserType(), adInfo.getAdFormat());
        reportFormatEvent(adPlatform, adSource);
    }

    public static void reportFormatEvent(String adPlatform, String adSource) {
        UmengAnalytics.get().sendEventWithMap(eventIdSource, adPlatform, adSource);
        AiolosAnalytics.get().recordEvent(eventIdSource, adPlatform, adSource);
    }

    /**
     * A switch on a null String throws NullPointerException, so adType must be non-null. Types
     * "12" and "2" both defer to the format, and "13" maps directly. Any other type yields an
     * empty label, which is still reported.
     */
    private static String resolveAdPlatform(String adType, String adFormat) {
        switch (adType) {
            case "12":
            case "2":
                return resolveBaiduSplashType(adFormat);
            case "13":
                return "GDT_Splash_Native";
            default:
                return "";
        }
    }

    /**
     * Only formats "5" and "1" have labels. For example, type "2" with format "3" resolves to an
     * empty string. adFormat must be non-null for the same switch reason.
     */
    private static String resolveBaiduSplashType(String adFormat) {
        switch (adFormat) {
            case "5":
                return "Baidu_Splash_Native";
            case "1":
                return "Baidu_Splash_Basis";
            default:
                return "";
        }
    }

    /**
     * WiFi is checked first, so a device with both WiFi and mobile traffic reports "WIFI". "NoNet"
     * is returned when neither check holds.
     */
    public static String getNetworkType() {
        if (NetUtil.isWiFiActive()) {
            return "WIFI";
        } else if (NetUtil.isUseTraffic()) {
            return "MobNet";
        } else {
            return "NoNet";
        }
    }

}
