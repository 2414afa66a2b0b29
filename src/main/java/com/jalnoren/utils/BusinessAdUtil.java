package com.jalnoren.utils;

/**
 * 广告业务判断：广告类型、自媒体类型与网络条件
 */
public class BusinessAdUtil {

    /** 第三方广告只在 WiFi 或移动数据下请求与展示 */
    public static boolean isRightNet4ThirdAd() {
        return NetUtil.isWiFiActive() || NetUtil.isUseTraffic();
    }

    /** 商业广告 */
    public static boolean isAd(String adType) {
        return "ad".equals(adType);
    }

    /** 默认图 */
    public static boolean isDefaultAd(String adType) {
        return "default".equals(adType);
    }

    /** 独立开屏自媒体 */
    public static boolean isIndependentSelfAd(String mediaType) {
        return "1".equals(mediaType);
    }

    /** 通龄自媒体 */
    public static boolean isAllAgeSelfAd(String mediaType) {
        return "2".equals(mediaType);
    }

    /** 单年龄段自媒体 */
    public static boolean isOneAgeSelfAd(String mediaType) {
        return "3".equals(mediaType);
    }

    /** 年龄段的打点文字，如 "3岁" */
    public static String getStrFromMediaAge(String mediaAge) {
        return mediaAge + "岁";
    }
}
