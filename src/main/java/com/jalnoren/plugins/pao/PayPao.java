/*
 * Answers whether the PayView plugin is registered, asking PluginManager by that name.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.managers.PluginManager;

/**
 * 付费插件（PayView）的访问入口
 */
public class PayPao {

    /** 应用内有付费插件 */
    public static boolean hasPayPlugin() {
        return PluginManager.get().checkPluginIsExist("PayView");
    }
}
