package com.jalnoren.utils

/**
 * 付费相关
 */
object PayUtil {

    /** 付费可用：付费插件在应用内且检查通过 */
    fun isPayOpen(): Boolean = PluginUtil.getPlugin("PayView") != null
}
