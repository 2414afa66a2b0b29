/*
 * Manages startup (launch-screen) ads on top of AdListManager. It keeps four lists: cached ads,
 * gated by the startup-ad switch, and the inde, common and specage lists, gated by the media
 * switch. getDisplayAdJson tries sources in a fixed order: JSON stored under adKey, then a
 * third-party marker if the open screen is ready, then JSON stored under independentSelfAdKey,
 * then findDisplayAdJson. findShowableAdJson records the ad it picks in currentAd through its
 * first branch, and getOpenUrl, getAdId and getSystemBrowserFlag read that field. Image URLs and
 * default images follow the screen orientation.
 */
package com.jalnoren.plugin.babybusad.adlist;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UrlUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 开屏广告管理器
 */
public class StartupAdStrategy extends AdListManager {

    public StartupAdStrategy() {
        logTag = "开屏";
        bundleDir = "startup/";
        // Key "1" matches the type passed to getDefaultSelfAdData in getDefaultAdJson.
        super.initKeys("1");
    }

    @Override
    public void onJsonParsed(ADJsonBean adJsonBean) {
        // The cached-ad list has its own gate: the startup-ad switch on, and the build is not a
        // domestic-channel international app. It is independent of the media switch checked below.
        if (AdManagerPao.isAdStartUpOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            // Cached ads are filtered by app, while the inde list below is filtered by channel.
            cachedAds = filterByApps(adJsonBean.getAd());
        }
        if (isMediaOpen()) {
            //加载自广告列表
            indeList = filterByChannel(adJsonBean.getInde());
            //加载通用广告列表
            commonList = filterWithImage(adJsonBean.getCommon());
            //加载自广告列表
            specageList = filterWithImage(adJsonBean.getSpecage());
        }
    }

    //判断开关是否打开
    private boolean isMediaOpen() {
        // True only for a build that is neither combined-transport nor a super app, with the
        // startup media switch on.
        if (!ApkUtil.isCombinedTransport() && !ApkUtil.isSuperApp()
                && AdManagerPao.isMediaStartUpOpen()) {
            return true;
        }
        return false;
    }


    /**
     * Load order sets priority: cached ads, then the inde, common and specage lists.
     */
    @Override
    public void onListReady() {
        //加载缓存广告列表
        loadCachedAds();
        //加载自广告列表
        loadIndeList();
        //加载通用广告列表
        loadCommonList();
        //加载自广告列表
        loadSpecageList();
    }

    @Override
    public void downloadAd(ADDetailBean bean) {
        downloadImage(bean, new ImageDownloadCallback() {
            @Override
            public void onDownloaded(ADDetailBean bean, BaseDownloadInfo task) {
                // Reports success before advancing, so the event is sent for the ad that just
                // finished.
                reportDownloadSuccess(bean);
                downloadNextAd();
            }

            @Override
            public void onError(ADDetailBean bean, BaseDownloadInfo task) {
                LogUtil.e(logTag, "图片下载失败--id=" + bean.getId());
                // A failed download is reported only for ads whose type is exactly "selfad"; the
                // queue then moves on either way.
                reportSelfAd(bean);
                downloadNextAd();
            }

            @Override
            public void onBegin(ADDetailBean bean) {
                reportDownloadStart(bean);
            }
        });
    }


    //按屏幕方向取图片地址
    @Override
    public String getResourceUrl(ADDetailBean bean) {
        // Picks the vertical image on a portrait screen, otherwise the landscape image, and
        // appends it to the resource base URL.
        String zipUrl = App.get().isScreenVertical ? bean.getVerticalImage() : bean.getImage();
        return UrlUtil.getUrl4ResourceUrl() + zipUrl;
    }


    @Override
    public String getDisplayAdJson() {
        LogUtil.e(logTag, "=== getLocalApkData ===");
        //开屏开关打开且不是大陆渠道的国际版本
        if (AdManagerPao.isAdStartUpOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            //返回开屏广告数据
            String local = readPrivateData(adKey);
            LogUtil.e(logTag, "getAdData === " + local);
            // Falls through to the other sources both when the stored JSON is empty and when the
            // startup-ad gate is closed.
            if (!TextUtils.isEmpty(local)) {
                return local;
            }
        }
        //如果缓存返回为空则走老路
        return getThirdOrSelfAdJson();
    }

    private String getThirdOrSelfAdJson() {
        // When the open screen is ready, a third-party marker wins over any self ad.
        if (AdManagerPao.isOpenScreenReady()) {
            //返回第三方广告数据
            return getThirdAdJson();
        } else {
            return getSelfAdJsonIfOpen();
        }
    }

    private String getThirdAdJson() {
        ADMediaBean disBean = new ADMediaBean();
        disBean.setAdType("thirdad");
        // Serializes an otherwise empty ADMediaBean whose only set field is adType "thirdad".
        String str = new Gson().toJson(disBean);
        LogUtil.e(logTag, "str = " + str);
        return str;
    }

    private String getSelfAdJsonIfOpen() {
        if (isMediaOpen()) {
            //返回本地自广告数据
            return getIndependentOrSelfAdJson();
        }
        return "";
    }

    private String getIndependentOrSelfAdJson() {
        //直接去缓存中取出数据
        String local = readPrivateData(independentSelfAdKey);
        LogUtil.e(logTag, "getIndependentAdData === " + local);
        // Stored independent-ad JSON takes priority over searching the lists for an ad.
        if (!TextUtils.isEmpty(local)) {
            return local;
        }

        //获取到要展示的广告
        return findDisplayAdJson();
    }

    public String getOpenUrl() {
        // currentAd is set only by the first branch of findShowableAdJson, so this returns an
        // empty string until that branch has matched.
        if (null != currentAd) {
            return currentAd.getOpenUrl();
        }
        return "";
    }

    final void reportSelfAd(ADDetailBean bean) {
        String adType = bean.getAdType();
        if ("selfad".equals(adType)) {
            sendAdEvent("a5daca3494a4459dbe297232d2f0a15e", bean);
        }
    }

    final void reportDownloadStart(ADDetailBean bean) {
        // Only ad types that BusinessAdUtil.isAd accepts produce download events.
        if (BusinessAdUtil.isAd(bean.getAdType())) {
            sendDownloadStartEvent(bean);
        }
    }

    private void sendDownloadStartEvent(ADDetailBean bean) {
        UmengAnalytics.get().sendEventWithMap("81213C15B554E6CA6AA62181F02590DA",
                BusinessAdUtil.getOpenTypeString(bean.getOpenType()), bean.getId());
    }

    final void reportDownloadSuccess(ADDetailBean bean) {
        if (BusinessAdUtil.isAd(bean.getAdType())) {
            sendDownloadSuccessEvent(bean);
        }
    }

    private void sendDownloadSuccessEvent(ADDetailBean bean) {
        UmengAnalytics.get().sendEventWithMap("5CF41279B210AA7EEF97EBEED44C028A",
                BusinessAdUtil.getOpenTypeString(bean.getOpenType()), bean.getId());
    }


    public String getAdId() {
        if (null != currentAd) {
            return currentAd.getId();
        }
        return "";
    }

    public String getSystemBrowserFlag() {
        if (null != currentAd) {
            //是否使用系统浏览器
            return currentAd.getIsSystemBrowser();
        }
        return "";
    }

    @Override
    public String findShowableAdJson(String json) {
        List<ADDetailBean> browseList = new Gson().fromJson(json, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean bean : browseList) {
            if (isShowable(bean)) {
                // An ad that can be shown and needs an install becomes currentAd and has its show
                // recorded. Ads returned by the later branches leave currentAd unchanged.
                if (canShowAd(bean) && needsInstall(bean)) {
                    this.currentAd = bean;
                    recordShow(bean);
                    return toMediaJson(bean);
                }
                // Self ads must also pass shouldShowSelfAd. Any other type is returned only while
                // WiFi is active, so on mobile data the loop keeps looking.
                if (BusinessAdUtil.isSelfAd(bean.getAdType())) {
                    if (shouldShowSelfAd(bean)) {
                        return toMediaJson(bean);
                    }
                } else if (NetUtil.isWiFiActive()) {
                    return toMediaJson(bean);
                }
            }
        }
        return "";
    }


    @Override
    public String getDefaultAdJson() {
        // Type "1" must match the key given to initKeys. defaultAds is replaced before the first
        // default ad is read.
        String data = AdManagerPao.getDefaultSelfAdData("1");
        //广告兜底逻辑
        defaultAds = new Gson().fromJson(data, new TypeToken<List<DefaultDataBean>>() {
        }.getType());
        return getFirstDefaultAdJson();
    }

    @Override
    public String getDefaultImage(DefaultDataBean bean) {
        return App.get().isScreenVertical ? bean.getVerticalImage() : bean.getImage();
    }

    @Override
    public String getImage(ADDetailBean bean) {
        if (App.get().isScreenVertical) {
            return bean.getVerticalImage();
        } else {
            return bean.getImage();
        }
    }

    @Override
    public boolean hasImage(ADDetailBean bean) {
        // Checks the image for the current orientation, so an ad with only a landscape image
        // counts as having no image on a portrait screen.
        if (App.get().isScreenVertical) {
            return !TextUtils.isEmpty(bean.getVerticalImage());
        } else {
            return !TextUtils.isEmpty(bean.getImage());
        }
    }
}
