/*
 * Shows one ByteDance feed ad as a banner, with a title, a description and an optional icon in an
 * inflated layout. The constructor hides the layout, calls setRepeate and setReloadWhenError with
 * true, then startLogic. loadAd sends the ad request, and a successful load binds only the first
 * returned ad. Request, error, exposure and click events go to the optional callback, tagged with
 * bannerType. Whether an icon loads decides how wide the text views are.
 */
package com.jalnoren.plugin.toutiaoad.banner

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.base.BaseBanner
import com.jalnoren.interfaces.IBannerCallback
import com.jalnoren.plugin.toutiaoad.R
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.UIUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.superdo.magina.autolayout.util.LayoutUtil

class TouTiaoBannerAd(context: Context, mTTAdNative: TTAdNative, adUnitId: String, mCallback: IBannerCallback?) : BaseBanner(context) {
    private var exposed = false
    private val adNative = mTTAdNative
    private val adUnitId = adUnitId
    private val bannerType = "TT_Banner_Native" // 广告类型
    /**
     * Passing this as parent attaches the layout to the banner. This must come before the view
     * fields, because findView reads rootView while they initialize.
     */
    private val rootView: ViewGroup = View.inflate(App.get(), R.layout.plugin_toutiaoad_layout_native_banner, this) as ViewGroup
    private val callback: IBannerCallback? = mCallback
    private var iconView: ImageView = findView(R.id.iv_icon)
    private var titleView: TextView = findView(R.id.tv_title)
    private var descView: TextView = findView(R.id.tv_des)


    init {
        // The layout stays invisible until bindAd has filled it, so an empty banner is never
        // shown.
        rootView.visibility = View.INVISIBLE
        setRepeate(true)
        setReloadWhenError(true)
        startLogic()
    }

    override fun loadAd() {
        super.loadAd()
        callback?.onRequest(bannerType)
        // 获取广告
        val config = AdSlot.Builder()
                .setCodeId(adUnitId)
                .setImageAcceptedSize(UIUtil.dip2Px(320), UIUtil.dip2Px(50))
                .build()
        // The requested image size is 320x50 dp, converted to pixels.
        adNative.loadFeedAd(config, object : TTAdNative.FeedAdListener {

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // A null or empty list counts as a failure and is reported as "NoAd". Otherwise
                // only the first ad is used.
                if (ads == null || ads.isEmpty()) {
                    loadAdFail("NoAd")
                    return
                }
                loadAdSuccess()
                bindAd(ads[0])
            }

            override fun onError(code: Int, message: String?) {
                // For example, code 40001 with message "x" is reported as "ShowFail_40001_x".
                loadAdFail("ShowFail_${code}_${message}")
            }

        })
    }

    /**
     * The base class handles the failure first, then the callback gets the same message.
     */
    override fun loadAdFail(errorMsg: String?) {
        super.loadAdFail(errorMsg)
        callback?.onError(bannerType, errorMsg)
    }

    private fun bindAd(ad: TTFeedAd) {
        // 设置标题
        titleView.text = ad.title
        titleView.visibility = View.VISIBLE

        // 设置描述
        descView.text = ad.description
        descView.visibility = View.VISIBLE

        // 设置icon
        val iconUrl = ad.icon.imageUrl
        if (!TextUtils.isEmpty(iconUrl)) {
            // onException returns false, so Glide's default failure handling applies.
            // onResourceReady returns true, so the bitmap is set here and not by Glide.
            Glide.with(App.get()).load(iconUrl).asBitmap().listener(object : RequestListener<String, Bitmap> {

                override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    if (resource != null) {
                        iconView.visibility = View.VISIBLE
                        iconView.setImageBitmap(resource)
                        // With an icon the text gets 190 dp. Without one it gets 252 dp to use the
                        // freed space.
                        setTextWidth(190)
                    } else {
                        iconView.visibility = View.GONE
                        setTextWidth(252)
                    }
                    return true
                }

            }).into(iconView)
        } else {
            iconView.visibility = View.GONE
            setTextWidth(252)
        }

        rootView.visibility = View.VISIBLE
        // Resetting this for each bound ad lets its first onAdShow report an exposure.
        exposed = false

        // 注册事件
        ad.registerViewForInteraction(rootView, rootView, object : TTNativeAd.AdInteractionListener {
            override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                LogUtil.e(bannerType, "onAdCreativeClick")
                callback?.onClick(bannerType)
            }

            override fun onAdShow(ad: TTNativeAd?) {
                LogUtil.e(bannerType, "onAdShow")
                // Repeated onAdShow calls for the same ad report the exposure only once.
                if (!exposed) {
                    exposed = true
                    callback?.onExposure(bannerType)
                }
            }

            // Plain clicks and creative clicks are reported to the callback in the same way.
            override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                LogUtil.e(bannerType, "onAdClicked")
                callback?.onClick(bannerType)
            }

        })

    }

    private fun setTextWidth(width: Int) {
        // Sets the same pixel width on both text views. The second argument is 0.
        LayoutUtil.adapterView4RL(descView, UIUtil.dip2Px(width) * 1.0f, 0.0f)
        LayoutUtil.adapterView4RL(titleView, UIUtil.dip2Px(width) * 1.0f, 0.0f)
    }

    private fun <T : View> findView(id: Int): T {
        // The cast to T is unchecked, so a wrong view type fails where the result is assigned.
        return rootView.findViewById<View>(id) as T
    }
}
