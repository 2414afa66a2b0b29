/*
 * Puts a splash view over the main activity's decor view, builds the container for an open-screen
 * ad, and turns the ad's callbacks into analytics events and splash control. The SplashView is
 * given this controller, and AdManagerPao.showOpenScreen is given the same controller as its
 * IShowOpenScreenCallback. The callbacks share two flags: one limits error reporting to a single
 * report, and the other limits closing the splash to a single close. Once the splash has closed,
 * any later error is ignored. Adding and removing the view both go through UIUtil.postTaskSafely.
 */
package com.jalnoren.plugin.startupview.overlay

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.interfaces.IShowOpenScreenCallback
import com.jalnoren.plugin.startupview.view.SplashView
import com.jalnoren.plugins.pao.AdManagerPao
import com.jalnoren.plugins.pao.StartupViewPao
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.GameCallbackManager
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.UIUtil

/**
 * 开屏广告/闪屏
 */
class OpenScreenController : IShowOpenScreenCallback {
    /**
     * This stays null until the task posted by attachView runs, and it is null again after
     * detachView, so pauseView, resumeView and stopView do nothing at those times.
     */
    private var splashView: SplashView? = null

    /** 标记是否已经处理过开屏广告错误，只上报一次 */
    private var errorReported = false

    /** 标记闪屏是否已经关闭，防止一次性执行多次关闭闪屏 */
    private var dismissed = false


    /** LOG_TAG */
    private val logTag = "PluginStartupView"
    //================================================================================
    // startupview
    //================================================================================

    /**
     * 增加闪屏
     */
    fun attachView() {
        // If the main activity or its window is missing, no splash is added and the app is asked
        // to exit instead.
        UIUtil.postTaskSafely(Runnable {
            if (App.get() != null &&
                App.get().mainActivity != null &&
                App.get().mainActivity!!.window != null) {//增加闪屏
                val root: ViewGroup = App.get().mainActivity!!.window!!.decorView as ViewGroup
                splashView = SplashView(App.get(), this)
                root.addView(splashView)
            } else {
                App.get().exit()
            }
        })
    }

    /**
     * 创建开屏广告所需的 ViewGroup 容器
     */
    fun createContainer(): ViewGroup {
        // 创建开屏广告所需的 ViewGroup 容器
        val adContainer = RelativeLayout(App.get())
        // 加载开屏广告
        AdManagerPao.showOpenScreen(adContainer, this)
        return adContainer
    }

    /**
     * 停止闪屏
     */
    fun pauseView() {
        splashView?.pause()
    }

    /**
     * pauseView 后的恢复操作
     */
    fun resumeView() {
        splashView?.resume()
    }

    /**
     * 停止闪屏转转
     */
    fun stopView() {
        splashView?.stop()
    }

    /**
     * 移除闪屏
     */
    fun detachView() {
        // The animation is stopped before the view leaves the decor view, and the reference is
        // then cleared so that later pause, resume or stop calls do nothing.
        UIUtil.postTaskSafely(Runnable {
            stopView()
            splashView?.let {
                val root: ViewGroup = App.get().mainActivity!!.window.decorView as ViewGroup
                root.removeView(splashView)
                // 防止内存泄露
                splashView!!.destroyDrawingCache()
                splashView = null
            }
        })
    }

    override fun onRequest(name: String) {
        LogUtil.ad("openScreen onRequest:$name",2)
        UmengAnalytics.get().sendEvent("46c09d3456634dc7b271e13888773c74", name)
        AiolosAnalytics.get().recordEvent("46c09d3456634dc7b271e13888773c74", name)
    }

    override fun onCreate(name: String?) {
        LogUtil.ad("openScreen onCreate:$name",2)
        UmengAnalytics.get().sendEvent("17cf83c05dcc47de92c4d1bac5a9b25f", name)
        AiolosAnalytics.get().recordEvent("17cf83c05dcc47de92c4d1bac5a9b25f", name)
        // A successful create also sends the event id that onError uses, with "ShowSuccess" as its
        // value, so success and failure are recorded under that one id.
        UmengAnalytics.get().sendEvent("1968682b7a144dc8a3c93d43451f22a8", "ShowSuccess")
        AiolosAnalytics.get().recordEvent("1968682b7a144dc8a3c93d43451f22a8", "ShowSuccess")
    }

    override fun onPass(name: String?) {
        LogUtil.ad("openScreen onPass:$name",2)
        UmengAnalytics.get().sendEvent("05e70cec994746888e18121f89f4ae91", name)
        AiolosAnalytics.get().recordEvent("05e70cec994746888e18121f89f4ae91", name)
    }

    override fun onClick(name: String?) {
        LogUtil.ad("openScreen onClick:$name",2)
        UmengAnalytics.get().sendEvent("bf7f6864520a4e2aa3fd375f219de6d4", name)
        AiolosAnalytics.get().recordEvent("bf7f6864520a4e2aa3fd375f219de6d4", name)
        finishSplash(name)
    }

    override fun onError(name: String, msg: String) {
        // Only the first error is reported, and only while the splash is still up; a second error,
        // or any error after a click or dismiss, is ignored.
        if (!errorReported && !dismissed) {
            errorReported = true
            LogUtil.ad("openScreen onError:$name _ $msg",2)
            UmengAnalytics.get().sendEvent("1968682b7a144dc8a3c93d43451f22a8", msg)
            AiolosAnalytics.get().recordEvent("1968682b7a144dc8a3c93d43451f22a8", msg)
            splashView?.onAdError()
        }
    }

    /**
     * A dismiss that follows a click reaches finishSplash again but is dropped by its guard.
     */
    override fun onDismissed(name: String?) {
        finishSplash(name)
    }

    /**
     * Leaving the app is neither logged nor used to close the splash.
     */
    override fun onLeaveApp(name: String?) {}

    /**
     * 闪屏关闭
     * @param positionId 广告 positionId
     */
    private fun finishSplash(positionId: String?) {
        // Both onClick and onDismissed lead here, so the guard makes END_SPLASH fire, and the
        // splash go, at most once per controller even when a click is followed by a dismiss.
        if (!dismissed) {
            dismissed = true
            LogUtil.ad("openScreen onDismissed:$positionId",2)
            // END_SPLASH goes to the game only when StartupViewPao reports that the logo view is
            // not shown; the splash is removed in either case.
            if(!StartupViewPao.isShowNineLogoView()){
                GameCallbackManager.gameCallback("END_SPLASH")
            }
            detachView()

        }
    }
}
