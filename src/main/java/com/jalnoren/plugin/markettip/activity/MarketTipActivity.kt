/*
 * Shows a full-screen page that prompts the user to install an app named in the launching intent,
 * and opens a market download for that app when the install button is tapped. initData reads the
 * intent extras, logs a view event, schedules a tip sound and binds the views. initView then fills
 * in the icon, the name and the animations, and calls applyOrientation. applyOrientation loads
 * background, button and mask bitmaps for the current channel, works out a scale factor from a
 * design width, and runs a per-channel layout whose design-unit sizes layoutView multiplies by
 * that scale. Only A023 channels follow screen rotation, and the sound player is released in
 * onPause.
 */
package com.jalnoren.plugin.markettip.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.base.BaseActivity
import com.jalnoren.plugin.markettip.R
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.BitmapUtil
import com.jalnoren.utils.BusinessMarketUtil
import com.jalnoren.utils.SDCardUtil
import com.jalnoren.utils.UIUtil
import org.json.JSONException

/**
 * Desc: 安装引导页面
 */
class MarketTipActivity : BaseActivity(), View.OnClickListener {
    private var TAG = "PluginMarketTip"

    private lateinit var bgImage: ImageView
    private lateinit var iconImage: ImageView
    private lateinit var appNameText: TextView
    private lateinit var bottomFrame: RelativeLayout
    private lateinit var installButton: ImageView
    private lateinit var bottomMask: ImageView
    private lateinit var tootTipAnimation: ImageView
    /**
     * Null until the delayed sound task runs, and null again after releaseMediaPlayer, so every
     * use goes through a safe call.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Pixels per design unit, shared by every layout helper. It stays 0 until applyOrientation
     * sets it, so a helper that ran earlier would produce zero sizes and margins.
     */
    private var scale = 0f

    /**
     * Names both the icon file under the icons folder and the app that the market download opens.
     */
    private var appKey = ""
    private var appName = ""
    /**
     * Compared as a string against the codes in getPlacementName; the default "0" maps to an empty
     * placement name.
     */
    private var adPlace = "0"

    /**
     * 屏幕方向：
     * 1:竖屏[一下说明以竖屏为例]
     * 2:横屏
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    /**
     * A023 channels may rotate freely with the sensor. Every other channel is held to portrait,
     * either way up.
     */
    override fun setScreenRotation() {
        super.setScreenRotation()
        requestedOrientation =
            if (isA023Channel) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * Only A023 channels react here. Comparing with the stored orientation skips reloading bitmaps
     * and redoing the layout when the reported orientation has not changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (isA023Channel && null != newConfig && orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            applyOrientation(orientation)
        }
    }

    override fun initContentView(): View =
        View.inflate(this, R.layout.markettip_activity, null)

    @Throws(JSONException::class)
    override fun initData() {
        super.initData()

        // The intent must carry extras holding all three keys; if any is missing, the !! operators
        // throw NullPointerException before anything is shown.
        val bundle = intent!!.extras!!
        appKey = bundle.getString("app_key")!!
        appName = bundle.getString("app_name")!!
        adPlace = bundle.getString("ad_place")!!
        // The event carries the channel name and the placement name; either is empty when its code
        // is not in the lookup tables below.
        UmengAnalytics.get().sendEventWithMap(
            "4E0CF68EB3F07A3FDE03F8AEB49945C1",
            channelName,
            getPlacementName(adPlace),
            true
        )

        //播放提示音
        UIUtil.postTaskDelay({
            // The tip sound starts 500 ms after initData, unless the page is already finishing.
            // The player is kept in a field so onPause can stop and release it.
            if (isFinishing) return@postTaskDelay
            mediaPlayer = MediaPlayer.create(this@MarketTipActivity, R.raw.markettip_tip)
            mediaPlayer?.start()
        }, 500)

        //控件
        bgImage = findView(R.id.iv_bg) as ImageView
        // These lateinit views are assigned here and read by initView and applyOrientation;
        // touching them before this point throws UninitializedPropertyAccessException.
        iconImage = findView(R.id.iv_icon) as ImageView
        appNameText = findView(R.id.tv_app_name) as TextView
        bottomFrame = findView(R.id.rl_bottom_frame) as RelativeLayout
        installButton = findView(R.id.iv_install) as ImageView
        bottomMask = findView(R.id.iv_bottom_view_mask) as ImageView
        tootTipAnimation = findView(R.id.iv_toot_tip_animation) as ImageView
    }

    override fun initView() {
        super.initView()

        //设置 Icon,AppName,动画
        // A null bitmap leaves whatever image the layout XML supplied.
        appIconBitmap?.let { iconImage.setImageBitmap(it) }
        appNameText.text = appName
        val shakeAnim =
            AnimationUtils.loadAnimation(this@MarketTipActivity, R.anim.markettip_btn_scale_anim)
        // The install button runs the scale animation from resources, and the layout image must
        // hold an AnimationDrawable, otherwise the cast on the next line throws
        // ClassCastException.
        installButton.startAnimation(shakeAnim)
        (tootTipAnimation.drawable as AnimationDrawable).start()

        // A023 lays out for the orientation the screen has now; other channels keep the initial
        // value 1 (portrait). Later changes come only through onConfigurationChanged.
        if (isA023Channel) orientation = resources.configuration.orientation
        // Runs after the views are filled so that sizes and margins apply to the final content.
        applyOrientation(orientation)
    }

    /**
     * 根据屏幕方向设置布局
     *
     * @param orientation 屏幕方向
     */
    private fun applyOrientation(orientation: Int) {
        // After the background, the channel code picks a view layout; a channel not listed keeps
        // the XML layout for every view except the background.
        val isVertical = isVertical(orientation)
        //背景设置 (以宽为基准)
        val bgBitmap = getBgBitmap(orientation)
        bgImage.setImageBitmap(bgBitmap)
        //安装按钮Icon修改
        installButton.setImageBitmap(getInstallBtnBitmap(orientation))
        //底部阴影修改
        bottomMask.setImageBitmap(getBottomMaskBitmap(orientation))
        //各个控件 多设备适配
        val screenWidth = if (isVertical) App.getPhoneConf().width else App.getPhoneConf().height
        // Width always means the side the design is drawn against: in landscape the stored height
        // is used as the width, and the stored width as the height.
        val screenHeight = if (isVertical) App.getPhoneConf().height else App.getPhoneConf().width
        // 以设计稿宽度 (竖屏 1080 / 横屏 1920) 为基准的缩放比例
        scale = screenWidth * 1f / if (isVertical) 1080f else 1920f
        // Background height in design units is the screen width times the image's aspect ratio.
        // For example, a 1080x2340 image on a 1080x1920 portrait screen gives bgHeight = 2340.
        val bgHeight = screenWidth * 1F / bgBitmap.width * bgBitmap.height
        // A positive gap means the screen is taller than the image, so it is clamped to 0 and no
        // bottom margin is set. With the example above, 1920 - 2340 = -420, so the bottom margin
        // is -420 and the extra image height runs past the bottom edge.
        var bgOverflow = screenHeight - bgHeight
        if (bgOverflow > 0) bgOverflow = 0F
        // Height and margin are divided by scale here because layoutView multiplies by it again,
        // which leaves the pixel values unchanged. A width of 0 keeps the layout's own width.
        layoutView(bgImage, 0F, bgHeight / scale, 0F, 0F, 0F, bgOverflow / scale)

        //控件布局
        when (App.get().channel) {
            "A002" -> layoutA002()
            "A004" -> layoutA004()
            "A017" -> layoutA017()
            "A022" -> layoutA022()
            "A023", "A023_SDK" -> if (isVertical) layoutA023Vertical() else layoutA023Horizontal()

        }
    }

    /**
     * 设置 控件 宽 高
     *
     * @param view 控件
     * @param w    宽
     * @param h    高
     */
    private fun layoutSize(view: View, w: Float, h: Float) {
        // Because layoutView sets all four margins, this also resets any existing margins to zero.
        layoutView(view, w, h, 0F, 0F, 0F, 0F)
    }

    /**
     * 设置控件 margins
     *
     * @param view        控件
     * @param w           宽
     * @param h           高
     * @param marginLeft  左
     * @param marginTop   上
     */
    private fun layoutMargins(
        view: View,
        w: Float,
        h: Float,
        marginLeft: Float,
        marginTop: Float
    ) {
        // Right and bottom margins are reset to zero.
        layoutView(
            view,
            w,
            h,
            marginLeft,
            marginTop,
            0F, 0F
        )
    }

    /**
     * layout 修改View
     *
     * @param view        控件
     * @param w           宽
     * @param h           高
     * @param marginLeft  左
     * @param marginTop   上
     * @param marginRight 右
     * @param marginBottom 下
     */
    private fun layoutView(
        view: View,
        w: Float,
        h: Float,
        marginLeft: Float,
        marginTop: Float,
        marginRight: Float,
        marginBottom: Float
    ) {
        // The view must sit in a RelativeLayout, or the cast throws. A zero width or height keeps
        // the current value, but the margins are always overwritten. At a 720 px portrait width,
        // scale is 720/1080 ≈ 0.667, so a 212-unit icon becomes 141 px.
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        if (w != 0F) layoutParams.width = (scale * w).toInt()
        if (h != 0F) layoutParams.height = (scale * h).toInt()
        layoutParams.setMargins(
            (scale * marginLeft).toInt(),
            (scale * marginTop).toInt(),
            (scale * marginRight).toInt(),
            (scale * marginBottom).toInt()
        )
        view.layoutParams = layoutParams
    }

    /**
     * Reassigning layoutParams makes the view request a new layout. Adding the same verb again
     * just sets that rule's value again, so repeated orientation changes do not stack rules.
     */
    private fun View.addRule(verb: Int, subject: Int) { layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply { addRule(verb, subject) } }

    /**
     * 设置TextSize
     */
    private fun setScaledTextSize(view: TextView, size: Int) {
        // Pixel units let the 42-unit design size follow the same scale as the views; at scale
        // 0.667 it becomes 28 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale)
    }

    /**
     * 360 布局修改
     */
    private fun layoutA002() {
        //ico
        layoutMargins(iconImage, 212F, 212F, 40F, 214F)
        //appName
        appNameText.setTextColor(Color.BLACK)
        // A zero width keeps the XML width; the text sits to the right of the icon (left 40 +
        // width 212 = 252, and the text starts at 290).
        layoutMargins(appNameText, 0F, 60F, 290F, 236F)
        setScaledTextSize(appNameText, 42)
        //bottomFrame
        layoutSize(bottomFrame, 0F, 162F)
        // The bottom bar is pinned to the bottom of the screen, with its height fixed at 162
        // units.
        bottomFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        //安装按钮
        layoutSize(installButton, 720F, 116F)
        tootTipAnimation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // The animation is pinned to the bottom, 67 units above it, and 115 units in from the
        // left.
        layoutView(tootTipAnimation, 430F, 380F, 115F, 0F, 0F, 67F)
    }

    /**
     * 小米 布局修改
     */
    private fun layoutA004() {
        //ico
        layoutMargins(iconImage, 192F, 192F, 0F, 354F)
        // With centering added, the 0 left margin just keeps the icon horizontally centered.
        iconImage.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)

        //appName
        appNameText.setTextColor(Color.BLACK)
        layoutMargins(appNameText, 0F, 60F, 0F, 580F)
        setScaledTextSize(appNameText, 42)
        appNameText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        // Both the view and its text are centered, so a short or long name stays in the middle.
        appNameText.gravity = Gravity.CENTER

        //bottomFrame
        layoutSize(bottomFrame, 0F, 198F)
        bottomFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)

        //安装按钮
        layoutSize(installButton, 1010F, 118F)
        tootTipAnimation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutView(tootTipAnimation, 430F, 380F, 155F, 0F, 0F, 91F)
    }

    /**
     * vivo 布局修改
     */
    private fun layoutA017() {
        //ico
        layoutMargins(iconImage, 212F, 212F, 46F, 188F)
        //appName
        appNameText.setTextColor(Color.BLACK)
        layoutMargins(appNameText, 0F, 60F, 290F, 214F)
        setScaledTextSize(appNameText, 42)
        //bottomFrame
        layoutSize(bottomFrame, 0F, 152F)
        bottomFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        //安装按钮
        layoutSize(installButton, 816F, 106F)
        tootTipAnimation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutView(tootTipAnimation, 430F, 380F, 115F, 0F, 0F, 67F)
    }

    /**
     * 三星 布局修改
     */
    private fun layoutA022() {
        //ico
        layoutMargins(iconImage, 234F, 234F, 0F, 411F)
        iconImage.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)

        //appName
        appNameText.setTextColor(Color.BLACK)
        layoutMargins(appNameText, 0F, 60F, 0F, 680F)
        setScaledTextSize(appNameText, 42)
        appNameText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameText.gravity = Gravity.CENTER

        //bottomFrame
        layoutView(bottomFrame, 0F, 152F, 0F, 874F, 0F, 0F)

        //安装按钮
        layoutSize(installButton, 582F, 108F)
        // A022 places the bottom bar and the animation from the top, with top margins of 874 and
        // 568, instead of pinning them to the bottom.
        layoutMargins(tootTipAnimation, 430F, 380F, 155F, 568F)


    }

    /**
     * 华为 布局修改
     */
    private fun layoutA023Vertical() {
        //ico
        layoutMargins(iconImage, 216F, 216F, 50F, 196F)
        //appName
        appNameText.setTextColor(Color.BLACK)
        layoutMargins(appNameText, 0F, 60F, 296F, 196F)
        setScaledTextSize(appNameText, 42)
        //bottomFrame
        layoutSize(bottomFrame, 0F, 146F)
        bottomFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        //安装按钮
        layoutSize(installButton, 600F, 90F)
        tootTipAnimation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutView(tootTipAnimation, 430F, 380F, 115F, 0F, 0F, 67F)
    }

    /**
     * 华为 布局修改 (横屏)
     */
    private fun layoutA023Horizontal() {
        //ico
        layoutMargins(iconImage, 216F, 216F, 50F, 196F)
        //appName
        appNameText.setTextColor(Color.BLACK)
        layoutMargins(appNameText, 0F, 60F, 296F, 196F)
        setScaledTextSize(appNameText, 42)
        //bottomFrame
        layoutSize(bottomFrame, 0F, 146F)
        bottomFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        //安装按钮
        layoutSize(installButton, 660F, 90F)
        tootTipAnimation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // In landscape the scale uses a 1920-unit width, so the animation moves further right
        // (575) and sits 62 units above the bottom.
        layoutView(tootTipAnimation, 430F, 380F, 575F, 0F, 0F, 62F)
    }

    /**
     * 获取app icon
     */
    private val appIconBitmap: Bitmap?
        get() {
            // Uses external storage when App.writeSDCard is set, otherwise the app's own path.
            val dir = if (App.writeSDCard) SDCardUtil.getSDPATH() else C.Path.SELF_PATH
            // Adds a trailing slash when the base directory lacks one, so "/sdcard" and "/sdcard/"
            // build the same icon path.
            val dirPath = if (dir.endsWith("/")) dir else "$dir/"
            val iconPath = dirPath + "com.ralbetec.jalnoren/icons/" + appKey + ".png"
            // Reads the bitmap when the icon property is accessed; initView uses the result only
            // when it is non-null.
            return BitmapUtil.getBitmapFromPath(iconPath)
        }

    override fun initListener() {
        super.initListener()
        // Only the install button gets this listener, and onClick also checks for it.
        installButton.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        if (v == installButton) {
            onInstallClicked()
        }
    }

    /**
     * 安装点击
     */
    private fun onInstallClicked() {
        //埋点
        UmengAnalytics.get().sendEventWithMap(
            "D2730283B87D47E21C512A212336A34D",
            channelName,
            getPlacementName(adPlace),
            true
        )
        // Logs the click before starting the download, and closes the page afterwards so the user
        // does not return to it.
        BusinessMarketUtil.openDownloadMarket(appKey)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Reports the page as shown each time it returns to the foreground.
        AiolosAnalytics.get().viewActivating("安装引导页面")
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops the tip sound as soon as the page leaves the foreground.
        releaseMediaPlayer()
    }

    /**
     * 释放提示音播放器
     */
    private fun releaseMediaPlayer() {
        // Setting the field to null afterwards makes a second call do nothing.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * 多类型资源获取 ---> 背景  start
     */

    /**
     * 获取 背景 Bitmap
     *
     * @param orientation 屏幕方向
     */
    private fun getBgBitmap(orientation: Int): Bitmap {
        // The same file name is used for every channel; only the folder from getAssetDir changes.
        return BitmapUtil.getBitmapFromAssets(getAssetDir(orientation) + "/markettip_bg_iv.jpg")
    }

    /**
     * 获取 安装按钮 bitmap
     *
     * @param orientation 屏幕方向
     */
    private fun getInstallBtnBitmap(orientation: Int): Bitmap {
        return BitmapUtil.getBitmapFromAssets(getAssetDir(orientation) + "/markettip_install_btn.png")
    }

    /**
     * 获取 底部阴影 bitmap
     *
     * @param orientation 屏幕方向
     */
    private fun getBottomMaskBitmap(orientation: Int): Bitmap {
        return BitmapUtil.getBitmapFromAssets(getAssetDir(orientation) + "/markettip_bottom_mask_iv.png")
    }

    /**
     * 获取 资源 Asset 目录
     */
    private fun getAssetDir(orientation: Int): String {
        val dir: String
        if (isA023Channel) {
            // A023 and A023_SDK share the a023 folder and pick a subfolder by orientation, for
            // example "markettip/a023/transverse" in landscape.
            dir = "markettip/" + "a023/" + if (isVertical(
                    orientation
                )) "vertical" else "transverse"
        } else {
            // Other channels use their lowercased code as the folder, for example A002 gives
            // "markettip/a002", so that folder must exist in the assets.
            dir =
                "markettip/" + App.get().channel.lowercase()
        }
        return dir
    }

    private fun isVertical(orientation: Int): Boolean {
        // Any value other than portrait, including landscape, is treated as horizontal.
        return orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * 多类型资源获取 ---> 背景  end
     */
    private val isA023Channel: Boolean
        get() = "A023" == App.get().channel || "A023_SDK" == App.get().channel

    /**
     * 获取 渠道名
     */
    private val channelName: String
        get() {
            var channel: String
            // Turns the channel code into the label sent with analytics events; an unknown channel
            // gives an empty string.
            when (App.get().channel) {
                "A002" -> channel = "360"
                "A017" -> channel = "vivo"
                "A004" -> channel = "小米"
                "A023", "A023_SDK" -> channel = "华为"
                "A022" -> channel = "三星"
                else -> channel = ""
            }
            return channel
        }

    /**
     * 获取广告位
     */
    private fun getPlacementName(adPlace: String): String {
        val placementName: String
        // Codes "7" and "33" share one label, and any other code, including the default "0", gives
        // an empty string.
        when (adPlace) {
            "1" -> placementName = "开屏"
            "2" -> placementName = "退屏"
            "4" -> placementName = "左下角"
            "22" -> placementName = "产品MV左下角"
            "3" -> placementName = "父母中心插屏"
            "7", "33" -> placementName = "巴士车"
            else -> placementName = ""
        }
        return placementName
    }


    override fun hideNavigation() {
        // These flags are applied only on API 19 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // Layout-stable and layout-fullscreen let the content draw beneath the status bar,
            // fullscreen hides it, and immersive-sticky brings the bars back only briefly after a
            // swipe.
            window.decorView.systemUiVisibility = uiOptions
        }
    }
}
