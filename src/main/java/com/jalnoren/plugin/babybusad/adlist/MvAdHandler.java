/*
 * Serves the video-screen paster ad slot, whose ads come as a zip of materials unpacked into a
 * per-ad directory. Parsing fills cachedAds when the paster switch is on, and onListReady loads
 * them. downloadAd fetches an ad's zip, unzips it and then moves on to downloadNextAd.
 * isNeedDownload and findShowableAdJson both rely on isMaterialValid, which needs every listed
 * material file on disk and needsRefresh to be false. A displayed ad is returned as a LocalADBean
 * JSON string that points at the ad's folder.
 */
package com.jalnoren.plugin.babybusad.adlist;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.LocalADBean;
import com.jalnoren.bean.MaterialBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

/**
 * 视频界面广告获取和显示逻辑类。
 */
public class MvAdHandler extends AdListManager {


    public MvAdHandler() {
        logTag = "mv界面广告";
        bundleDir = "mv/";
        super.initKeys("16");
    }



    @Override
    public void onJsonParsed(ADJsonBean json) {
        //1、国内广告请求
        if (AdManagerPao.isAdMvPasterOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            cachedAds = filterByApps(json.getAd());
        }
    }




    @Override
    public void onListReady() {
        //初始化mv界面广告位信息
        loadCachedAds();
    }


    @Override
    public void downloadAd(final ADDetailBean adBean) {
        // Only the first ready ad downloads its zip here. downloadNextAd runs after the unzip or the
        // download ends, whether it succeeded or not, so the chain keeps going.
        downloadImageNamed(adBean, adBean.getAdZip(), new ImageDownloadCallback() {
            @Override
            public void onBegin(ADDetailBean detailBean) {

            }

            @Override
            public void onDownloaded(ADDetailBean detailBean, BaseDownloadInfo info) {
                LogUtil.e(logTag, "info.path ==" + info.getFilePath());
                unzipImage(info.getFilePath(), detailBean, new ResourceUnzipCallback() {
                    @Override
                    public void onUnzipped(ADDetailBean detailBean) {
                        // Only the success path saves the local time and count. The unzip-failure
                        // and download-error paths skip that and just move on to downloadNextAd.
                        LogUtil.e(logTag, "解压成功");
                        //保存次数和时间
                        saveLocalTime(detailBean);
                        downloadNextAd();
                    }

                    @Override
                    public void onUnzipFailed(ADDetailBean detailBean) {
                        downloadNextAd();
                    }
                });
            }

            @Override
            public void onError(ADDetailBean detailBean, BaseDownloadInfo info) {
                downloadNextAd();
            }
        });
    }




    /**
     * Any exception from the file checks or from needsRefresh counts as invalid, so isNeedDownload
     * reports true and findShowableAdJson skips the ad.
     */
    private boolean isMaterialValid(ADDetailBean detailBean) {
        try {
            boolean materialExisted = checkAllMaterials(detailBean);
            boolean needUpdate = needsRefresh(detailBean);
            return materialExisted && !needUpdate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean checkAllMaterials(ADDetailBean detailBean) {
        //检查素材文件，素材全部下载完毕就返回true
        List<MaterialBean> materials = detailBean.getMvMaterialList();
        // An ad whose material list is null or empty is never valid, so isNeedDownload reports
        // true for it and it is never chosen for display.
        if (materials != null && materials.size() > 0) {
            for (MaterialBean materialBean : materials) {
                boolean materialReady = checkMaterialFile(detailBean, materialBean);
                if (!materialReady) return false;
            }
            //全部都下载好了
            return true;
        }

        return false;
    }


    //检测单个素材的文件夹:包括视频和图片的检测
    private boolean checkMaterialFile(ADDetailBean detailBean, MaterialBean materialBean) {
        String folderName;
        // Position "1" maps to pre_paster, "2" to pause_paster, and any other value, null
        // included, to bg_paster.
        if ("1".equals(materialBean.getPosition())) {
            folderName = "pre_paster";
        } else if ("2".equals(materialBean.getPosition())) {
            folderName = "pause_paster";
        } else {
            folderName = "bg_paster";
        }
        String folder = getAdDir(detailBean) + "/" + folderName;

        if (!TextUtils.isEmpty(materialBean.getFileName())) {
            // fileName is a comma-separated list. For example, "a.png,b.mp4" at position "2"
            // checks <adDir>/pause_paster/a.png and then b.mp4 in the same folder, and fails at
            // the first missing file.
            String[] imageFiles = materialBean.getFileName().split(",");
            for (String imageFile : imageFiles) {
                String filePath = folder + "/" + imageFile;
                LogUtil.e(logTag, "filePath = " + filePath);
                boolean isExisted = BBFileUtil.checkFile(filePath);
                if (!isExisted) {
                    return false;
                }
            }
            //全部通过检查的就返回true
            return true;
        }

        // A material with no file name has nothing to check and counts as ready.
        return true;
    }



    //------------mv界面广告筛选--------------//

    /**
     * 获取可展示的广告信息。
     */
    @Override
    public String getDisplayAdJson() {
        if (AdManagerPao.isAdMvPasterOpen()) {
            String showAdData = getCachedAdJson();
            LogUtil.e(logTag, "getADData === " + showAdData);
            if (!TextUtils.isEmpty(showAdData)) {
                return showAdData;
            }

        }
        return "";
    }




    private String getCachedAdJson() {
        String str = readPrivateData(adKey);
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        return "";
    }


    @Override
    public String findShowableAdJson(String srcData) {

        List<ADDetailBean> mediasData = new Gson().fromJson(srcData, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean detailBean : mediasData) {
            if (!isInTime(detailBean)) continue;
            if (!canShowAd(detailBean)) continue;

            if (isMaterialValid(detailBean)) {
                //移除已经安装的素材
                List<MaterialBean> materials = detailBean.getMvMaterialList();
                if (materials != null && materials.size() > 0) {
                    Iterator<MaterialBean> iterator = materials.iterator();
                    while (iterator.hasNext()) {
                        MaterialBean materialBean = iterator.next();
                        // Only download-action materials whose app is already installed are
                        // removed. The removal changes just the list parsed from srcData here, not
                        // the stored JSON, and that trimmed list is what toMediaJson sends.
                        if (BusinessAdUtil.isDownloadAction(materialBean.getOpenType())
                                && ApkUtil.isInstalled(materialBean.getAppKey())) {
                            iterator.remove();
                        }
                    }
                }
                //移除已安装的素材后，如果没有素材了就不返回这条广告
                if (materials != null && materials.size() > 0) {
                    // recordShow runs only when at least one material is left. An ad that lost all
                    // its materials falls through to the next ad.
                    recordShow(detailBean);
                    return toMediaJson(detailBean);
                }
            }
        }

        return "";
    }


    @Override
    public String toMediaJson(ADDetailBean detailBean) {
        //1.创建bean对象，并赋值指定字段
        LocalADBean mediaBean = new LocalADBean();
        mediaBean.setAdType(detailBean.getAdType());
        // folderPath is the unzipped ad directory from getAdDir, the same base that
        // checkMaterialFile checks. The click URL sent is the ad's unlock URL.
        mediaBean.setFolderPath(getAdDir(detailBean));
        mediaBean.setExposureUrl(detailBean.getExposureUrl());
        mediaBean.setClickUrl(detailBean.getUnlockUrl());
        mediaBean.setVertiserId(detailBean.getVertiserId());
        mediaBean.setAdId(detailBean.getId());
        mediaBean.setMvMaterialList(detailBean.getMvMaterialList());

        //2.将bean中的属性转化为Json字符串（Gson）
        String str = new Gson().toJson(mediaBean);
        LogUtil.e("str = " + str);
        return str;
    }


    /**
     * 结束请求
     */
    @Override
    public void endRequest() {
        super.endRequest();
        requestStarted = false;
    }


    @Override
    public boolean isNeedDownload(ADDetailBean detailBean) {
        // A download is needed whenever a material file is missing, the material list is empty,
        // the check throws, or needsRefresh returns true.
        return !isMaterialValid(detailBean);
    }

    @Override
    public boolean hasImage(ADDetailBean detailBean) {
        // Here hasImage means the ad has a non-empty zip address, and that zip is what downloadAd
        // fetches.
        return !TextUtils.isEmpty(detailBean.getAdZip());
    }
}
