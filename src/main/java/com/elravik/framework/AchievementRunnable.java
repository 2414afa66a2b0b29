/*
 * Runnable that shows the achievement message through PluginHost, passing the same resource key
 * for both arguments.
 */
package com.elravik.framework;

// 显示成就信息
public class AchievementRunnable implements Runnable {
    final PluginHost pluginHost;

    AchievementRunnable(PluginHost that) {
        pluginHost = that;
    }

    @Override
    public void run() {
        PluginHost.showMessage("plugin_achievement", "plugin_achievement");
    }
}
