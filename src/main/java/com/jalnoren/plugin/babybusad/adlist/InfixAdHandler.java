/*
 * Serves the interstitial slot, which mixes third-party ads with the app's own media. Parsing
 * fills cachedAds and, when media is enabled, commonList and specageList, and onListReady loads
 * all three. assembleAdLists sorts assembledAds into three queues saved under adKey, selfAdKey and
 * selfAdTypeKey. getDisplayAdJson first looks for a showable ad in the adKey list and falls back
 * to findDisplayAdJson when the media switch is on. The chosen ad becomes an ADMediaBean JSON
 * string that also carries video, size and tracking fields.
 */
package com.jalnoren.plugin.babybusad.adlist;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 插屏广告获取和显示逻辑类。
 */
public class InfixAdHandler extends AdListManager {

    public InfixAdHandler() {
        logTag = "插屏";
        bundleDir = "infix/";
        super.initKeys("3");
    }


    @Override
    public void onJsonParsed(ADJsonBean json) {
        //1、国内广告请求
        if (AdManagerPao.isAdInfixOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            cachedAds = filterByApps(json.getAd());
        }
        //2、判断是否解析宝宝广告数据
        if (isMediaOpen()) {
            //3、解析出宝宝common和specage字段
            commonList = filterWithImage(json.getCommon());
            // Both the common and the age-specific media lists are parsed only when isMediaOpen()
            // allows it, so combined-transport and super-app builds never fill them.
            specageList = filterWithImage(json.getSpecage());
        }
    }


    private boolean isMediaOpen() {
        // Media stays off for combined-transport and super-app builds whatever the server switch
        // says. getSelfAdJsonIfOpen checks only the switch.
        return !ApkUtil.isCombinedTransport() && !ApkUtil.isSuperApp() && AdManagerPao.isMediaInfixOpen();
    }


    @Override
    public void onListReady() {
        // Unlike the banner slot, all three lists load without checking a switch, because the
        // switches already gate parsing and display.
        loadCachedAds();
        loadCommonList();
        loadSpecageList();
    }


    @Override
    public void assembleAdLists() {
        //1.清空原有排序好的广告队列
        resetAdItems();
        resetAllAgeSelfAds();
        resetOneAgeSelfAds();
        //2.按类型分拣广告
        for (ADDetailBean tempADBean : assembledAds) {
            // Each ad goes into at most one queue. An adType that marks an ad wins over any
            // mediaType test, and items that match none of the three tests are dropped.
            if (BusinessAdUtil.isAd(tempADBean.getAdType())) {
                adItems.add(tempADBean);
            } else if (BusinessAdUtil.isAllAgeSelfAd(tempADBean.getMediaType())) {
                allAgeSelfAds.add(tempADBean);
            } else if (BusinessAdUtil.isOneAgeSelfAd(tempADBean.getMediaType())) {
                oneAgeSelfAds.add(tempADBean);
            }
        }
        //3.保存各广告队列
        saveList(adKey, adItems);
        // The ad queue is stored with saveList and the two self-ad queues with saveAdList. In this
        // class only the adKey list is read back, by getCachedAdJson.
        saveAdList(selfAdKey, allAgeSelfAds);
        saveAdList(selfAdTypeKey, oneAgeSelfAds);
    }


    @Override
    public String getDisplayAdJson() {
        if (AdManagerPao.isAdInfixOpen()) {
            String adData = getCachedAdJson();
            if (!TextUtils.isEmpty(adData)) {
                return adData;
            }
        }

        // This is reached when the ad switch is off or no stored ad qualifies, so self media
        // serves as the fallback.
        return getSelfAdJsonIfOpen();

    }


    private String getCachedAdJson() {
        //缓存的国内广告列表中是否有可展示的广告
        String adData = readPrivateData(adKey);
        if (!TextUtils.isEmpty(adData)) {
            return adData;
        }
        return "";
    }


    private String getSelfAdJsonIfOpen() {
        if (AdManagerPao.isMediaInfixOpen()) {
            return findDisplayAdJson();
        }
        return "";
    }




    @Override
    public String findShowableAdJson(String srcData) {

        List<ADDetailBean> mediasData = new Gson().fromJson(srcData, new TypeToken<List<ADDetailBean>>() {
        }.getType());

        for (ADDetailBean detailBean : mediasData) {
            //过滤过期广告
            if (!isInTime(detailBean)) continue;

            // A third-party ad that can show and whose app is not yet installed is recorded with
            // recordShow before it is returned. A self ad that fails those checks is still
            // returned, without recordShow, when shouldShowSelfAd allows it.
            if (canShowAd(detailBean) && needsInstall(detailBean)) {
                recordShow(detailBean);
                return toMediaJson(detailBean);
            } else if (BusinessAdUtil.isSelfAd(detailBean.getAdType()) && shouldShowSelfAd(detailBean)) {
                return toMediaJson(detailBean);
            }
        }

        //没有符合的广告
        return "";
    }


    @Override
    public String toMediaJson(ADDetailBean detailBean) {
        //1.创建bean对象，并赋值指定字段
        ADMediaBean mediaBean = new ADMediaBean();
        mediaBean.setAdType(detailBean.getAdType());
        mediaBean.setMediaAge(detailBean.getMediaAge());
        mediaBean.setVertiserId(detailBean.getVertiserId());
        mediaBean.setAppKey(getAppKey(detailBean));
        mediaBean.setAppName(detailBean.getAppName());
        mediaBean.setAppLink(detailBean.getOpenUrl());
        mediaBean.setAppImagePath(getImageUrl(detailBean));
        mediaBean.setOpenType(detailBean.getOpenType());
        mediaBean.setAdID(detailBean.getId());
        mediaBean.setMediaType(detailBean.getMediaType());
        mediaBean.setAppSize(detailBean.getAppSize());
        mediaBean.setUpdateTime(detailBean.getUpdateTime());

        mediaBean.setVideoType(detailBean.getVideoType());
        mediaBean.setVideoTime(detailBean.getVideoTime());
        mediaBean.setIqyId(detailBean.getIqyId());
        // The video address goes through getVideoUrl, just as the image path goes through
        // getImageUrl, rather than being copied from the raw bean field.
        mediaBean.setVideo(getVideoUrl(detailBean));
        mediaBean.setImageWidth(detailBean.getImageWidth());
        mediaBean.setImageHeight(detailBean.getImageHeight());
        mediaBean.setClickUrl(detailBean.getClickUrl());
        mediaBean.setExposureUrl(detailBean.getExposureUrl());
        mediaBean.setIsSystemBrowser(detailBean.getIsSystemBrowser());
        mediaBean.setIdent(detailBean.getIdent());
        mediaBean.setShowNum(detailBean.getShowNum());
        //2.将bean中的属性转化为Json字符串（Gson）
        String str = new Gson().toJson(mediaBean);
        LogUtil.e(logTag, "str = " + str);
        return str;
    }




    /**
     * 结束请求
     */
    @Override
    public void endRequest() {
        super.endRequest();
        // requestStarted is cleared only after the base class cleanup has run.
        requestStarted = false;
    }


    @Override
    public void downloadAd(ADDetailBean adBean) {
    }


}
