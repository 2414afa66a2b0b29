/*
 * Shows one native banner ad from the Baidu feeds SDK inside an inflated layout, as a wide image,
 * an icon with text, or text alone. The init block inflates the layout hidden, stores the ids and
 * callback, binds the child views and calls startLogic(). loadAd() then requests ads, and the
 * first response goes to bindNativeAd(), which may call itself once more with isBigImg false to
 * fall back to a simpler layout. A successful layout ends in showAd() and any failure ends in
 * loadAdFail(), both reporting to the callback. Each method of the class first consults
 * PatchProxy.proxy with the static changeQuickRedirect and returns early, or returns its result,
 * when that reports isSupported.
 */
package com.jalnoren.plugin.baidumobads.splash

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.base.BaseBanner
import com.jalnoren.interfaces.IBannerCallback
import com.jalnoren.plugin.baidumobads.R
import com.jalnoren.utils.UIUtil
import com.baidu.mobad.feeds.BaiduNative
import com.baidu.mobad.feeds.NativeErrorCode
import com.baidu.mobad.feeds.NativeResponse
import com.baidu.mobad.feeds.RequestParameters
import com.baidu.mobads.AdView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.superdo.magina.autolayout.util.LayoutUtil

class BaiduBannerAd(context: Context, appId: String, adUnitId: String,
                    iBannerCallback: IBannerCallback) : BaseBanner(context) {
	

    /**
     * Passed with every callback report so the receiver can tell which source sent it.
     */
    private val sourceName = "百度原生banner"
	private var iconView: ImageView? = null
	private var titleView: TextView? = null
	private var descView: TextView? = null
	private var bigImageView: ImageView? = null
	private var rootLayout: RelativeLayout? = null
	/**
	 * These defaults are replaced by the init block, which is declared after all properties and so
	 * runs after these initializers.
	 */
	private var appId = ""
	private var adUnitId = ""
	/**
	 * Only one request object is kept; loadAd() destroys the previous one before replacing it.
	 */
	private var nativeAd: BaiduNative? = null
	/**
	 * Set in the init block to the value View.inflate returns, which with this as root is the
	 * banner itself; passed to recordImpression and handleClick.
	 */
	private var adView: View? = null
	private var callback: IBannerCallback? = null
	/**
	 * Created lazily by findCachedView(); clearViewCache() empties it.
	 */
	private var viewCache: HashMap<Int, View?>? = null
	
	/**
	 * 获取元素
	 */
	fun findCachedView(id: Int): View? {
        val result = PatchProxy.proxy(arrayOf<Any?>(id),this,changeQuickRedirect,false,"do(int)",arrayOf<Class<*>>(Int::class.java), View::class.java)
        if (result.isSupported) {
            return result.result as View?
		}
		if (viewCache == null) {
			viewCache = HashMap()
		}
		// A null lookup is stored too, but since a null entry reads back as null, that id is
		// searched again on the next call.
		var view = viewCache!![id]
		if (view == null) {
			view = findViewById(id)
			viewCache!![id] = view
		}
		return view
	}
	
	/**
	 * 初始化控件
	 */
	private fun initViews() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0),this,changeQuickRedirect,false,"if()",arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            return
		}
		// Needs the layout inflated first, which is why the init block calls initViews() only
		// after View.inflate.
		rootLayout = findViewById(R.id.rl_main)
		bigImageView = findViewById(R.id.iv_big_image)
		iconView = findViewById(R.id.iv_icon)
		titleView = findViewById(R.id.tv_title)
		descView = findViewById(R.id.tv_des)
	}
	
	override fun loadAd() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0),this,changeQuickRedirect,false,"loadAd()",arrayOfNulls<Class<*>>(0),Void.TYPE).isSupported) {
			return
		}
        super.loadAd()
        callback?.onRequest(sourceName)
        // The app id from the constructor is registered before the BaiduNative below is built and
        // asked for ads.
        AdView.setAppSid(context,appId)
        // Destroys the request from an earlier loadAd() so repeated loads leave only one live
        // request object.
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
        // The SDK object is built on the app's main activity, not this view's context; both
        // listener outcomes route back into this banner.
        nativeAd = BaiduNative(App.get().mainActivity,adUnitId,object : BaiduNative.BaiduNativeNetworkListener {
            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onNativeLoad(list: List<NativeResponse>?) {
                if (PatchProxy.proxy(arrayOf<Any?>(list),this,changeQuickRedirect,false,"onNativeLoad(List)",arrayOf<Class<*>>(List::class.java), Void.TYPE).isSupported) {
                    return
                }
                // A null or empty list fails with the message NoAd; otherwise only the first
                // response is shown and any others are ignored.
                if (list == null || list.isEmpty()) {
                    loadAdFail("NoAd")
                    return
                }
                bindNativeAd(list[0],true)
            }
            
            override fun onNativeFail(nativeErrorCode: NativeErrorCode) {
                if (PatchProxy.proxy(arrayOf<Any?>(nativeErrorCode),this,changeQuickRedirect,false,"onNativeFail(NativeErrorCode)",arrayOf<Class<*>>(NativeErrorCode::class.java), Void.TYPE).isSupported) {
                    return
                }
                loadAdFail(nativeErrorCode.toString())
            }
        })
        // The confirm policy value 1 is passed to the SDK as is, and the request is made on the
        // nativeAd assigned just above.
        val adRequestParameters = RequestParameters.Builder().downloadAppConfirmPolicy(1).build()
        nativeAd!!.makeRequest(adRequestParameters)
    }
	
	override fun loadAdFail(errorMsg: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(errorMsg),this,changeQuickRedirect,false,"loadAdFail(String)",arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            return
        }
        // The base class is told first, then the callback gets the same message under sourceName.
        super.loadAdFail(errorMsg)
        callback?.onError(sourceName,errorMsg)
    }
	
	/**
	 * 优先展示宽高比为6的大图，否则展示图标加文字，再否则只展示文字
	 */
	private fun bindNativeAd(data: NativeResponse, isBigImg: Boolean) {
        if (PatchProxy.proxy(arrayOf<Any?>(data, (if (isBigImg) 1 else 0).toByte()),this,changeQuickRedirect,false,"do(NativeResponse,boolean)",arrayOf<Class<*>>(NativeResponse::class.java,Boolean::class.java), Void.TYPE).isSupported) {
            return
        }
        // isBigImg is true only on the call from onNativeLoad; both fallback calls pass false, so
        // this branch runs at most once per response and the second call ends in the icon, text or
        // failure branch.
        if (!TextUtils.isEmpty(data.imageUrl) && isBigImg) {
            Glide.with(App.get()).load(data.imageUrl).asBitmap().listener(object : RequestListener<String, Bitmap?> {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                // A failed wide image falls back to the icon or text layout; returning false lets
                // Glide go on with its own failure handling for the target.
                fun loadFailed(e: Exception?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFirstResource: Boolean) : Boolean {
                    val result = PatchProxy.proxy(arrayOf<Any?>(e, s, target, (if (isFirstResource) 1 else 0).toByte()),this,changeQuickRedirect,false,"do(Exception,String,Target,boolean)",arrayOf<Class<*>>(Exception::class.java,String::class.java,Target::class.java,Boolean::class.java), Boolean::class.java)
                    if (result.isSupported) {
                        return result.result as Boolean
                    }
                    bindNativeAd(data,false)
                    return false
                }
                
                fun resourceReady(resource: Bitmap?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFromMemoryCache: Boolean,isFirstResource: Boolean) : Boolean {
                    val result = PatchProxy.proxy(arrayOf<Any?>(resource, s, target, (if (isFromMemoryCache) 1 else 0).toByte(), (if (isFirstResource) 1 else 0).toByte()),this,changeQuickRedirect,false,"do(Bitmap,String,Target,boolean,boolean)",arrayOf<Class<*>>(Bitmap::class.java,String::class.java,Target::class.java,Boolean::class.java,Boolean::class.java), Boolean::class.java)
                    if (result.isSupported) {
                        return result.result as Boolean
                    }
                    // Integer division truncates: 1200x200 gives 6, 1280x200 (6.4) also gives 6,
                    // 1200x210 gives 5 and falls back. A null bitmap counts as 0.
                    val ratio = if (resource != null) resource.width / resource.height else 0
                    if (ratio == 6) {
                        bigImageView?.visibility = View.VISIBLE
                        iconView?.visibility = View.GONE
                        titleView?.visibility = View.GONE
                        descView?.visibility = View.GONE
                        bigImageView?.setImageBitmap(resource)
                        showAd(data)
                    } else {
                        bindNativeAd(data,false)
                    }
                    // Returning true tells Glide the listener handled the result, so Glide does
                    // not set the bitmap on the target itself; the 6:1 case sets it by hand above.
                    return true
                }
                
                override fun onException(e: Exception?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFirstResource: Boolean) : Boolean {
                    return loadFailed(e,s,target,isFirstResource)
                }
                
                override fun onResourceReady(resource: Bitmap?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFromMemoryCache: Boolean,isFirstResource: Boolean) : Boolean {
                    return resourceReady(resource,s,target,isFromMemoryCache,isFirstResource)
                }
            }).into(bigImageView)
        } else if (!TextUtils.isEmpty(data.iconUrl)) {
            // The text views show at once; the icon listener only hides the icon or adjusts the
            // text width later: 190 beside an icon, 252 without one.
            bigImageView?.visibility = View.GONE
            iconView?.visibility = View.VISIBLE
            titleView?.visibility = View.VISIBLE
            descView?.visibility = View.VISIBLE
            Glide.with(App.get()).load(data.iconUrl).asBitmap().listener(object : RequestListener<String, Bitmap?> {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                fun loadFailed(e: Exception?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFirstResource: Boolean) : Boolean {
                    iconView?.visibility = View.GONE
                    setTextWidth(252)
                    return false
                }
                
                fun resourceReady(resource: Bitmap?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFromMemoryCache: Boolean,isFirstResource: Boolean) : Boolean {
                    val result = PatchProxy.proxy(arrayOf<Any?>(resource, s, target, (if (isFromMemoryCache) 1 else 0).toByte(), (if (isFirstResource) 1 else 0).toByte()),this,changeQuickRedirect,false,"do(Bitmap,String,Target,boolean,boolean)",arrayOf<Class<*>>(Bitmap::class.java,String::class.java,Target::class.java,Boolean::class.java,Boolean::class.java), Boolean::class.java)
                    if (result.isSupported) {
                        return result.result as Boolean
                    }
                    if (resource != null) {
                        iconView?.setImageBitmap(resource)
                        setTextWidth(190)
                    } else {
                        iconView?.visibility = View.GONE
                        setTextWidth(252)
                    }
                    return true
                }
                
                override fun onException(e: Exception?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFirstResource: Boolean) : Boolean {
                    return loadFailed(e,s,target,isFirstResource)
                }
                
                override fun onResourceReady(resource: Bitmap?,s: String?,target:com.bumptech.glide.request.target.Target<Bitmap?>?,isFromMemoryCache: Boolean,isFirstResource: Boolean) : Boolean {
                    return resourceReady(resource,s,target,isFromMemoryCache,isFirstResource)
                }
            }).into(iconView)
            // Exposure is recorded as soon as the icon request starts, before the icon bitmap
            // arrives or fails.
            showAd(data)
            setAdText(data)
        } else if (!TextUtils.isEmpty(data.title) && !TextUtils.isEmpty(data.desc)) {
            bigImageView?.visibility = View.GONE
            iconView?.visibility = View.GONE
            titleView?.visibility = View.VISIBLE
            descView?.visibility = View.VISIBLE
            setAdText(data)
            setTextWidth(252)
            showAd(data)
        } else {
            // The early return skips the click listener below, so a response with no material gets
            // none.
            loadAdFail("广告素材数据为空")
            return
        }
        // Attached on every successful branch, including the wide-image branch before its bitmap
        // has loaded; a fallback call to bindNativeAd replaces it with an equal listener.
        rootLayout!!.setOnClickListener(object : View.OnClickListener {
            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v),this,changeQuickRedirect,false,"onClick(View)",arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                // The click is reported before the SDK handles it; onLeaveApp follows only when
                // isDownloadApp() is false for the response.
                callback?.onClick(sourceName)
                data.handleClick(adView)
                if (!data.isDownloadApp()) {
                    callback?.onLeaveApp(sourceName)
                }
            }
        })
    }
	
	/**
	 * 较短的文案作为标题显示
	 */
	private fun setAdText(data: NativeResponse) {
        if (PatchProxy.proxy(arrayOf<Any?>(data),this,changeQuickRedirect,false,"setAdText(NativeResponse)",arrayOf<Class<*>>(NativeResponse::class.java), Void.TYPE).isSupported) {
            return
        }
        // The shorter text goes in the title view: title "ABCDEFGH" (8) and desc "XYZ" (3) show
        // "XYZ" as title. An empty title with a non-empty desc also swaps them; equal lengths or
        // an empty desc keep the order.
        if (!TextUtils.isEmpty(data.desc) && (TextUtils.isEmpty(data.title) || data.desc.length < data.title.length)) {
            titleView?.text = data.desc
            descView?.text = data.title
        } else {
            titleView?.text = data.title
            descView?.text = data.desc
        }
    }
	
	private fun setTextWidth(width: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(width),this,changeQuickRedirect,false,"setTextWidth(int)",arrayOf<Class<*>>(Int::class.java), Void.TYPE).isSupported) {
            return
        }
        // Both text views get the same width, UIUtil.dip2Px(width) as a float, with 0 as the
        // second size.
        LayoutUtil.adapterView4RL(titleView,UIUtil.dip2Px(width) * 1.0f,0.0f)
        LayoutUtil.adapterView4RL(descView,UIUtil.dip2Px(width) * 1.0f,0.0f)
    }
	
	private fun showAd(data: NativeResponse) {
        if (PatchProxy.proxy(arrayOf<Any?>(data),this,changeQuickRedirect,false,"do(NativeResponse)",arrayOf<Class<*>>(NativeResponse::class.java), Void.TYPE).isSupported) {
            return
        }
        // In the wide-image branch this runs only for a 6:1 bitmap; in the icon and text branches
        // it runs once per response.
        loadAdSuccess()
        adView?.visibility = View.VISIBLE
        data.recordImpression(adView)
        callback?.onExposure(sourceName)
    }
	
	public override fun onDetachedFromWindow() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0),this,changeQuickRedirect,false,"onDetachedFromWindow()",arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            return
        }
        // The SDK request is destroyed before the base class handles detachment.
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
        super.onDetachedFromWindow()
    }
	
	fun clearViewCache() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0),this,changeQuickRedirect,false,"do()",arrayOfNulls<Class<*>>(0),Void.TYPE).isSupported) {
            return
        }
        // Only empties the map; a later findCachedView() fills it again from findViewById.
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
	
	/**
	 * One static field for all instances: each PatchProxy call in the class itself passes it,
	 * while each anonymous listener passes its own instance field.
	 */
	companion object {
         @JvmField
         var changeQuickRedirect: ChangeQuickRedirect?=null
	}
	
	init {
		// View.inflate with this as root attaches the layout to the banner; it stays INVISIBLE
		// until showAd() makes it visible.
		adView = View.inflate(context, R.layout.plugin_baidumobads_layout_native_banner, this)
		adView!!.visibility = View.INVISIBLE
		// The constructor arguments are assigned before initViews() and startLogic(), the last
		// steps of construction.
		this.appId = appId
		this.adUnitId = adUnitId
		this.callback = iBannerCallback
		initViews()
		setRepeate(true)
		setReloadWhenError(true)
		
		startLogic()
	}
}
