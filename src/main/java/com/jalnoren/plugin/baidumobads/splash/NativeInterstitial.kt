/*
 * Builds a full-size native interstitial from a NativeResponse and adds it to a container the
 * caller supplies. show inflates the layout and loads the image through Glide, using a listener
 * that places the bitmap itself. It then sets the title, records the impression, reports the show
 * and makes the whole container clickable. The click listener passes each tap to the response and
 * reports it through the same callback.
 */
package com.jalnoren.plugin.baidumobads.splash

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IInterstitialCallback
import com.jalnoren.plugin.baidumobads.PluginBaiduMobAds
import com.jalnoren.plugin.baidumobads.R
import com.baidu.mobad.feeds.NativeResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.superdo.magina.autolayout.util.LayoutUtil

/**
 * 百度原生插屏
 */
object NativeInterstitial {

    private class InterstitialClickListener(
            private val response: NativeResponse,
            private val group: ViewGroup,
            private val callback: IInterstitialCallback
    ) : View.OnClickListener {
        /**
         * The container, not the tapped view, is handed to handleClick, and the click is reported
         * with an empty second argument.
         */
        override fun onClick(v: View?) {
            response.handleClick(group)
            callback.sendClickCb(PluginBaiduMobAds.INTERSTITIAL_NATIVE_NAME, "")
        }
    }

    private class BitmapLoadListener(private val imageView: ImageView) : RequestListener<String, Bitmap> {

        /**
         * Returning false leaves the failure to Glide's default handling.
         */
        override fun onException(e: Exception, model: String, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            return false
        }

        /**
         * Returning true tells Glide the listener has already put the bitmap into the view.
         */
        override fun onResourceReady(resource: Bitmap, model: String, target: Target<Bitmap>, isFirstResource: Boolean, isFromMemoryCache: Boolean): Boolean {
            imageView.setImageBitmap(resource)
            return true
        }
    }

    fun show(data: NativeResponse, rootView: ViewGroup, callback: IInterstitialCallback) {
        // Inflated without a parent, so the size comes from the MATCH_PARENT values given to
        // addView below.
        val view = View.inflate(App.get(), R.layout.plugin_baidumobads_layout_native_interstitial, null)
        val ivAd = view.findViewById(R.id.iv_ad) as ImageView
        val imgUrl = data.imageUrl
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(App.get())
                    .load(imgUrl)
                    .asBitmap()
                    .listener(BitmapLoadListener(ivAd))
                    .into(ivAd)
        }

        val tvTitle = view.findViewById(R.id.tv_title) as TextView
        tvTitle.text = data.title
        LayoutUtil.adapterView4RL(tvTitle, 0.0f, 70.0f)
        LayoutUtil.adapterTextSize(tvTitle, 34)

        rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The impression is recorded against the container, after the view has been added to it.
        data.recordImpression(rootView)
        callback.sendShowCb(PluginBaiduMobAds.INTERSTITIAL_NATIVE_NAME)
        // The listener goes on the container, so a tap anywhere on it counts as an ad click.
        rootView.setOnClickListener(InterstitialClickListener(data, rootView, callback))
    }

}
