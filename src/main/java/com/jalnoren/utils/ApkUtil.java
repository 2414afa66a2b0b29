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

    /** 超级应用：manifest meta-data IS_SUPER_APP */
    public static boolean isSuperApp() {
        return App.get().METADATA.getBoolean("IS_SUPER_APP", false);
    }

    /** OPPO 渠道的包名（.nearme.gamecenter 结尾）换成应用本来的包名 */
    public static String dealPackageName(String packageName) {
        return packageName == null ? "" : packageName.replace(".nearme.gamecenter", "");
    }

    /** 安装包完整（系统能读出其包信息） */
    public static boolean apkIsComplete(String apkPath) {
        return App.get().getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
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
