/*
 * Manages the exit-screen ad list on top of AdListManager, using the same gate as the other media
 * strategies. The common and specage lists are kept only while the exit-screen media switch is on,
 * and each ad's image download is followed by downloadNextAd on both success and failure.
 * getDisplayAdJson serves an ad only when the switch is on. findShowableAdJson picks the first
 * showable ad that is allowed as a self ad. getDefaultAdJson parses the stored fallback data for
 * type "2" into defaultAds and then returns the first default ad's JSON.
 */
package com.jalnoren.plugin.babybusad.adlist;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * ============================================
 * <p>
 * 描述：退屏广告管理器
 * <p>
 * ============================================
 */
public class ShutdownAdStrategy extends AdListManager {

    public ShutdownAdStrategy() {
        logTag = "退屏";
        // Sets logTag and bundleDir before initKeys runs, so both are already assigned when the
        // superclass is called.
        bundleDir = "shutdown/";
        // Key "2" is also the type passed to getDefaultSelfAdData in getDefaultAdJson; keep the two equal.
        super.initKeys("2");
    }

    @Override
    public void onJsonParsed(ADJsonBean adJsonBean) {
        // While the switch is off, the previously parsed lists are left untouched rather than
        // emptied.
        if (isMediaOpen()) {
            commonList = filterWithImage(adJsonBean.getCommon());
            specageList = filterWithImage(adJsonBean.getSpecage());
        }
    }

    //判断开关是否打开
    private boolean isMediaOpen() {
        // Requires a build that is neither combined-transport nor a super app, with the
        // exit-screen switch turned on.
        return !ApkUtil.isCombinedTransport() && !ApkUtil.isSuperApp()
                && AdManagerPao.isMediaShutDownOpen();
    }

    /**
     * The common list loads before the specage list, which sets their order in the queue.
     */
    @Override
    public void onListReady() {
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
                LogUtil.e(logTag, "图片下载完成 ＝ " + bean.getId());
                // Advancing on success as well as on error lets the download queue reach every ad.
                downloadNextAd();
            }

            @Override
            public void onError(ADDetailBean bean, BaseDownloadInfo task) {
                LogUtil.e(logTag, "图片下载失败");
                downloadNextAd();
            }

            @Override
            public void onBegin(ADDetailBean bean) {

            }
        });
    }

    @Override
    public String getDisplayAdJson() {
        if (isMediaOpen()) {
            return findDisplayAdJson();
        }
        // An empty string tells the caller there is no exit-screen ad to display.
        return "";
    }

    @Override
    public String findShowableAdJson(String json) {
        // Scans the parsed beans in order. The first that passes both isShowable and
        // shouldShowSelfAd is converted with toMediaJson; if none pass, an empty string is
        // returned.
        List<ADDetailBean> browseList = new Gson().fromJson(json, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean bean : browseList) {
            if (isShowable(bean)) {
                if (shouldShowSelfAd(bean)) {
                    return toMediaJson(bean);
                }
            }

        }
        return "";
    }

    @Override
    public String getDefaultAdJson() {
        // Reads the fallback ad data stored for type "2". defaultAds is assigned before
        // getFirstDefaultAdJson is called, so that call reads this freshly parsed list.
        String data = AdManagerPao.getDefaultSelfAdData("2");
        //广告兜底逻辑
        defaultAds = new Gson().fromJson(data, new TypeToken<List<DefaultDataBean>>() {
        }.getType());
        return getFirstDefaultAdJson();
    }

    @Override
    public void endRequest() {
        super.endRequest();
        // Clears requestStarted once the superclass has finished ending the request.
        requestStarted = false;
    }
}
