/*
 * Resolves the JalnorenAd plugin by name into a local once per call. It then forwards ad-data
 * queries, cached-data handling, incoming position data, show counts and local box records. Both
 * data getters return an empty string without the plugin, and the other methods then do nothing.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.utils.PluginUtil;

import java.util.List;

/**
 * 自有广告插件（JalnorenAd）的访问入口；插件不在应用内时没有广告数据，列表不做处理。
 */
public class BBAdSystemPao {

    private static PluginJalnorenAd plugin() {
        return (PluginJalnorenAd) PluginUtil.INSTANCE.getPlugin("JalnorenAd");
    }

    /** 广告位当前要展示的广告（ADMediaBean 的 JSON，欢迎页为其数组），没有时为 "" */
    public static String getADData(String position) {
        PluginJalnorenAd plugin = plugin();
        // Callers depend on the empty-string fallback; for example, PluginShutdown picks its kind
        // with isEmpty, and StartupAdManager parses this text.
        return plugin == null ? "" : plugin.getADData(position);
    }

    /** 广告位（"0" 为全部）用已缓存的数据 */
    public static void handleLocalData(String position) {
        PluginJalnorenAd plugin = plugin();
        if (plugin != null) {
            plugin.handleLocalData(position);
        }
    }

    /** 交叉推广列表请求到的各广告位数据包 */
    public static void onHandleData(List<JsonInfoBean> list, String position) {
        PluginJalnorenAd plugin = plugin();
        if (plugin != null) {
            plugin.onHandleData(list, position);
        }
    }

    /** 记一次展示（key 为 "selfad_<广告位>_<ident>"），次数用完时进入黑名单 */
    public static void writeShowTime(String key, String updateTime, String showNum) {
        PluginJalnorenAd plugin = plugin();
        if (plugin != null) {
            plugin.writeShowTime(key, updateTime, showNum);
        }
    }

    /** 本地盒子的应用（ADMediaBean 数组的 JSON），没有时为 "" */
    public static String getLocalBoxData() {
        PluginJalnorenAd plugin = plugin();
        // Same empty-string fallback as getADData.
        return plugin == null ? "" : plugin.getLocalBoxData();
    }

    /** 记本地盒子展示了一个应用（adType 为其所在的列表） */
    public static void recordLocalBoxShow(String appKey, String adType) {
        PluginJalnorenAd plugin = plugin();
        if (plugin != null) {
            plugin.recordLocalBoxShow(appKey, adType);
        }
    }
}
