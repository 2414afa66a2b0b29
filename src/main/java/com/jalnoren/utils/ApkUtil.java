package com.jalnoren.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnoren.app.App;

/**
 * 应用类型（渠道、构建）与安装包相关
 */
public class ApkUtil {

    /** 国际版：manifest meta-data IS_INTERNATIONAL_APP */
    public static boolean isInternationalApp() {
        return App.get().METADATA.getBoolean("IS_INTERNATIONAL_APP", false);
    }

    /** Google Play 渠道包 */
    public static boolean isGoogleChannelApp() {
        return "Google".equals(App.get().channel);
    }

    /** LY 构建：manifest meta-data IS_LY */
    public static boolean isLY() {
        return App.get().METADATA.getBoolean("IS_LY", false);
    }

    /** 国内渠道的国际版：manifest meta-data IS_DOMESTIC_CHANNEL_INTERNATIONAL_APP */
    public static boolean isDomesticChannelInternationalApp() {
        return App.get().METADATA.getBoolean("IS_DOMESTIC_CHANNEL_INTERNATIONAL_APP", false);
    }

    /** 联运包：manifest meta-data IS_COMBINED_TRANSPORT */
    public static boolean isCombinedTransport() {
        return App.get().METADATA.getBoolean("IS_COMBINED_TRANSPORT", false);
    }

    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            App.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 应用名称 */
    public static String getAppName() {
        return App.get().getApplicationInfo().loadLabel(App.get().getPackageManager()).toString();
    }
}
