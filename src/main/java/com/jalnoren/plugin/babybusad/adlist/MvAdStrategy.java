/*
 * Keeps the list of "mv recommendation" ads on top of AdListManager. It fills and serves that list
 * only while the media switch is on. onJsonParsed keeps the image-filtered common and specage
 * lists, and onListReady loads them. downloadAd fetches each ad's image and then calls
 * downloadNextAd whether or not the download worked. findShowableAdJson returns the media JSON of
 * the first ad that is showable and allowed as a self ad, or an empty string.
 */
package com.jalnoren.plugin.babybusad.adlist;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.BaseDownloadInfo;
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
 * 描述：mv推荐广告管理器
 * <p>
 * ============================================
 */
public class MvAdStrategy extends AdListManager {

    public MvAdStrategy() {
        logTag = "mv推荐";
        bundleDir = "mvre/";
        // Passes this strategy's key "22" to the superclass after logTag and bundleDir are
        // assigned.
        super.initKeys("22");
    }

    @Override
    public void onJsonParsed(ADJsonBean adJsonBean) {
        // When the switch is off, nothing is assigned, so any lists parsed earlier stay as they
        // were and are not cleared.
        if (isMediaOpen()) {
            commonList = filterWithImage(adJsonBean.getCommon());
            specageList = filterWithImage(adJsonBean.getSpecage());
        }
    }

    //判断开关是否打开
    private boolean isMediaOpen() {
        // All three must hold: not a combined-transport build, not a super app, and the mv
        // recommendation switch on.
        return !ApkUtil.isCombinedTransport() && !ApkUtil.isSuperApp()
                && AdManagerPao.isMediaMvReOpen();
    }

    /**
     * The common list is loaded before the specage list, so its ads come first in the queue.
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
        // This message is logged on every call, before the image download starts.
        LogUtil.e(logTag, "文件不存在");
        downloadImage(bean, new ImageDownloadCallback() {
            @Override
            public void onDownloaded(ADDetailBean bean, BaseDownloadInfo task) {
                LogUtil.e(logTag, "图片下载完成 ＝ " + bean.getId());
                // Success and failure both move on to the next ad, so one bad image does not stop
                // the rest of the queue.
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
        // An empty string means there is nothing to display while the switch is off.
        return "";
    }

    @Override
    public String findShowableAdJson(String json) {
        // Walks the parsed list in order and returns on the first match. With [A not showable, B
        // showable and allowed, C], B's JSON is returned and C is never checked.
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
    public void endRequest() {
        super.endRequest();
        // Resets requestStarted after the superclass's endRequest has run.
        requestStarted = false;
    }
}
