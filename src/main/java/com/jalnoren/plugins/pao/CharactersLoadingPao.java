/*
 * Asks PluginManager whether a plugin named CharactersLoading exists and returns that answer.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.managers.PluginManager;

/**
 * 加载动画插件（CharactersLoading）的访问入口；插件不在应用内。
 */
public class CharactersLoadingPao {

    public static boolean isExistCharactersLoadingPlugin() {
        return PluginManager.get().checkPluginIsExist("CharactersLoading");
    }
}
