/*
 * Maps server ad fields to yes/no checks by comparing them with fixed codes, and builds the
 * analytics labels. It decides whether an ad slot is inside its time window, and sends image
 * download events through UmengAnalytics. The time checks read start and end as epoch seconds, and
 * blank or unparseable values fall back to open bounds.
 */
package com.jalnoren.utils;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.umeng.UmengAnalytics;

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
        // Putting the constant first makes a null adType give false instead of throwing; every
        // code check in this class works the same way.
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
        // A null age is joined as the text null rather than throwing.
        return mediaAge + "岁";
    }

    /** 自有广告 */
    public static boolean isSelfAd(String adType) {
        return "selfad".equals(adType);
    }

    /** 点击后直接下载应用 */
    public static boolean isDownloadAction(String openType) {
        return "1".equals(openType);
    }

    /** 点击方式的打点文字 */
    public static String getOpenTypeString(String openType) {
        // String.valueOf turns null into the text null, which falls to the default label instead
        // of making the switch throw NullPointerException.
        switch (String.valueOf(openType)) {
            case "0":
                return "不操作";
            case "1":
                return "直接下载";
            case "2":
                return "打开网页";
            default:
                return "未知错误";
        }
    }

    /** 现在在投放时间内（秒；没有开始时间为已开始，没有结束时间为不结束） */
    public static boolean inTime(String startTime, String endTime) {
        // Both ends are inclusive: a slot from 1000 to 2000 is in time when now is 1000 and when
        // now is 2000.
        long now = System.currentTimeMillis() / 1000;
        // An empty or bad end time falls back to Long.MAX_VALUE, so the slot never ends.
        return !notStarted(startTime) && now <= seconds(endTime, Long.MAX_VALUE);
    }

    /** 投放还没有开始 */
    public static boolean notStarted(String startTime) {
        // An empty or bad start time falls back to 0, which any current time passes, so the slot
        // counts as started.
        return System.currentTimeMillis() / 1000 < seconds(startTime, 0);
    }

    private static long seconds(String time, long empty) {
        try {
            // trim lets values with surrounding spaces parse; decimals or letters throw
            // NumberFormatException and get the fallback.
            return TextUtils.isEmpty(time) ? empty : Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return empty;
        }
    }

    /** 默认广告的应用包名：OPPO 渠道（A016）有 OPPO 包名时用它 */
    public static String getAppKeyWithChannel(DefaultDataBean bean) {
        // Only channel A016 with a non-empty OPPO key switches keys; otherwise the plain key is
        // returned, even if it is empty.
        if (TextUtils.equals(App.get().channel, "A016") && !TextUtils.isEmpty(bean.getOppoAppKey())) {
            return bean.getOppoAppKey();
        }
        return bean.getAppKey();
    }

    /** 点击应用时的操作（打点文字）：已安装时打开，其次有渠道市场时到市场，否则直接下载 */
    public static String getClickOperation(String appKey) {
        // An installed app takes priority over market availability.
        if (ApkUtil.isInstalled(appKey)) {
            return "跳转已安装应用";
        }
        // The market check queries the details page for this app's own package, not for appKey.
        return BusinessMarketUtil.checkDownloadMarket() ? "跳转市场" : "直接下载";
    }

    /** 广告图开始下载、下载成功、下载失败的打点（按广告位） */
    public static void sendUmeng4DownloadImageCount(String adPosition) {
        UmengAnalytics.get().sendEvent("AD_IMAGE_DOWNLOAD", adPosition);
    }

    public static void sendUmeng4DownloadImageSuccess(String adPosition) {
        UmengAnalytics.get().sendEvent("AD_IMAGE_DOWNLOAD_SUCCESS", adPosition);
    }

    public static void sendUmeng4DownloadImageFauilt(String adPosition, String message) {
        // The failure is sent as a one-entry map, keyed by ad position with the message as its
        // value.
        UmengAnalytics.get().sendEventWithMap("AD_IMAGE_DOWNLOAD_FAIL", adPosition, message);
    }
}
