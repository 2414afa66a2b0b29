/*
 * Maps ad-platform ids to platform names and lists the banner platform names. Ids "2" and "12" map
 * to Skydex on channel "A023" and to BaiduMobAds on other channels. The names list is built on the
 * first call and then shared. getPlatformName can also return VivoAd and ToutiaoAd, which the list
 * does not hold.
 */
package com.jalnoren.plugin.admanager.banner;

import android.text.TextUtils;

import com.jalnoren.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告平台映射类
 */
public class AdPlatformMapper {

    //存放的是所有banner平台的名称列表
    private static List<String> platformNames;

    /**
     * 获取所有banner平台的名称
     *
     * @return 所有banner平台的名称列表
     */
    public static List<String> getPlatformNames() {
        // The list is built once and the same mutable instance is returned to every caller, so
        // changes made by any caller persist.
        if (platformNames == null) {
            platformNames = new ArrayList<>();
            platformNames.add("BaiduMobAds");
            platformNames.add("Skydex");
            platformNames.add("Gdt");
            platformNames.add("OppoNativeBanner");
            platformNames.add("CustomBanner");
        }
        return platformNames;
    }

    /**
     * 根据广告平台id返回平台名称，未知id返回空字符串
     *
     * @param advertiserType 广告平台id
     * @return 广告平台名称
     */
    public static String getPlatformName(String advertiserType) {
        String platformName = "";
        // A null advertiserType throws NullPointerException in the string switch. An unknown id returns
        // "".
        switch (advertiserType) {
            case "2": // 百度
            case "12":
                // For example, id "12" on channel "A023" gives "Skydex", and on any other channel
                // gives "BaiduMobAds".
                if (TextUtils.equals("A023", App.get().channel)) {
                    platformName = "Skydex";
                } else {
                    platformName = "BaiduMobAds";
                }
                break;
            case "13": // 广点通
                platformName = "Gdt";
                break;
            case "11":
                platformName = "OppoNativeBanner";
                break;
            case "99":
                platformName = "CustomBanner";
                break;
            case "14":
                platformName = "VivoAd";
                break;
            case "15":
                platformName = "ToutiaoAd";
                break;
        }
        return platformName;
    }
}
