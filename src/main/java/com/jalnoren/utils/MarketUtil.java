package com.jalnoren.utils;

import android.text.TextUtils;

import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.managers.DownloadAndInstallApkManager;

/**
 * 推荐应用：有下载地址时下载并安装，否则到应用市场
 */
public class MarketUtil {

    public static void openRecommendApp(OpenAppBean bean) {
        if (TextUtils.isEmpty(bean.url)) {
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
