/*
 * Finds the Box plugin by name and opens the local box only when the plugin exists; otherwise it
 * does nothing.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.box.PluginBox;
import com.jalnoren.utils.PluginUtil;

/**
 * 图标盒子插件（Box）的访问入口；插件不在应用内时不做处理
 */
public class BoxPao {

    /** 打开本地盒子 */
    public static void openLocalBox() {
        PluginBox plugin = (PluginBox) PluginUtil.INSTANCE.getPlugin("Box");
        if (plugin != null) {
            plugin.openLocalBox();
        }
    }
}
