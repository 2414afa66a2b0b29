/*
 * Full-screen overlay that either hosts the controller's third-party ad container or shows the
 * splash or a local media image with its own countdown. The counting flag is true only while that
 * countdown runs, so pause and resume affect nothing in the ad case. onTick clears the flag and
 * tells the controller the splash is finished, stop clears it and resets the handler, and
 * onAdError starts the same countdown.
 */
package com.jalnoren.plugin.startupview.view

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalnoren.plugin.startupview.overlay.OpenScreenController
import com.jalnoren.plugin.startupview.overlay.StartupAdManager
import com.jalnoren.plugin.startupview.util.AdEventReporter
import com.jalnoren.plugin.startupview.util.CountdownHandler
import com.jalnoren.plugins.pao.AdManagerPao
import com.ralbetec.jalnoren.R
import com.bumptech.glide.Glide
import java.io.File

/**
 * 开屏界面：第三方开屏广告已加载好时展示广告（广告自己倒计时、跳过，结束时通知控制器）；否则展示自媒体开屏图
 * 或闪屏图，约 3 秒后结束；广告出错时也改为 3 秒后结束
 */
class SplashView(context: Context, private val controller: OpenScreenController) : RelativeLayout(context),
    CountdownHandler.TickListener {

    private val countdown = CountdownHandler(this)

    /** 闪屏自己在计时（没有广告或广告出错） */
    private var counting = false

    init {
        setBackgroundResource(R.color.splash_background)
        // 挡住下面的游戏界面
        isClickable = true
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE
        image.setImageResource(R.drawable.splash)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        AdEventReporter.reportNetworkState()
        if (AdManagerPao.isOpenScreenReady()) {
            addView(controller.createContainer(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        } else {
            val path = StartupAdManager.getMediaBean()?.localImagePath
            // Only a cached image file that still exists replaces the splash drawable and is
            // reported as displayed. Otherwise the default splash image stays.
            if (path != null && File(path).exists()) {
                Glide.with(context).load(File(path)).into(image)
                AdEventReporter.reportAdDisplay(false)
            }
            startCountdown()
        }
    }

    private fun startCountdown() {
        counting = true
        countdown.tick()
    }

    /**
     * Called by CountdownHandler when the countdown ends. Clearing counting first keeps a later
     * pause or resume from touching the finished countdown.
     */
    override fun onTick() {
        counting = false
        controller.onDismissed("")
    }

    fun pause() {
        if (counting) countdown.pause()
    }

    fun resume() {
        if (counting) countdown.tick()
    }

    fun stop() {
        counting = false
        countdown.reset()
    }

    fun onAdError() {
        startCountdown()
    }
}
