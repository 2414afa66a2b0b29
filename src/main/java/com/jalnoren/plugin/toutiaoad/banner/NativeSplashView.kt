/*
 * Shows a self-rendered splash ad from a TTFeedAd, with a title, a description, the first image
 * and a "跳过" countdown, and forwards the ad's lifecycle to an optional IShowOpenScreenCallback.
 * Construction inflates a portrait or landscape layout, binds the views and ad data, registers the
 * root for ad interaction, sizes the views from the screen units, and starts a one-second timer.
 * The timer, the skip button and detaching from the window all stop the countdown through the
 * shared timerSubscription. Both the timer's end and the skip tap end in dismiss, which reports
 * onDismissed.
 */
package com.jalnoren.plugin.toutiaoad.banner

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IShowOpenScreenCallback
import com.jalnoren.plugin.toutiaoad.R
import com.jalnoren.utils.LogUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.superdo.magina.autolayout.util.LayoutUtil
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 *
 * 描述 自渲染
 */
class NativeSplashView(
    context: Context, private val feedAd: TTFeedAd, private val callback: IShowOpenScreenCallback?
) : RelativeLayout(
    context
) {

    /**
     * The hook every PatchProxy.proxy call below receives; it is left null here, and while a
     * call's result is not isSupported the method runs its own body.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Passed as the source tag with every callback notification and log line from this view.
     */
    private val logTag = "TT_Splash_Native"

    /**
     * Assigned once in init; all child lookups and the ad interaction registration go through it.
     */
    private val rootLayout: RelativeLayout
    private var backgroundImage: AppCompatImageView? = null
    private var experienceImage: AppCompatImageView? = null
    private var adImage: AppCompatImageView? = null
    private var titleText: TextView? = null
    private var descText: TextView? = null
    private var timerText: TextView? = null
    /**
     * The running countdown, if any; startCountdown, dismiss and onDetachedFromWindow unsubscribe
     * it so that no more than one timer runs.
     */
    private var timerSubscription: Subscription? = null

    /**
     * The countdown length in ticks; the tick whose value reaches it triggers dismiss.
     */
    private var skipSeconds: Int = 4

    init {
        // Because a parent is passed, inflate attaches the layout to this view and returns it, so
        // the cast to RelativeLayout holds; the orientation flag picks the layout here and again
        // in bindData.
        rootLayout = if (App.get().isScreenVertical) {
            inflate(App.get(), R.layout.plugin_toutiaoad_layout_native_splash_por, this) as RelativeLayout
        } else
            inflate(App.get(), R.layout.plugin_toutiaoad_layout_native_splash_lan, this) as RelativeLayout
        // Must run after rootLayout is assigned, since every findViewById in bindData goes through
        // it.
        bindData()
    }


    /**
     * 停止倒计时
     */
    public override fun onDetachedFromWindow() {
        // Same pattern as in the other patched methods: if PatchProxy reports the call as
        // supported, the method returns before its own body runs.
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                "onDetachedFromWindow()",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) return

        // Stops the interval so no later tick touches the views or calls dismiss after the view
        // has left the window.
        timerSubscription?.unsubscribe()
        timerSubscription = null

        super.onDetachedFromWindow()
    }

    private fun bindData() {
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                "do()",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) return


        // These lookups must come before the layout and countdown steps, which dereference the
        // views with !!.
        backgroundImage = rootLayout.findViewById(R.id.iv_bg)
        experienceImage = rootLayout.findViewById(R.id.iv_experience)
        adImage = rootLayout.findViewById(R.id.iv_ad)
        titleText = rootLayout.findViewById(R.id.tv_title)
        descText = rootLayout.findViewById(R.id.tv_des)
        timerText = rootLayout.findViewById(R.id.tv_timer)

        // A tap on the countdown text counts as a skip: onPass is reported first, then dismiss
        // sends onDismissed.
        timerText!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (PatchProxy.proxy(
                        arrayOf<Any?>(view),
                        this,
                        changeQuickRedirect,
                        false,
                        "onClick(View)",
                        arrayOf<Class<*>>(View::class.java),
                        Void.TYPE
                    ).isSupported
                ) return
                callback?.onPass(logTag)
                dismiss()
            }

        })

        //设置标题
        titleText!!.setText(feedAd.getTitle())

        //设置描述
        descText!!.setText(feedAd.getDescription())

        //设置广告图片
        if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
            // Only the first image of the list is shown; a null, empty or blank URL leaves adImage
            // as the layout defines it.
            val imageUrl = feedAd.getImageList()[0].getImageUrl()
            if (!TextUtils.isEmpty(imageUrl)) {
                // Glide loads the URL as a Bitmap; the listener decides whether Glide or this code
                // puts the result into adImage.
                Glide.with(App.get()).load(imageUrl).asBitmap()
                    .listener(object : RequestListener<String?, Bitmap?> {
                        override fun onException(
                            e: Exception?, model: String?, target: Target<Bitmap?>?, isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide handle the failure itself, so no bitmap
                            // is set here.
                            return false
                        }

                        override fun onResourceReady(
                            bitmap: Bitmap?, model: String?, target: Target<Bitmap?>?, isFromMemoryCache: Boolean, isFirstResource: Boolean
                        ): Boolean {
                            val result: PatchProxyResult = PatchProxy.proxy(
                                arrayOf<Any?>(
                                    bitmap,
                                    model,
                                    target,
                                    (if (isFromMemoryCache) 1 else 0).toByte(),
                                    (if (isFirstResource) 1 else 0).toByte()
                                ),
                                this,
                                changeQuickRedirect,
                                false,
                                "do(Bitmap,String,Target,boolean,boolean)",
                                arrayOf<Class<*>?>(
                                    Bitmap::class.java,
                                    String::class.java,
                                    Target::class.java,
                                    Boolean::class.javaPrimitiveType,
                                    Boolean::class.javaPrimitiveType
                                ),
                                Boolean::class.javaPrimitiveType
                            )
                            // When patched, the proxy's boolean decides whether Glide treats the
                            // resource as already handled.
                            if (result.isSupported) return result.result as Boolean

                            adImage?.setImageBitmap(bitmap)
                            // Returning true tells Glide the bitmap was set by hand, so it does
                            // not also set it into the target.
                            return true
                        }
                    }).into(adImage)
            }
        }

        //注册交互事件
        feedAd.registerViewForInteraction(
            rootLayout,
            rootLayout, object : TTNativeAd.AdInteractionListener {
                // The root is passed as both the container and the clickable view, so a tap
                // anywhere on the layout is reported here; plain and creative clicks both map to
                // onClick.
                override fun onAdClicked(
                    view: View?, ad: TTNativeAd?
                ) {
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(view, ad),
                            this,
                            changeQuickRedirect,
                            false,
                            "onAdClicked(View,TTNativeAd)",
                            arrayOf<Class<*>>(View::class.java, TTNativeAd::class.java),
                            Void.TYPE
                        ).isSupported
                    ) return

                    LogUtil.e(logTag, "onAdClicked")
                    callback?.onClick(logTag)
                }

                override fun onAdShow(ad: TTNativeAd?) {
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(ad),
                            this,
                            changeQuickRedirect,
                            false,
                            "onAdShow(TTNativeAd)",
                            arrayOf<Class<*>>(TTNativeAd::class.java),
                            Void.TYPE
                        ).isSupported
                    ) return

                    LogUtil.e(logTag, "onAdShow")
                    // The SDK's show event is reported to the callback as onCreate.
                    callback?.onCreate(logTag)
                }

                override fun onAdCreativeClick(
                    view: View?, ad: TTNativeAd?
                ) {
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(view, ad),
                            this,
                            changeQuickRedirect,
                            false,
                            "onAdCreativeClick(View,TTNativeAd)",
                            arrayOf<Class<*>>(View::class.java, TTNativeAd::class.java),
                            Void.TYPE
                        ).isSupported
                    ) return

                    LogUtil.e(logTag, "onAdCreativeClick")
                    callback?.onClick(logTag)
                }
            })


        // Sizing runs after binding because both layout methods use the views found above.
        if (App.get().isScreenVertical) layoutPortrait() else layoutLandscape()

        startCountdown()
    }

    private fun layoutLandscape() {
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                "if()",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) return

        // The background width comes from heightUnit, and its height is computed in integer math;
        // for heightUnit 1080 it is 1080 * 900 / 1920 = 506.
        val width = App.getPhoneConf().heightUnit
        val height = width * 900 / 1920
        LayoutUtil.adapterView4RL(backgroundImage!!, width.toFloat(), height.toFloat(), 0f, 0f, 0f, 0f)

        // Every size below is a fixed value times scale; for heightUnit 1080 the scale is 0.5625,
        // giving an ad image of 499 by 279 at offsets 131 and 120 after truncation.
        val scale = 1.0f * App.getPhoneConf().heightUnit / 1920
        val adWidth = (888 * scale).toInt()
        val adHeight = (496 * scale).toInt()
        val adLeft = (234 * scale).toInt()
        val adTop = (214 * scale).toInt()
        LayoutUtil.adapterView4RL(
            adImage!!,
            adWidth.toFloat(),
            adHeight.toFloat(),
            adLeft.toFloat(),
            adTop.toFloat(),
            0f,
            0f
        )

        // Each text size is truncated to an Int before being multiplied by 3; with scale 0.5625,
        // margin 11.25 gives 33, the title 9 * 3 = 27, and the description 5 * 3 = 15.
        val margin = 20 * scale
        val recommendText = rootLayout.findViewById<TextView>(R.id.tv_recommend)
        LayoutUtil.adapterTextSize(recommendText, 3 * margin.toInt())
        LayoutUtil.adapterView4LL(recommendText, 0f, 0f, 88f, 222 * scale, 0f, 0f)

        val titleSize = (17 * scale).toInt()
        LayoutUtil.adapterTextSize(titleText!!, 3 * titleSize)
        LayoutUtil.adapterView4LL(titleText!!, 0f, 0f, 88f, 40 * scale, 0f, 0f)

        val descSize = (10 * scale).toInt()
        descText!!.setLineSpacing(0f, 1.3f)
        LayoutUtil.adapterTextSize(descText!!, 3 * descSize)
        LayoutUtil.adapterView4LL(descText!!, 475f, 100f, 88f, margin, 0f, 0f)

        // The experience image is placed with 72f and 40 * scale as offsets, like the texts above,
        // through the LL variant of the adapter.
        val buttonWidth = (328 * scale).toInt()
        val buttonHeight = (148 * scale).toInt()
        LayoutUtil.adapterView4LL(
            experienceImage!!,
            buttonWidth.toFloat(),
            buttonHeight.toFloat(),
            72f,
            40 * scale,
            0f,
            0f
        )
    }

    private fun layoutPortrait() {
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                "for()",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) return

        // Widths span the screen's widthUnit, while all other sizes follow the height-based scale,
        // so the proportions hold across aspect ratios.
        val width = App.getPhoneConf().widthUnit.toFloat()
        val scale = 1.0f * App.getPhoneConf().heightUnit / 1920

        // offsetX is half the amount by which the scaled background width exceeds the screen
        // width; with scale 1 and widthUnit 1080 it is (1520 - 1080) / 2 = 220, passed negated in
        // both side slots.
        val offsetX = (1520 * scale - width) / 2
        LayoutUtil.adapterView4RL(backgroundImage!!, 1520 * scale, 1800 * scale, -offsetX, 0f, -offsetX, 0f)

        LayoutUtil.adapterView4RL(
            rootLayout.findViewById<ImageView>(R.id.iv_adtip),
            120 * scale, 44 * scale, 0f, 1634 * scale, 22 * scale, 0f
        )

        LayoutUtil.adapterView4RL(adImage!!, 875 * scale, 491 * scale, 0f, 690 * scale, 0f, 0f)

        LayoutUtil.adapterView4RL(
            rootLayout.findViewById<RelativeLayout>(R.id.rl_des),
            width, 400 * scale, 0f, 250 * scale, 0f, 0f
        )
        val recommendText = rootLayout.findViewById<TextView>(R.id.tv_recommend)
        // With scale 1 the recommend text size is 3 * 24 = 72; at lower scales the product is
        // truncated first, as in landscape.
        LayoutUtil.adapterTextSize(recommendText, 3 * (24 * scale).toInt())
        LayoutUtil.adapterView4RL(recommendText, width, 90 * scale)

        LayoutUtil.adapterTextSize(titleText!!, 3 * (20 * scale).toInt())
        LayoutUtil.adapterView4RL(titleText!!, width, 70 * scale, 0f, 154 * scale, 0f, 0f)

        descText!!.setLineSpacing(0f, 1.3f)
        LayoutUtil.adapterTextSize(descText!!, 3 * (10 * scale).toInt())
        LayoutUtil.adapterView4RL(descText!!, 494 * scale, 100 * scale, 0f, 252 * scale, 0f, 0f)

        LayoutUtil.adapterView4RL(experienceImage!!, 482 * scale, 172 * scale, 0f, 1310 * scale, 0f, 0f)
    }

    private fun startCountdown() {
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                "int()",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) return

        // Cancels any earlier timer before starting a new one, so repeated calls never leave two
        // countdowns running.
        timerSubscription?.unsubscribe()
        // The first tick comes after one second with value 0 and then one each second; ticks are
        // delivered on the main thread because they change views.
        timerSubscription = Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnNext(object : Action1<Long?> {
                override fun call(o: Long?) {
                    tick(o)
                }

                fun tick(second: Long?) {
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(second),
                            this,
                            changeQuickRedirect,
                            false,
                            "do(Long)",
                            arrayOf<Class<*>>(Long::class.javaObjectType),
                            Void.TYPE
                        ).isSupported
                    ) return

                    // The countdown text is made visible only when the first tick arrives.
                    if (second == 0L) {
                        timerText?.visibility = View.VISIBLE
                    }

                    // The label shows the seconds left; with skipSeconds 4, ticks 0 to 4 show 4
                    // down to 0 before "跳过".
                    timerText?.text = (skipSeconds - second!!).toString() + "跳过"

                    // Tick 4 arrives about five seconds after start and ends the splash through
                    // dismiss.
                    if (second!! >= skipSeconds) {
                        dismiss()
                    }
                }

            }).subscribe()
    }

    /**
     * Shared by the skip tap and the timer's end; it stops the timer and reports onDismissed,
     * leaving removal of the view to the callback's owner.
     */
    private fun dismiss() {
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                "new()",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) return
        timerSubscription?.unsubscribe()
        timerSubscription = null
        callback?.onDismissed(logTag)
    }

}
