/*
 * Guards every AdManager and AdSwitches call with a lookup of the AdManager plugin by name. Each
 * state switch asks AdSwitches.isOpen with the switch name and "1" and is false without the
 * plugin; the welcome only-one switch passes "0" instead. Open-screen readiness and display go to
 * the AdManager singleton, and default self ads are read through SpUtil.
 */
package com.jalnoren.plugins.pao;

import android.view.ViewGroup;

import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.core.AdManager;
import com.jalnoren.plugin.admanager.event.AdSwitches;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;

/**
 * 广告管理插件（AdManager）的访问入口：开关与开屏广告由 AdManager 回答；插件不在应用内时开关都关、
 * 没有开屏广告（展示时回调 onError）
 */
public class AdManagerPao {

    private static boolean hasPlugin() {
        return PluginUtil.INSTANCE.getPlugin("AdManager") != null;
    }

    private static boolean isOpen(String name) {
        // Every switch getter below except isMediaWelcomReOnlyOne goes through here.
        return hasPlugin() && AdSwitches.isOpen(name, "1");
    }

    /** 第三方开屏广告已加载好，可以展示 */
    public static boolean isOpenScreenReady() {
        // False without the plugin, which makes SplashView fall back to its own splash and
        // countdown.
        return hasPlugin() && AdManager.getInstance().canShowStartUp();
    }

    public static void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback) {
        if (hasPlugin()) {
            AdManager.getInstance().showOpenScreen(container, callback);
        } else {
            // Without the plugin the callback gets an error rather than no call at all.
            callback.onError("AdManager", "no plugin");
        }
    }

    /** 请求广告平台列表 */
    public static void requestAdList(String type) {
        if (hasPlugin()) {
            AdManager.getInstance().requestAdList(type);
        }
    }

    /** 广告位的默认自有广告（JSON 列表），开关接口给出的 default_<广告位> */
    public static String getDefaultSelfAdData(String type) {
        // The key is default_ plus the type, so type 2 reads default_2. Without the plugin the
        // result is "[]", and "[]" is also the fallback passed to SpUtil.
        return hasPlugin() ? SpUtil.getString("default_" + type, "[]") : "[]";
    }

    public static boolean isAdStartUpOpen() {
        return isOpen("ad_startup_state");
    }

    public static boolean isAdBannerOpen() {
        return isOpen("ad_banner_state");
    }

    public static boolean isAdInfixOpen() {
        return isOpen("ad_infix_state");
    }

    public static boolean isAdMvPasterOpen() {
        return isOpen("ad_mvpaster_state");
    }

    /** 激励视频 */
    public static boolean isInspireOpen() {
        return isOpen("inspire_state");
    }

    public static boolean isMediaStartUpOpen() {
        return isOpen("media_startup_state");
    }

    public static boolean isMediaInfixOpen() {
        return isOpen("media_infix_state");
    }

    public static boolean isMediaMvReOpen() {
        return isOpen("media_mvre_state");
    }

    public static boolean isMediaShutDownOpen() {
        return isOpen("media_shutdown_state");
    }

    public static boolean isMediaWelcomReOpen() {
        return isOpen("media_welcomre_state");
    }

    /** 欢迎页只推荐一个应用 */
    public static boolean isMediaWelcomReOnlyOne() {
        return hasPlugin() && AdSwitches.isOpen("media_welcomre_onlyone", "0");
    }
}
