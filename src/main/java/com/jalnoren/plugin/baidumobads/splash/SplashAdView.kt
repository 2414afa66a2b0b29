/*
 * Builds the splash-ad overlay: construction inflates the splash layout into the caller's
 * rootView, wires the skip label and finds the ad container, and startCountdown later shows a
 * countdown on that label. The nested Countdown is a Handler that reposts itself every second and
 * reports through CountdownListener, and releaseCountdown stops it from both the finish path and
 * the skip click. Each method first calls PatchProxy.proxy with the class's changeQuickRedirect
 * and returns at once when the result reports isSupported. findCachedView keeps findViewById
 * results in viewCache until clearViewCache empties it.
 */
package com.jalnoren.plugin.baidumobads.splash

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IShowOpenScreenCallback
import com.jalnoren.plugin.baidumobads.PluginBaiduMobAds
import com.jalnoren.plugin.baidumobads.R
import com.jalnoren.utils.UIUtil
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class SplashAdView(context: Context, rootView: ViewGroup, listener: IShowOpenScreenCallback?) : RelativeLayout(
    context
) {
    /**
     * After inflateView this holds what View.inflate returned; because a root is passed, that is
     * rootView itself, not this RelativeLayout.
     */
    private var contentView: View? = null

    /**
     * 广告根布局
     */
    var adRootView: ViewGroup? = null
        private set
    private var timerText: TextView? = null
    private var countdown: Countdown? = null
    private var callback: IShowOpenScreenCallback? = listener

    /**
     * 视图缓存池，避免重复查找
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // 初始化视图
        inflateView(rootView)
    }

    /**
     * 启动倒计时任务
     */
    fun startCountdown() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "do()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        // Handler() with no argument binds to the calling thread's Looper, so startCountdown must
        // run on a thread that has one; onTick only hands the text change to
        // UIUtil.postTaskSafely, and onFinish only releases the countdown.
        countdown = Countdown(object : CountdownListener {
            override fun onTick(seconds: Int) {
                if (PatchProxy.proxy(arrayOf<Any>(seconds), this, changeQuickRedirect, false, "do(int)", arrayOf<Class<*>?>(
                        Int::class.javaPrimitiveType
                    ), Void.TYPE).isSupported
                ) {
                    return
                }
                UIUtil.postTaskSafely {
                    if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "run()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
                        return@postTaskSafely
                    }
                    // With totalSeconds 4 the label reads 4跳过, 3跳过, 2跳过, 1跳过, 0跳过, a second apart.
                    timerText?.text = "${seconds}跳过"
                }
            }

            override fun onFinish() {
                if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "do()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
                    return
                }
                // 这里表示已经播放完成了闭屏
                releaseCountdown()
            }
        })
        // The label stays hidden for the first 1000 ms; if the skip click ran in that time,
        // countdown is already null and only the label is shown.
        UIUtil.postTaskDelay({
            if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "run()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
                return@postTaskDelay
            }
            timerText?.visibility = VISIBLE
            countdown?.start()
        }, 1000)
    }

    /**
     * 初始化视图
     */
    private fun inflateView(rootView: ViewGroup) {
        if (PatchProxy.proxy(arrayOf<Any>(rootView), this, changeQuickRedirect, false, "do(ViewGroup)", arrayOf<Class<*>?>(
                ViewGroup::class.java
            ), Void.TYPE).isSupported
        ) {
            return
        }
        // Passing rootView as root attaches the layout to it, so tv_timer and rl_ad are looked up
        // in the caller's view tree.
        contentView = inflate(App.get(), R.layout.plugin_baidumobads_startupre, rootView)
        timerText = contentView!!.findViewById(R.id.tv_timer)
        timerText?.setOnClickListener(View.OnClickListener {
            if (PatchProxy.proxy(arrayOf<Any>(it), this, changeQuickRedirect, false, "onClick(View)", arrayOf<Class<*>?>(
                    View::class.java
                ), Void.TYPE).isSupported
            ) {
                return@OnClickListener
            }
            // 这里是手动关闭闭屏
            releaseCountdown()
            // Clearing the listener makes later clicks do nothing, so this label reports onPass
            // and onDismissed once.
            timerText?.setOnClickListener(null)
            callback?.onPass(PluginBaiduMobAds.BASIS_OPENSCREEN_NAME)
            callback?.onDismissed(PluginBaiduMobAds.BASIS_OPENSCREEN_NAME)
        })
        adRootView = rootView.findViewById(R.id.rl_ad)
    }

    /**
     * 销毁倒计时
     */
    private fun releaseCountdown() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "for()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        // reset removes every pending run of the Countdown handler, so no tick fires after
        // release; when countdown is already null, the call does nothing.
        countdown?.reset()
        countdown = null
    }

    /**
     * 获取缓存的 View
     */
    fun findCachedView(id: Int): View? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(id), this, changeQuickRedirect, false, "do(int)", arrayOf<Class<*>?>(
                Int::class.javaPrimitiveType
            ), View::class.java)
        if (result.isSupported) {
            return result.result as View?
        }
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null counts as a miss, so an id that was not found is searched again on each
        // call.
        if (view == null) {
            // Searches rootView (contentView), where the inflated layout was attached.
            view = contentView?.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * 清理缓存
     */
    fun clearViewCache() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "if()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * 简单倒计时任务
     */
    class Countdown(listener: CountdownListener) : Handler(), Runnable {
        /**
         * remaining starts here and the decrement in run follows each tick, so the listener sees 4
         * down to 0 (five ticks) and onFinish comes on the sixth run, about five seconds after
         * start.
         */
        private val totalSeconds: Int = 4
        private var remaining = 0
        private var listener: CountdownListener? = listener

        fun start() {
            if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "do()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
                return
            }
            // reset drops any pending run first, so calling start again does not double the
            // one-second chain.
            reset()
            post(this)
        }

        fun reset() {
            if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "if()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
                return
            }
            // Passing null removes all callbacks and messages of this handler, including the run
            // that run itself just posted.
            removeCallbacksAndMessages(null)
            remaining = totalSeconds
        }

        override fun run() {
            if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "run()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
                return
            }
            // The next run is posted before the check so that the reset in the finish branch can
            // cancel it; in the other order the chain would keep going.
            postDelayed(this, 1000)
            if (remaining < 0) {
                listener?.onFinish()
                reset()
            } else {
                listener?.onTick(remaining)
            }
            // After a finish, reset has set remaining to 4 and this leaves 3, which the next start
            // overwrites.
            remaining--
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * 倒计时回调接口
     */
    interface CountdownListener {
        /**
         * 每秒回调，余下秒数
         */
        fun onTick(seconds: Int)

        /**
         * 倒计时结束回调
         */
        fun onFinish()
    }

    /**
     * Read by the PatchProxy checks in SplashAdView's methods; Countdown's checks read the
     * separate field in its own companion.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
