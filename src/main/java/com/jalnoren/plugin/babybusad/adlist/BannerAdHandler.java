/*
 * Serves the game banner ad slot on top of AdListManager. Parsed server JSON fills cachedAds,
 * onListReady loads the cached list, and assembleAdLists hands over to assembleAdItems. At display
 * time the list stored under adKey is read through SpUtil and parsed with Gson. The first ad that
 * is in its time window, passes canShowAd and still needs installing is returned as an ADMediaBean
 * JSON string. The result is an empty string when the banner switch is off or no ad qualifies.
 */
package com.jalnoren.plugin.babybusad.adlist;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 游戏banner广告获取和显示逻辑类。
 */
public class BannerAdHandler extends AdListManager {


    public BannerAdHandler() {
        logTag = "游戏banner";
        bundleDir = "banner/";
        // The slot id "17" goes to the base class only after logTag and bundleDir have been
        // assigned.
        super.initKeys("17");
    }


    @Override
    public void onJsonParsed(ADJsonBean json) {
        // Domestic ads are parsed only when the banner switch is on and the build is not a
        // domestic-channel international app; otherwise cachedAds keeps its previous value.
        if (AdManagerPao.isAdBannerOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            //国内广告
            cachedAds = filterByApps(json.getAd());
        }
    }



    @Override
    public void onListReady() {
        // When the banner switch is off, nothing is loaded, so no cached ads are restored for this
        // slot.
        if (AdManagerPao.isAdBannerOpen()) {
            //初始化游戏广告位信息
            loadCachedAds();
        }
    }



    @Override
    public void assembleAdLists() {
        assembleAdItems();
    }


    /**
     * 获取可展示的广告信息。
     */
    @Override
    public String getDisplayAdJson() {
        if (AdManagerPao.isAdBannerOpen()) {
            String showAdData = readPrivateData(adKey);
            if (!TextUtils.isEmpty(showAdData)) {
                return showAdData;
            }
        }
        // The empty string, never null, tells callers that no banner can be shown.
        return "";
    }





    //------------------广告筛选---------------//


    @Override
    public String readPrivateData(String key) {
        String srcData = SpUtil.getString(key, "");
        if (!TextUtils.isEmpty(srcData)) {
            return findShowableAdJson(srcData);
        }
        return "";
    }


    @Override
    public String findShowableAdJson(String srcData) {
        // The stored value is a JSON array of ADDetailBean, and its order sets priority because
        // the loop returns the first ad that passes every check.
        List<ADDetailBean> bannerDetail = new Gson().fromJson(srcData, new TypeToken<List<ADDetailBean>>() {
        }.getType());

        for (ADDetailBean detailBean : bannerDetail) {
            //过滤过期广告
            if (!isInTime(detailBean)) continue;

            if (!canShowAd(detailBean)) {
                continue;
            }

            //判断当前广告是否已经安装，如果已经安装，继续查找下一个广告
            if (!needsInstall(detailBean)) continue;

            return toMediaJson(detailBean);
        }
        return "";
    }




    @Override
    public String toMediaJson(ADDetailBean detailBean) {
        //1.创建bean对象，并赋值指定字段
        ADMediaBean mediaBean = new ADMediaBean();
        // Only the fields the banner needs are copied. App key and image path come from the base
        // helpers getAppKey and getImageUrl, and the open URL is sent as appLink.
        mediaBean.setIdent(detailBean.getIdent());
        mediaBean.setShowNum(detailBean.getShowNum());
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
        mediaBean.setIsSystemBrowser(detailBean.getIsSystemBrowser());
        //2.将bean中的属性转化为Json字符串（Gson）
        String str = new Gson().toJson(mediaBean);
        LogUtil.e(logTag, "str = " + str);
        return str;
    }


    /**
     * Empty, so this slot starts no download for its ads.
     */
    @Override
    public void downloadAd(ADDetailBean adBean) {
    }


}
