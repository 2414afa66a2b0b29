/*
 * Looks up plugins by name in PluginManager. getPlugin also runs the plugin's check() and returns
 * null when the check fails, the plugin is absent, or the name is null.
 */
package com.jalnoren.utils

import com.jalnoren.base.BasePlugin
import com.jalnoren.managers.PluginManager

/**
 * 按插件名取插件
 */
object PluginUtil {

    /** 取可用的插件：插件不在应用内或检查不通过时为 null */
    fun getPlugin(name: String?): Any? {
        val plugin = getPluginWithoutCheck(name) ?: return null
        return if (plugin.check()) plugin else null
    }

    fun getPluginWithoutCheck(name: String?): BasePlugin? {
        return if (name == null) null else PluginManager.get().getPlugin(name)
    }
}
