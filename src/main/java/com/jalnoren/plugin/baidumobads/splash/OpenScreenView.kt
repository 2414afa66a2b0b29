/*
 * Shows a native ad as an open-screen view that closes itself after a countdown of five.
 * Construction picks a portrait or landscape layout by screen orientation, fills in the ad texts
 * and image, records the impression and reports creation. It then starts a Handler that ticks once
 * per second. Each tick updates the skip label, and the fifth tick closes the view. Tapping the
 * background opens the ad, tapping the timer skips, and both the skip and the countdown end in
 * dismiss, which stops the ticks and reports the close.
 */
package com.jalnoren.plugin.baidumobads.splash

import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IShowOpenScreenCallback
import com.jalnoren.plugin.baidumobads.PluginBaiduMobAds
import com.jalnoren.plugin.baidumobads.R
import com.baidu.mobad.feeds.NativeResponse
import com.bumptech.glide.Glide
import com.superdo.magina.autolayout.util.LayoutUtil
import rx.functions.Func1

/**
 * 百度开屏View
 */
class OpenScreenView(context: Context, mOpenScreenCallback: IShowOpenScreenCallback?, private val mNativeData: NativeResponse) : RelativeLayout(context), View.OnClickListener {

    /* ************************************************ instance members *********************************************************** */
    private var ivBg: AppCompatImageView? = null
    private var ivExperience: AppCompatImageView? = null
    private var ivAd: AppCompatImageView? = null
    private var tvTitle: TextView? = null
    private var tvDes: TextView? = null
    private var tvTimer: TextView? = null
    /**
     * Cleared in dismiss, so no callback fires after the view has reported its dismissal.
     */
    private var callback: IShowOpenScreenCallback? = null
    private val mRootView: View
    private var countdownHandler: CountdownHandler? = null
    /**
     * Countdown length in ticks; the label shows sec - tick, so it reads 5, 4 and so on down to 0.
     */
    private val sec = 5
    /**
     * Created lazily by getCachedView and null until the first lookup.
     */
    private var viewMap: HashMap<Int, View>? = null

    /* ************************************************ inner classes *********************************************************** */
    private class CountdownHandler(var mFunc: Func1<Int, *>?) : Handler() {

        private val MSG_TICK = 0x01
        private val INTERVAL_MILLIS = 1000L
        /**
         * Starts at -1 so that the first tick, sent at once by start, passes 0.
         */
        private var ticks = -1

        init {
            start()
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val what = msg?.what
            if (what != MSG_TICK) {
                return
            }
            ++ticks
            // The next tick is queued before mFunc runs so that a release called from inside mFunc
            // removes it; in the reverse order the message would be queued after release and
            // ticking would go on.
            sendEmptyMessageDelayed(MSG_TICK, INTERVAL_MILLIS)
            if (null != mFunc) {
                mFunc!!.call(ticks)
            }
        }

        fun start() {
            sendEmptyMessage(MSG_TICK)
        }

        /**
         * Pauses without resetting ticks or mFunc, so start resumes from the next count.
         */
        fun stop() {
            removeMessages(MSG_TICK)
        }

        /**
         * Unlike stop, also drops mFunc and resets ticks, so the handler no longer reaches the
         * view.
         */
        fun release() {
            removeMessages(MSG_TICK)
            mFunc = null
            ticks = -1
        }

    }

    /* ************************************************ life cycle *********************************************************** */
    init {
        this.callback = mOpenScreenCallback
        // Inflating with this as root attaches the chosen layout to this RelativeLayout and
        // returns this same view as mRootView.
        mRootView = if (App.get().isScreenVertical) View.inflate(context, R.layout.plugin_baidumobads_layout_open_screen_por, this)
        else View.inflate(context, R.layout.plugin_baidumobads_layout_open_screen_lan, this)
        // initViews must run first because it fills the view fields that bindClickListeners
        // dereferences with !!; the countdown starts last.
        initViews()
        bindClickListeners()
        startCountdown()
    }

    /* ************************************************ private methods *********************************************************** */
    /**
     * 初始化(초기화)
     */
    private fun initViews() {
        ivBg = mRootView.findViewById(R.id.iv_bg) as AppCompatImageView
        ivExperience = mRootView.findViewById(R.id.iv_experience) as AppCompatImageView
        ivAd = mRootView.findViewById(R.id.iv_ad) as AppCompatImageView
        tvTitle = mRootView.findViewById(R.id.tv_title) as TextView
        tvDes = mRootView.findViewById(R.id.tv_des) as TextView
        tvTimer = mRootView.findViewById(R.id.tv_timer) as TextView

        if (App.get().isScreenVertical) {
            layoutPortrait()
        } else {
            layoutLandscape()
        }
        // A shorter non-empty desc takes the title slot: a 20-character title with an 8-character
        // desc puts desc in tvTitle and title in tvDes. An empty title also causes the swap; equal
        // lengths do not.
        if (!TextUtils.isEmpty(mNativeData.desc)
                && (TextUtils.isEmpty(mNativeData.title)
                || mNativeData.desc.length < mNativeData.title.length)) {
            tvTitle?.text = mNativeData.desc
            tvDes?.text = mNativeData.title
        } else {
            tvTitle?.text = mNativeData.title
            tvDes?.text = mNativeData.desc
        }
        val imgUrl = mNativeData.imageUrl
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(App.get())
                    .load(imgUrl)
                    .into(ivAd)
        }
        // Impression and onCreate are reported during construction, before this view can be
        // attached to a window.
        mNativeData.recordImpression(mRootView)
        callback?.onCreate(PluginBaiduMobAds.NATIVE_OPENSCREEN_NAME)
    }

    /**
     * 绑定点击事件(바인드 클릭)
     */
    private fun bindClickListeners() {
        ivBg!!.setOnClickListener(this)
        tvTimer!!.setOnClickListener(this)
    }

    /**
     * 开始倒计时(카운트 다운을 시작)
     */
    private fun startCountdown() {
        // Tick 0 writes 5 into the label, tick 1 makes the label visible and shows 4, and the
        // count runs down to tick 5, which shows 0 and dismisses.
        countdownHandler = CountdownHandler(Func1<Int, Unit> { t -> // 更新倒计时(카운트 다운을 업데이트)
            if (t == 1) {
                tvTimer?.visibility = View.VISIBLE
            }
            tvTimer?.text = (sec - t).toString() + "跳过"
            if (t >= sec) {
                // 关闭广告(광고 닫기)
                dismiss()
            }
        })
    }

    override fun onClick(v: View) {
        if (v == ivBg) {
            callback?.onClick(PluginBaiduMobAds.NATIVE_OPENSCREEN_NAME)
            mNativeData.handleClick(mRootView)
            // onLeaveApp is reported only for ads whose isDownloadApp is false.
            if (!mNativeData.isDownloadApp) {
                callback?.onLeaveApp(PluginBaiduMobAds.NATIVE_OPENSCREEN_NAME)
            }
        } else if (v == tvTimer) {
            // 跳过(건너 뛰기)
            ivBg?.setOnClickListener(null)
            tvTimer?.setOnClickListener(null)
            // Both listeners are removed before this, so a repeated tap cannot report onPass or
            // call dismiss again.
            callback?.onPass(PluginBaiduMobAds.NATIVE_OPENSCREEN_NAME)
            dismiss()
        }
    }

    /**
     * 横板布局(가로판 레이아웃)
     */
    private fun layoutLandscape() {
        val phoneConf = App.getPhoneConf()
        val heightUnit = phoneConf.heightUnit
        val w = 1920
        val h = 900
        // The background width is heightUnit and its height keeps a 1920:900 ratio with integer
        // division: heightUnit 1080 gives 1080 * 900 / 1920 = 506.
        val bg_w = heightUnit
        val bg_h = bg_w * h / w
        LayoutUtil.adapterView4RL(ivBg!!, bg_w.toFloat(), bg_h.toFloat(), 0f, 0f, 0f, 0f)
        // s scales every later constant: heightUnit 1080 gives s = 0.5625, so ad_w = (888 *
        // 0.5625).toInt() = 499 and ad_h = 279.
        val s = phoneConf.heightUnit * 1f / w
        val ad_w = (888 * s).toInt()
        val ad_h = (496 * s).toInt()
        val ad_marginStart = (234 * s).toInt()
        val ad_marginBottom = (214 * s).toInt()
        LayoutUtil.adapterView4RL(ivAd!!, ad_w.toFloat(), ad_h.toFloat(), ad_marginStart.toFloat(), ad_marginBottom.toFloat(), 0f, 0f)
        val txtScale = 20 * s
        val recommend = mRootView.findViewById(R.id.tv_recommend) as TextView
        // The size is truncated to Int before it is tripled: with s = 0.5625, txtScale is 11.25
        // and the size passed is 11 * 3 = 33.
        LayoutUtil.adapterTextSize(recommend, txtScale.toInt() * 3)
        LayoutUtil.adapterView4LL(recommend, 0f, 0f, 88f, 222 * s, 0f, 0f)
        LayoutUtil.adapterTextSize(tvTitle!!, (17 * s).toInt() * 3)
        LayoutUtil.adapterView4LL(tvTitle!!, 0f, 0f, 88f, 40 * s, 0f, 0f)
        tvDes!!.setLineSpacing(0f, 1.3f)
        LayoutUtil.adapterTextSize(tvDes!!, (10 * s).toInt() * 3)
        LayoutUtil.adapterView4LL(tvDes!!, 475f, 100f, 88f, txtScale, 0f, 0f)
        LayoutUtil.adapterView4LL(ivExperience!!, (328 * s).toInt().toFloat(), (148 * s).toInt().toFloat(), 72f, 40 * s, 0f, 0f)
    }

    /**
     * 竖版布局(세로판 레이아웃)
     */
    private fun layoutPortrait() {
        val phoneConf = App.getPhoneConf()
        val bg_w = 1520
        val bg_h = 1800
        val w = phoneConf.widthUnit.toFloat()
        val h = phoneConf.heightUnit
        // marginLeft is minus half of the background's overflow past the width: widthUnit 1080 and
        // heightUnit 1920 give scale 1 and -(1520 - 1080) / 2 = -220, and that value is passed in
        // two of the offset slots.
        val scale = h * 1f / 1920
        val marginLeft = -(bg_w * scale - w) / 2
        LayoutUtil.adapterView4RL(ivBg!!, bg_w * scale, bg_h * scale, marginLeft, 0f, marginLeft, 0f)
        val adtip = mRootView.findViewById(R.id.iv_adtip) as ImageView
        LayoutUtil.adapterView4RL(adtip, 120f * scale, 44f * scale, 0f, 1634f * scale, 22f * scale, 0f)
        LayoutUtil.adapterView4RL(ivAd!!, 875f * scale, 491f * scale, 0f, 690f * scale, 0f, 0f)
        val desRL = mRootView.findViewById(R.id.rl_des) as RelativeLayout
        LayoutUtil.adapterView4RL(desRL, w, 400f * scale, 0f, 250f * scale, 0f, 0f)

        val recommend = mRootView.findViewById(R.id.tv_recommend) as TextView
        // The size is truncated before it is tripled: scale 0.5625 gives 13.5, then 13 * 3 = 39.
        LayoutUtil.adapterTextSize(recommend, (24 * scale).toInt() * 3)
        LayoutUtil.adapterView4RL(recommend, w, 90 * scale)

        LayoutUtil.adapterTextSize(tvTitle!!, (20 * scale).toInt() * 3)
        LayoutUtil.adapterView4RL(tvTitle!!, w, 70 * scale, 0f, 154 * scale, 0f, 0f)
        tvDes!!.setLineSpacing(0f, 1.3f)
        LayoutUtil.adapterTextSize(tvDes!!, (10 * scale).toInt() * 3)
        LayoutUtil.adapterView4RL(tvDes!!, 494 * scale, 100 * scale, 0f, 252 * scale, 0f, 0f)
        LayoutUtil.adapterView4RL(ivExperience!!, 482 * scale, 172 * scale, 0f, 1310 * scale, 0f, 0f)
    }

    /**
     * 停止倒计时并通知广告关闭(카운트 다운을 멈추고 광고 닫힘을 알림)
     */
    private fun dismiss() {
        // The null check and reset let the release run only once, even if both the last tick and a
        // skip tap reach dismiss.
        if (null != countdownHandler) {
            countdownHandler!!.release()
            countdownHandler = null
        }
        // callback is null after the first call, so onDismissed is reported at most once.
        callback?.onDismissed("")
        callback = null
    }

    /**
     * Finds a child once and keeps it by id; a null result is stored, but because it reads back as
     * null it is looked up again on the next call.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewMap == null) {
            viewMap = HashMap()
        }
        var view: View? = viewMap!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewMap!!.put(viewId, view)
        }
        return view
    }

    /**
     * Empties the cache but keeps the map, so later lookups fill it again.
     */
    fun clearViewCache() {
        if (viewMap != null) {
            viewMap!!.clear()
        }
    }
}
