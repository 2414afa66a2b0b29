/*
 * Builds startup-ad analytics events and sends them through UmengAnalytics, turning current state
 * into an event id plus one or two text labels. The channel type comes from
 * BusinessMarketUtil.checkDownloadMarket, the network type from NetUtil, and the ad from
 * StartupAdManager.getMediaBean. When no media bean is present, display and click reports send
 * nothing. Display reporting picks one of four ids from the skip flag crossed with the channel
 * type; when not skipping, it also records an open event through Aiolos and, for default-image
 * ads, a default-open event. Click reporting maps the bean's openType to a label and picks its id
 * from the skip flag.
 */
package com.jalnoren.plugin.startupview.util

import com.jalnoren.aiolos.Aiolos
import com.jalnoren.bean.ADMediaBean
import com.jalnoren.managers.DeviceInfoManager
import com.jalnoren.plugins.pao.AdManagerPao
import com.jalnoren.plugin.startupview.overlay.StartupAdManager
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.BusinessAdUtil
import com.jalnoren.utils.BusinessMarketUtil
import com.jalnoren.utils.NetUtil

/**
 * 开屏广告事件上报。
 */
object AdEventReporter {
    /**
     * 跳转渠道/非跳转渠道-有Wi-Fi/数据网络/无网络
     */
    private const val MARKET_EVENT_ID = "1EA67A5C5EF170FCD61A836A33586831"

    /**
     * 非跳转状态、跳转渠道下的展示事件
     */
    private const val SHORT_EVENT_ID = "0A16C028B3A8119A11C0A31FA01E959B"

    /**
     * 非跳转状态、非跳转渠道下的展示事件
     */
    private const val SKIP_MARKET_EVENT_ID = "488cada247f640ce814cf72f51e115ff"

    /**
     * 跳转状态、跳转渠道下的展示事件
     */
    private const val SUPER_SHOW_EVENT_ID = "6A78B6C861B96977AF76380EF01B7583"

    /**
     * 跳转状态、非跳转渠道下的展示事件
     */
    private const val SKIP_MARKET_SHOW_EVENT_ID = "be020d6b708e4574ade12ccdad3e3d21"

    /**
     * 默认图开屏展示事件
     */
    private const val DEFAULT_OPEN_EVENT_ID = "2FC9476BFA62A16B52704E7D581EFE96"

    /**
     * 跳转状态下的点击事件
     */
    private const val CLICK_SKIP_EVENT_ID = "1FD7C4302E61FF600854C46B6B803CA1"

    /**
     * 非跳转状态下的点击事件
     */
    private const val CLICK_NON_SKIP_EVENT_ID = "F1CF6AE55C343D469D3158E63701FFED"

    /**
     * The ids from here down are public, so code outside this object can reference them; the
     * private ids above are reachable only from this object's methods.
     */
    const val EVENT_BYTE = "418e3b49b3ba493dae094fa0d55e434c"

    const val EVENT_CASE = "0a61410f0f0e482192367048c552944d"

    const val EVENT_CHAR = "b166bb0133864069b0e59fced80d472b"

    const val EVENT_OPEN_SCREEN_REQUEST = "46c09d3456634dc7b271e13888773c74"

    const val EVENT_ELSE = "D5DF1AE929D342BF75BA5DE593AE1624"

    const val EVENT_OPEN_SCREEN_CLICK = "bf7f6864520a4e2aa3fd375f219de6d4"

    const val EVENT_GOTO = "CEBB467BBF3665B9C0884C96883893B8"

    const val EVENT_OPEN_SCREEN_CREATE = "17cf83c05dcc47de92c4d1bac5a9b25f"

    const val EVENT_OPEN_SCREEN_PASS = "05e70cec994746888e18121f89f4ae91"

    const val EVENT_LONG = "22862B4BB7CB9A61EA7E4CAFA57E849A"

    const val EVENT_OPEN_SCREEN_RESULT = "1968682b7a144dc8a3c93d43451f22a8"

    const val EVENT_THIS = "1AB17F2743BC86FA7DD09E56A7D1590B"

    const val EVENT_TRY = "d716026a67684c4895e7ff0db8917512"

    const val EVENT_VOID = "b3b04d4765464b348d552580483853b4"

    /**
     * 上报渠道与网络状态
     * <p>
     * 跳转渠道/非跳转渠道-有Wi-Fi/数据网络/无网络
     */
    fun reportNetworkState() {
        // The first label names the channel type: download-market channels get the jump label, and
        // every other channel gets the non-jump label.
        val label1 = when {
            //跳转渠道
            BusinessMarketUtil.checkDownloadMarket() ->
                "跳转渠道"
            else ->
                "非跳转渠道"
        }

        // Wi-Fi is tested before mobile data, so a device reporting both is labelled WIFI; this
        // label is joined to the channel label with an underscore, e.g. 跳转渠道_WIFI.
        val label2 = when {
            //有Wi-Fi
            NetUtil.isWiFiActive() ->
                "WIFI"
            //数据网络
            NetUtil.isUseTraffic() ->
                "数据网络"
            else ->
                "无网络"
        }

        // Conditions are tried in order and the first true one wins, so without Wi-Fi the label is
        // always 无wifi, whatever the switches say. With Wi-Fi, a closed media switch from either
        // source gives the same label, and missing media data is checked next. Only when Wi-Fi is
        // on, the switch is open and data exists does it fall through to 未知错误.
        val label3 = when {
            //无Wi-Fi
            !NetUtil.isWiFiActive() ->
                "无wifi"
            //自媒体开关打开与否
            !AdManagerPao.isMediaStartUpOpen() ->
                "关闭自媒体开关"
            //自媒体开关关闭
            StartupAdManager.isMediaSwitchClosed() ->
                "关闭自媒体开关"
            //是否有数据且默认图加载完成
            !StartupAdManager.hasMediaData() ->
                "无数据且默认图装完"
            else ->
                "未知错误"
        }
        //打点
        UmengAnalytics.get().sendEventWithMap(MARKET_EVENT_ID, label1 + "_" + label2, label3)
    }

    /**
     * 广告展示上报
     *
     * @param isSkip 是否跳转状态
     */
    fun reportAdDisplay(isSkip: Boolean) {
        //获取当前使用的广告bean
        val mediaBean = StartupAdManager.getMediaBean()
                ?: return
        //上报展示事件
        sendAdDisplayEvent(mediaBean, isSkip)
        //非跳转状态下的属性上报
        if (!isSkip) {
            //打开事件
            Aiolos.getInstance().recordEvent(AppConstants.GUID_OPEN, mediaBean.appKey)
            //默认图打开事件
            reportDefaultAdOpen(mediaBean)
        }
    }

    /**
     * 上报广告展示事件
     *  @param mediaBean 广告bean
     * *
     *  @param isSkip 是否是跳转状态
     */
    private fun sendAdDisplayEvent(mediaBean: ADMediaBean, isSkip: Boolean) {
        //label1
        val label1 = when {
            //通龄自媒体
            BusinessAdUtil.isAllAgeSelfAd(mediaBean.mediaType) ->
                "通龄"
            //单年龄段自媒体
            BusinessAdUtil.isOneAgeSelfAd(mediaBean.mediaType) ->
                BusinessAdUtil.getStrFromMediaAge(mediaBean.mediaAge)
            //独立开屏自媒体
            BusinessAdUtil.isIndependentSelfAd(mediaBean.mediaType) ->
                "独立开屏"
            //默认图
            BusinessAdUtil.isDefaultAd(mediaBean.adType) ->
                "默认图"
            else ->
                "未知错误"
        }

        //自媒体的labe用adid,默认图的用appkey
        val label2 = when {
            //默认图广告
            BusinessAdUtil.isDefaultAd(mediaBean.adType) ->
                //app key
                mediaBean.appKey
            else ->
                //adid
                mediaBean.adID
        }

        //需要记录的事件id
        val eventID: String
        // The id comes from two yes/no inputs, giving four ids: a skip on a download-market
        // channel sends SUPER_SHOW_EVENT_ID, and a skip on any other channel sends
        // SKIP_MARKET_SHOW_EVENT_ID.
        when (isSkip) {
        //跳转
            true -> {
                when {
                //跳转渠道
                    BusinessMarketUtil.checkDownloadMarket() ->
                        eventID = SUPER_SHOW_EVENT_ID
                //非跳转渠道
                    else ->
                        eventID = SKIP_MARKET_SHOW_EVENT_ID
                }
            }
        //非跳转
            else -> {
                // Without skip, a download-market channel sends SHORT_EVENT_ID and any other
                // channel sends SKIP_MARKET_EVENT_ID. Both labels go with it; the second is the
                // app key for default-image ads and the ad id otherwise.
                when {
                //跳转渠道
                    BusinessMarketUtil.checkDownloadMarket() ->
                        eventID = SHORT_EVENT_ID
                //非跳转渠道
                    else ->
                        eventID = SKIP_MARKET_EVENT_ID
                }
            }
        }

        //事件打点
        UmengAnalytics.get().sendEventWithMap(eventID, label1, label2)
    }

    /**
     * 上报默认图的开屏广告打开事件
     */
    private fun reportDefaultAdOpen(mediaBean: ADMediaBean) {
        //  是否是默认图
        if (!BusinessAdUtil.isDefaultAd(mediaBean.adType)) {
            // Only default-image ads send this open event; its second label joins the network
            // string and the device's single-app flag with an underscore.
            return
        }
        //label1 开屏
        //label2 网络状态和设备应用信息
        val label2 = NetUtil.getNetString() + "_" + DeviceInfoManager.get().isOnlyOneJalnorenAppStr()
        //事件打点
        UmengAnalytics.get().sendEventWithMap(DEFAULT_OPEN_EVENT_ID, "开屏", label2)
    }

    /**
     * 广告点击打点上报
     *
     * @param isSkip 是否跳转过了
     */
    fun reportAdClick(isSkip: Boolean) {
        //获得媒体对象
        val mediaBean = StartupAdManager.getMediaBean()
                ?: return
        // A click in the skip state on an openType "0" ad is dropped, but the same click in the
        // non-skip state is still sent, labelled 不操作. Any openType other than "0", "1" or "2" is
        // labelled 未知错误, and the ad id is sent as the second label.
        if (isSkip && mediaBean.openType == "0") {
            //  不操作的时候的点击事件不记录
            return
        }
        //label1 点击类型
        val lable1 = when (mediaBean.openType) {
        //不操作
            "0" ->
                "不操作"
        //直接下载
            "1" ->
                "直接下载"
        //打开网页
            "2" ->
                "打开网页"
            else ->
                "未知错误"
        }

        //事件id
        val eventID = if (isSkip) CLICK_SKIP_EVENT_ID else CLICK_NON_SKIP_EVENT_ID
        //事件打点
        UmengAnalytics.get().sendEventWithMap(eventID, lable1, mediaBean.adID, true)
    }
}
