/*
 * Runs itself on this Handler once a second and calls the listener's onTick when the count passes
 * three, about three seconds after tick(): counts 1 to 4 land at 0 to 3 s. pause keeps the count,
 * so a later tick() resumes it.
 */
package com.jalnoren.plugin.startupview.util

import android.os.Handler

/**
 * 倒计时实现类
 */
class CountdownHandler constructor(private val listener: TickListener) : Handler(), Runnable {
    /**
     * 执行次数计数
     */
    private var tickCount = 0

    /**
     * 是否被暂停
     */
    private var paused = false

    /**
     * 启动；暂停后调用则继续计数，否则重置后启动。
     */
    fun tick() {
        if (paused) {
            paused = false
        } else {
            reset()
        }
        post(this)
    }

    /**
     * 暂停倒计时
     */
    fun pause() {
        paused = true
        removeCallbacksAndMessages(null)
    }

    /**
     * 重置倒计时，停止、并重置状态。
     */
    fun reset() {
        removeCallbacksAndMessages(null)
        tickCount = 0
        paused = false
    }

    /**
     * The next run is queued before counting, so the reset() on the firing tick removes it and the
     * countdown stops.
     */
    override fun run() {
        //1s触发一次
        postDelayed(this, 1000)
        //次数+1
        tickCount++
        //大于3时触发
        if (tickCount > 3) {
            //执行回调
            listener?.onTick()
            //清理状态
            reset()
        }
    }

    /**
     * 倒计时回调
     */
    interface TickListener {
        fun onTick()
    }
}
