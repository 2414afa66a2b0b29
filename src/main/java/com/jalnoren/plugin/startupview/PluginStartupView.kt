/*
 * Lays the splash overlay over the main activity through an OpenScreenController and forwards
 * pause and resume to it. It also reports whether a SplashView is a direct child of the main
 * window's decor view, answering false when there is no main activity or window.
 */
package com.jalnoren.plugin.startupview

import android.app.Activity
import android.view.ViewGroup
import com.jalnoren.app.App
import com.jalnoren.base.BasePlugin
import com.jalnoren.plugin.startupview.overlay.OpenScreenController
import com.jalnoren.plugin.startupview.view.SplashView
import com.jalnoren.utils.UIUtil

/**
 * 启动页插件：主界面启动时在它上面盖开屏界面（SplashView），随界面暂停、恢复
 */
class PluginStartupView : BasePlugin() {

    private var controller: OpenScreenController? = null

    /** 主界面创建完（已记下屏幕尺寸）后再盖上 */
    fun addSplashView(activity: Activity) {
        val controller = OpenScreenController()
        this.controller = controller
        // Posted with zero delay, so the view is attached after the current main-thread work
        // rather than inside addSplashView.
        UIUtil.postTaskDelay({ controller.attachView() }, 0)
    }

    /** 开屏界面还在主界面上时，返回键由它消费 */
    fun isLocalKeyEvent(): Boolean {
        val root = App.get().mainActivity?.window?.decorView as? ViewGroup ?: return false
        return (0 until root.childCount).any { root.getChildAt(it) is SplashView }
    }

    override fun onPause() {
        controller?.pauseView()
    }

    override fun onResume() {
        controller?.resumeView()
    }
}
