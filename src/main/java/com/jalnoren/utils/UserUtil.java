/*
 * Returns the APP_AGE meta-data integer as a string. Bundle.getInt gives 0 when the key is absent.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 用户信息
 */
public class UserUtil {

    /** 自媒体广告按哪个年龄段选：应用的年龄段（meta-data APP_AGE） */
    public static String getAge4SelfAd() {
        return "" + App.get().METADATA.getInt("APP_AGE");
    }
}
