/*
 * Routes exit requests to the Shutdown plugin when PluginUtil finds it, and otherwise exits the
 * app directly. When the plugin is absent, the super-app game exit is simply dropped.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.app.App;
import com.jalnoren.plugin.shutdown.PluginShutdown;
import com.jalnoren.utils.PluginUtil;

/**
 * 退屏插件（Shutdown）的访问入口；插件不在应用内时退出直接退出应用，超级应用下游戏退出不做处理
 */
public class ShutdownPao {

    private static PluginShutdown plugin() {
        return (PluginShutdown) PluginUtil.INSTANCE.getPlugin("Shutdown");
    }

    /** 退出应用：先显示退屏界面 */
    public static void showShutdown() {
        // plugin() runs the name lookup again for the call, so the plugin is fetched twice on each
        // request.
        if (plugin() != null) {
            plugin().showShutdown();
        } else {
            App.get().exit();
        }
    }

    public static void exitGameForSuperApp() {
        if (plugin() != null) {
            plugin().exitGameForSuperApp();
        }
    }
}
