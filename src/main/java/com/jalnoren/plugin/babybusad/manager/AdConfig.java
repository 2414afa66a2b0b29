/*
 * Lazily created singleton that holds the self-ad age, read once from UserUtil at creation, and
 * the region fields. getValue and saveValue check App.writeSDCard on every call, using AdStorage
 * when it is set and SpUtil otherwise, so changing the flag switches the store.
 */
package com.jalnoren.plugin.babybusad.manager;

import com.jalnoren.app.App;
import com.jalnoren.plugin.babybusad.cache.AdStorage;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UserUtil;

/**
 * 自有广告的设置：年龄段、用户所在地区（没有设置时为空），各广告位数据包中的 JSON 文件名，
 * 以及黑名单与展示次数的存取（可写 SD 卡时存在 AdStorage，否则存在 SharedPreferences）
 */
public class AdConfig {

    private static AdConfig instance;

    public String age = UserUtil.getAge4SelfAd();
    public String city;
    public String province;

    public static synchronized AdConfig get() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /** 广告位数据包（adlist_<广告位>.zip）中的 JSON 文件名，不含扩展名 */
    public String getJsonFileName(String adPosition) {
        // For example, position "17" gives adlist_17.
        return "adlist_" + adPosition;
    }

    public String getValue(String key) {
        return App.writeSDCard ? AdStorage.get().getValue(key) : SpUtil.getString(key, "");
    }

    public void saveValue(String key, String value) {
        if (App.writeSDCard) {
            AdStorage.get().saveValue(key, value);
        } else {
            SpUtil.putString(key, value);
        }
    }
}
