/*
 * Copies an ad bean's link, key, name, ad id and ad type into an OpenAppBean tagged with the
 * shutdown place. recordOperation sends an UmengAnalytics event named by the status id, carrying
 * the app key.
 */
package com.jalnoren.plugin.shutdown.helper;

import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.umeng.UmengAnalytics;

/**
 * 退屏广告打开应用所需的信息与操作打点
 */
public class OpenAppHelper {

    /** 退屏广告位 */
    private static final String SHUTDOWN_PLACE = "2";

    public static OpenAppBean createOpenAppBean(ADMediaBean bean) {
        OpenAppBean openAppBean = new OpenAppBean(bean.getAppLink(), bean.getAppKey(), bean.getAppName());
        openAppBean.adId = bean.getAdID();
        openAppBean.adType = bean.getAdType();
        openAppBean.type = SHUTDOWN_PLACE;
        return openAppBean;
    }

    /** 记录一次操作（状态 id）及其应用 */
    public static void recordOperation(String statusId, OpenAppBean openAppBean) {
        UmengAnalytics.get().sendEvent(statusId, openAppBean.appKey);
    }
}
