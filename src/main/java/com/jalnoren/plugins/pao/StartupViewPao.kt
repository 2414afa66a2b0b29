/*
 * Forwards splash-view creation and key handling to the StartupView plugin, looked up by name.
 * Null-safe calls mean an absent plugin adds no view and consumes no keys.
 */
package com.jalnoren.plugins.pao

import android.app.Activity
import com.jalnoren.plugin.startupview.PluginStartupView
import com.jalnoren.utils.PluginUtil

/**
 * 启动页插件（StartupView）的访问入口
 */
object StartupViewPao {

    /**
     * `as PluginStartupView?` keeps a null lookup as null, but throws ClassCastException if the
     * registered object is of another type.
     */
    private fun plugin(): PluginStartupView? = PluginUtil.getPlugin("StartupView") as PluginStartupView?

    /** 主界面的开屏界面 */
    fun addSplashView(activity: Activity) {
        plugin()?.addSplashView(activity)
    }

    /** 开屏界面显示时返回键由它消费 */
    fun isLocalKeyEvent(): Boolean = plugin()?.isLocalKeyEvent() ?: false

    /** 九宫格 Logo 界面在显示；九宫格插件（NineLogo）不在应用内，不显示 */
    fun isShowNineLogoView(): Boolean = false
}
