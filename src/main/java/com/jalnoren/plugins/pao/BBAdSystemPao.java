package com.jalnoren.plugins.pao;

import com.jalnoren.bean.JsonInfoBean;

import java.util.List;

/**
 * 自有广告插件（babybusad）的访问入口；该插件尚未接入应用：没有广告数据，列表不做处理。
 */
public class BBAdSystemPao {

    /** 广告位当前要展示的广告（ADMediaBean 的 JSON），没有时为 "" */
    public static String getADData(String position) {
        return "";
    }

    public static void handleLocalData(String position) {
    }

    public static void onHandleData(List<JsonInfoBean> list, String position) {
    }
}
