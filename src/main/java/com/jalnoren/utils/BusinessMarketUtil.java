package com.jalnoren.utils;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.app.App;

/**
 * 应用市场相关
 */
public class BusinessMarketUtil {

    /** 跳转渠道：设备上有应用市场可打开本应用的详情页 */
    public static boolean checkDownloadMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.get().packName));
        return !App.get().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
