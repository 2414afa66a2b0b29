/*
 * Offers two Google ad entry points that accept local or fetched cross-promotion data and discard
 * it, so neither call has any side effect.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.GoogleDataBean;

/**
 * Google 广告插件（GoogleAd）的访问入口；插件不在应用内，交叉推广数据不做处理。
 */
public class GoogleAdPao {

    public static void handleLocalData(String savePosition) {
    }

    public static void onHandleGoogleData(GoogleDataBean bean, String savePosition) {
    }
}
