/*
 * Sends the user to a recommended app. When BusinessMarketUtil.checkDownloadMarket() holds,
 * BusinessMarketUtil handles it. Otherwise a null or empty bean.url opens a market page for
 * bean.appKey, and any other url goes to DownloadAndInstallApkManager for download.
 */
package com.jalnoren.utils;

import android.text.TextUtils;

import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.managers.DownloadAndInstallApkManager;

/**
 * 推荐应用：有渠道应用市场时到市场（或安装引导页），否则有下载地址时下载并安装，再否则到应用市场
 */
public class MarketUtil {

    public static void openRecommendApp(OpenAppBean bean) {
        if (BusinessMarketUtil.checkDownloadMarket()) {
            BusinessMarketUtil.openMarketOrTip(bean);
        } else if (TextUtils.isEmpty(bean.url)) {
            openOtherMarket(bean.appKey);
        } else {
            DownloadAndInstallApkManager.get().downloadApk(bean);
        }
    }

    /** 任一应用市场中该应用的详情页 */
    public static void openOtherMarket(String appKey) {
        BusinessMarketUtil.openDownloadMarket(appKey);
    }
}
