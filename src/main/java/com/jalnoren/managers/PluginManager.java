/*
 * Registers the app's plugins under fixed names in a LinkedHashMap. It fans every lifecycle,
 * activity-result, permission-result and key-chain event out to them in registration order. init
 * must run first: before it the map is empty and every dispatch does nothing. getPlugin and
 * checkPluginIsExist look plugins up by name.
 */
package com.jalnoren.managers;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.account.PluginAccount;
import com.jalnoren.plugin.parentcenter.PluginParentCenter;
import com.jalnoren.plugin.payview.PluginPayView;
import com.jalnoren.plugin.timer.PluginTimer;
import com.jalnoren.plugin.admanager.PluginAdManager;
import com.jalnoren.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.plugin.baidumobads.PluginBaiduMobAds;
import com.jalnoren.plugin.custombanner.PluginCustomBanner;
import com.jalnoren.plugin.gdt.PluginGdt;
import com.jalnoren.plugin.shutdown.PluginShutdown;
import com.jalnoren.plugin.startupview.PluginStartupView;
import com.jalnoren.plugin.toutiaoad.PluginToutiaoAd;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.box.PluginBox;
import com.jalnoren.plugin.babybusupdate.PluginJalnorenUpdate;
import com.jalnoren.plugin.download.PluginDownload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件管理器
 * <p/>
 * 1、保存应用内的插件（按插件名）。
 * 2、把 Activity 的生命周期、结果、权限结果分发给所有插件。
 */
public class PluginManager {

    private static PluginManager instance;

    /**
     * Insertion order is kept, so plugins receive events in the order init registers them.
     */
    private final Map<String, BasePlugin> plugins = new LinkedHashMap<>();

    public static synchronized PluginManager get() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * 创建应用内的插件，并初始化
     */
    public void init() {
        // Clearing first means a second init replaces every plugin with a new instance instead of
        // keeping the old ones.
        plugins.clear();
        register("Account", new PluginAccount());
        register("ParentCenter", new PluginParentCenter());
        register("PayView", new PluginPayView());
        register("Timer", new PluginTimer());
        register("Gdt", new PluginGdt());
        register("BaiduMobAds", new PluginBaiduMobAds());
        register("ToutiaoAd", new PluginToutiaoAd());
        register("CustomBanner", new PluginCustomBanner());
        register("StartupView", new PluginStartupView());
        register("JalnorenAd", new PluginJalnorenAd());
        register("AdManager", new PluginAdManager());
        register("MagicView", new PluginMagicView());
        register("Box", new PluginBox());
        register("JalnorenUpdate", new PluginJalnorenUpdate());
        register("Download", new PluginDownload());
        register("Shutdown", new PluginShutdown());
        // All plugins are registered before any init runs, so a plugin's init can already find the
        // others by name.
        for (BasePlugin plugin : plugins.values()) {
            plugin.init();
        }
    }

    /**
     * Registering a name that is already used replaces the earlier plugin but keeps its original
     * place in the order.
     */
    private void register(String name, BasePlugin plugin) {
        plugins.put(name, plugin);
    }

    /**
     * Returns null for a name that was never registered.
     */
    public BasePlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * True only for names registered by the most recent init.
     */
    public boolean checkPluginIsExist(String name) {
        return plugins.containsKey(name);
    }

    /**
     * Like every dispatch method below, this calls the plugins one after another on the caller's
     * thread. An exception from one plugin stops the rest from being called.
     */
    public void onCreate() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onCreate();
        }
    }

    public void onStart() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onStart();
        }
    }

    public void onResume() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }

    /**
     * onFinish is dispatched separately from onDestroy, in the same plugin order.
     */
    public void onFinish() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onFinish();
        }
    }

    public void onKeyChainInit() {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onKeyChainInit();
        }
    }

    /**
     * There are two overloads, and each calls only the matching BasePlugin overload. A plugin must
     * therefore override the one its caller uses.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same as the overload above but also passes the receiving activity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BasePlugin plugin : plugins.values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
