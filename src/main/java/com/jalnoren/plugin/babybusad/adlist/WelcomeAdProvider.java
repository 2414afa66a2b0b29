/*
 * Builds the welcome-page ad material list for ad position "4" in two phases. In the first, parsed
 * JSON lists are filtered, each ad's image download moves on to the next whether it succeeds or
 * fails, and processAds puts ads into the inherited show list, with in-time and not-yet-started
 * ads counted against separate limits. In the second, getDisplayAdJson rebuilds candidates from
 * locally cached self-ad JSON, removes repeated app keys, and serialises either one item or up to
 * four with Gson, padding with default ads when there are too few. Parsing and display output both
 * depend on the welcome-material switch in AdManagerPao.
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
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PathUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :欢迎页素材串
 */
public class WelcomeAdProvider extends AdListManager {
    /**
     * Sets the log tag and bundle directory used by the base class, then initialises its keys for
     * position "4", the same id later passed to getDefaultSelfAdData.
     */
    public WelcomeAdProvider() {
        logTag = "左下角";
        bundleDir = "welcomere/";
        super.initKeys("4");
    }

    /**
     * App keys of ads already placed by addToShowList; reset in onListReady and read only by
     * isShown.
     */
    private List<String> shownAppKeys;
    /**
     * Self-ad entries that passed every check in collectCandidates, in the order read; rebuilt on
     * each assembleDisplayJson call.
     */
    private List<ADDetailBean> candidates;
    /**
     * App keys used in the current assembly, shared by collectCandidates and fillWithDefaults so
     * one app is not listed twice.
     */
    private List<String> pickedAppKeys;

    @Override
    public void onJsonParsed(ADJsonBean adJsonBean) {
        // With the switch off, both lists keep whatever they held before.
        if (AdManagerPao.isMediaWelcomReOpen()) {
            commonList = filterWithImage(adJsonBean.getCommon());
            specageList = filterWithImage(adJsonBean.getSpecage());
        }
    }

    @Override
    public void onListReady() {
        // 初始化展示数据列表
        shownAppKeys = new ArrayList<>();
        // The new key list means isShown only sees keys recorded after this point.
        loadCommonList();
        loadSpecageList();
    }

    @Override
    public void downloadAd(ADDetailBean bean) {
        // 下载图片
        downloadImage(bean, new AdListManager.ImageDownloadCallback() {
            @Override
            public void onBegin(ADDetailBean ad) {
                LogUtil.e(logTag, "图片开始下载 ＝ " + ad.getId());
                LogUtil.e(logTag, "图片开始下载 ＝ " + ad.getImage());
            }

            @Override
            public void onDownloaded(ADDetailBean ad, BaseDownloadInfo info) {
                LogUtil.e(logTag, "图片下载完成 ＝ " + ad.getId());
                // Success and failure both advance to the next ad, so one failed image does not
                // stall the remaining downloads.
                downloadNextAd();
            }

            @Override
            public void onError(ADDetailBean ad, BaseDownloadInfo info) {
                LogUtil.e(logTag, "图片下载失败");
                downloadNextAd();
            }
        });
    }

    @Override
    public void processAds(List<ADDetailBean> ads, String adType) {
        for (ADDetailBean ad : ads) {
            // Checked before each ad, so once the list is full the rest of the input is skipped.
            if (isFull()) {
                return;
            }
            ad.setAdType(adType);
            boolean alreadyShown = isShown(getAppKey(ad));
            // An ad that fails the first branch, for example a third in-time ad when adLimit is 2,
            // is still added if it passes the not-started check and selfAdCount is below
            // selfAdLimit.
            if (BusinessAdUtil.inTime(ad.getStartTime(), ad.getEndTime()) && adCount < adLimit && !alreadyShown) {
                adCount++;
                addToShowList(ad);
            } else if (BusinessAdUtil.notStarted(ad.getStartTime()) && selfAdCount < selfAdLimit && !alreadyShown) {
                LogUtil.e(logTag, "未开始 ident==" + ad.getIdent());
                selfAdCount++;
                addToShowList(ad);
            }
        }
    }

    @Override
    public String getDisplayAdJson() {
        // With the switch off the caller gets an empty string, not a JSON array.
        if (AdManagerPao.isMediaWelcomReOpen()) {
            String json = assembleDisplayJson();
            LogUtil.e(logTag, "获取数据 == " + json);
            return json;
        } else {
            return "";
        }
    }

    /**
     * 重新装配数据
     *
     * @return 待展示的广告Json链表
     */
    private String assembleDisplayJson() {
        // 自投放数据索引列表
        candidates = new ArrayList<>();
        // Both lists are replaced before cache is read, so keys from an earlier call do not block
        // apps now.
        pickedAppKeys = new ArrayList<>();

        String selfData = readLocalData(selfAdKey);
        if (!TextUtils.isEmpty(selfData)) {
            // 从缓存中获取自投放广告数
            collectCandidates(selfData);
        }
        // Age-targeted self ads are read second and only when the user age is not "0", so in
        // one-item mode a qualifying selfAdKey entry ranks ahead of them in candidates.
        String selfAdTypeData = readLocalData(selfAdTypeKey);
        // 年龄相关限制应该大于 0 岁
        if (!"0".equals(getUserAge()) && !TextUtils.isEmpty(selfAdTypeData)) {
            collectCandidates(selfAdTypeData);
        }

        // 装配素材串
        return assembleMediaJson();
    }

    /**
     * 装配素材串
     *
     * @return 待展示的广告Json链表
     */
    private String assembleMediaJson() {
        // 最后拼成Json的链条
        String targetJson;

        // 只展示一个素材时装配单个素材串
        if (AdManagerPao.isMediaWelcomReOnlyOne()) {
            // Single mode still yields a JSON array, holding at most one element.
            targetJson = assembleSingleJson();
        } else {
            targetJson = assembleMultipleJson();
        }

        return targetJson;
    }

    /**
     * 装配单个素材串
     *
     * @return 最后展示的自投放数据列表
     */
    private String assembleSingleJson() {
        List<ADMediaBean> adMediaList = new ArrayList<>();
        // 3) 将待补充的自投放广告也加进去
        if (candidates != null && !candidates.isEmpty()) { // 存在待补充的自投放数据
            // Only the first candidate is used; any later ones are ignored.
            ADMediaBean adMediaBean = toMediaBean(candidates.get(0));
            adMediaList.add(adMediaBean);
            return new Gson().toJson(adMediaList);
        } else {// 4) 还是不够的话就找出默认补充数据并装入补充广告位中并补齐
            // Starts from an empty list; fillWithDefaults stops after the first accepted default
            // in this mode.
            List<ADMediaBean> defaultList = fillWithDefaults(adMediaList);
            return new Gson().toJson(defaultList);
        }
    }

    /**
     * 装配多个素材串
     *
     * @return 最后展示的自投放数据列表
     */
    private String assembleMultipleJson() {
        // 能传给展示用的数据串
        List<ADMediaBean> adMediaList = new ArrayList<>();

        if (candidates != null && candidates.size() > 0) {// 存在自投放数据
            // 遍历自投放广告列表，并装入待展示的自投放数据链表
            for (ADDetailBean gdMdDetail : candidates) {
                // Every candidate is converted, even beyond four; the extra are cut below.
                adMediaList.add(toMediaBean(gdMdDetail));
            }
        }

        // 检查自投放广告数量是否足够
        if (adMediaList.size() >= 4) {// 若满足，取前4个
            // subList is a view over adMediaList, serialised straight away.
            List<ADMediaBean> adMediaCompiledList = adMediaList.subList(0, 4);
            return new Gson().toJson(adMediaCompiledList);
        } else {// 若不足，用默认数据补齐
            // Example: two candidates plus defaults for new apps gets two defaults appended,
            // stopping at four.
            List<ADMediaBean> defaultList = fillWithDefaults(adMediaList);
            return new Gson().toJson(defaultList);
        }
    }

    /**
     * 取得单独的ADMediaBean
     */
    @Override
    public ADMediaBean toMediaBean(ADDetailBean gdMdDetail) {
        if (gdMdDetail == null) {
            // A null detail gives a null media bean.
            return null;
        }
        ADMediaBean adMediaBean = new ADMediaBean();
        adMediaBean.setAdType(gdMdDetail.getAdType());
        adMediaBean.setMediaAge(gdMdDetail.getMediaAge());
        adMediaBean.setVertiserId(gdMdDetail.getVertiserId());
        // The app key comes from getAppKey, and the open URL is stored as the app link.
        adMediaBean.setAppKey(getAppKey(gdMdDetail));
        adMediaBean.setAppName(gdMdDetail.getAppName());
        adMediaBean.setAppLink(gdMdDetail.getOpenUrl());
        adMediaBean.setOpenType(gdMdDetail.getOpenType());
        adMediaBean.setAdID(gdMdDetail.getId());
        adMediaBean.setMediaType(gdMdDetail.getMediaType());
        adMediaBean.setUpdateTime(gdMdDetail.getUpdateTime());
        adMediaBean.setExposureUrl(gdMdDetail.getExposureUrl());
        adMediaBean.setAppSize(gdMdDetail.getAppSize());
        adMediaBean.setPm(gdMdDetail.getPm());
        adMediaBean.setCm(gdMdDetail.getCm());
        adMediaBean.setClickUrl(gdMdDetail.getClickUrl());
        adMediaBean.setIdent(gdMdDetail.getIdent());
        adMediaBean.setShowNum(gdMdDetail.getShowNum());
        adMediaBean.setLocalImagePath(gdMdDetail.getLocalImagePath());
        adMediaBean.setTag(gdMdDetail.getTag());
        return adMediaBean;
    }

    /**
     * 装配后续数据
     *
     * @param adMediaList 最终展示数据可能不足自投放数据数量，予以补充
     * @return 补充默认广告数据后的列表
     */
    private List<ADMediaBean> fillWithDefaults(List<ADMediaBean> adMediaList) {
        // 4) 默认数据装配：数量不足时，读取默认数据补充
        String data = AdManagerPao.getDefaultSelfAdData("4");
        // The parsed list replaces whatever the inherited defaultAds field held from an earlier
        // call.
        defaultAds = new Gson().fromJson(data, new TypeToken<List<DefaultDataBean>>() {
        }.getType());

        // 装配默认数据
        if (defaultAds != null && defaultAds.size() > 0) {
            releaseDefaultBlacklist();
            for (DefaultDataBean defDetail : defaultAds) {
                // 取默认数据图片
                String path = getDefaultImage(defDetail);
                // Bare image names get the resource prefix: "a.png" becomes
                // "res/img/xx/g/recommend/a.png", while a path that already has the prefix is
                // kept.
                if (!path.startsWith("res/img/xx/g/recommend/")) {
                    path = "res/img/xx/g/recommend/" + path;
                }
                if (isDefaultAdAvailable(defDetail, path)) {
                    // 设置图片路径
                    if (TextUtils.isEmpty(defDetail.getLocalImagePath())) {
                        // An existing local path is kept; the computed path is only a fallback.
                        defDetail.setLocalImagePath(path);
                    }

                    // 判断一下是否与已有自投广告重复
                    if (isNotPicked(BusinessAdUtil.getAppKeyWithChannel(defDetail))) {

                        // Duplicates are checked against the default's channel-qualified app key,
                        // while pickedAppKeys receives the media bean's key.
                        ADMediaBean mediaBean = toDefaultMediaBean(defDetail);
                        adMediaList.add(mediaBean);

                        // In single mode one accepted default is enough; keys are not recorded
                        // because isNotPicked ignores them there.
                        if (AdManagerPao.isMediaWelcomReOnlyOne()) {
                            break;
                        } else {
                            pickedAppKeys.add(mediaBean.getAppKey());
                            // The cap is tested with == after each add, so a list entering with
                            // fewer than four items stops at exactly four.
                            if (4 == adMediaList.size()) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return adMediaList;
    }

    /**
     * 传入本地中自投放（独插）广告json数据列表
     *
     * @param selfData :自放广告List串
     */
    private void collectCandidates(String selfData) {
        // 1) 读取独插广告数据列表
        final List<ADDetailBean> datas = new Gson().fromJson(selfData, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        // Candidates keep the order of the cached JSON; an entry failing any check is skipped.
        for (ADDetailBean data : datas) {
            // 2) 有效期与启动时间检测
            if (isShowable(data) && isNotPicked(getAppKey(data)) && shouldShowSelfAd(data)) {
                // 3) 将自投放（独插）广告加入待展示广告列表中
                candidates.add(data);
                // Recording the key here makes isNotPicked reject the same app later in this
                // list and among the defaults filled in by fillWithDefaults.
                pickedAppKeys.add(getAppKey(data));     //以防重复

                // Single mode keeps only the first qualifying entry from each cached string, so
                // the second call can still add one more.
                if (AdManagerPao.isMediaWelcomReOnlyOne()) {
                    break;
                }
            }
        }
    }

    @Override
    boolean isImageDownloaded(ADDetailBean ad) {
        // 检查LocalImagePath图片有效性
        final String localImagePath = getLocalImagePath(ad);
        // A valid file at the ad's own path wins and is written back onto the ad.
        if (BBFileUtil.checkFile(localImagePath)) {
            ad.setLocalImagePath(localImagePath);
            return true;
        }

        // 查看是否存在下载图片
        String adImgPath = localImagePath;
        // Only with an active network and SD-card writing does the fallback switch to the icon
        // path built from the app key's package name; otherwise the same failed path is checked
        // again.
        if (NetUtil.isNetActive() && App.writeSDCard) {
            adImgPath = PathUtil.getIconPath(ApkUtil.dealPackageName(getAppKey(ad)));
        }

        // 检查图片有效性
        if (BBFileUtil.checkFile(adImgPath)) {
            ad.setLocalImagePath(adImgPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否已在展示列表中
     */
    private boolean isShown(String appKey) {
        // A null or empty key list counts as nothing shown, so the ad is allowed.
        return shownAppKeys != null && shownAppKeys.size() > 0 && shownAppKeys.contains(appKey);
    }

    /**
     * 判断应用是否不重复
     */
    private boolean isNotPicked(String appKey) {
        // In single mode duplicates are never rejected.
        if (AdManagerPao.isMediaWelcomReOnlyOne()) {
            return true;
        }
        return !(pickedAppKeys != null && pickedAppKeys.size() > 0 && pickedAppKeys.contains(appKey));
    }

    /**
     * 将广告加入展示列表
     *
     * @param ad :自投放广告
     */
    private void addToShowList(ADDetailBean ad) {
        if (assembledAds != null && ad != null) {
            assembledAds.add(ad);
            if (shownAppKeys != null && !TextUtils.isEmpty(getAppKey(ad))) {
                // Only in-time ads record their key, so a not-started ad for an app does not block
                // a later in-time ad for that same app.
                if (isInTime(ad)) {
                    shownAppKeys.add(getAppKey(ad));
                }
            }
        }
    }

    @Override
    public String getDefaultAdJson() {
        // Defaults are loaded and their paths prefixed as in fillWithDefaults, but without app-key
        // deduplication, and the list is trimmed after the loop.
        List<ADMediaBean> defaultList = new ArrayList<>();
        String data = AdManagerPao.getDefaultSelfAdData("4");
        defaultAds = new Gson().fromJson(data, new TypeToken<List<DefaultDataBean>>() {
        }.getType());

        // 装配默认数据
        if (defaultAds != null && defaultAds.size() > 0) {
            releaseDefaultBlacklist();
            for (DefaultDataBean defDetail : defaultAds) {
                // 取默认数据图片
                String path = getDefaultImage(defDetail);
                if (!path.startsWith("res/img/xx/g/recommend/")) {
                    path = "res/img/xx/g/recommend/" + path;
                }
                if (isDefaultAdAvailable(defDetail, path)) {
                    // 设置图片路径
                    if (TextUtils.isEmpty(defDetail.getLocalImagePath())) {
                        defDetail.setLocalImagePath(path);
                    }
                    ADMediaBean mediaBean = toDefaultMediaBean(defDetail);
                    defaultList.add(mediaBean);
                }
            }
            if (AdManagerPao.isMediaWelcomReOnlyOne()) {
                // Math.min keeps subList valid when no default passed, giving "[]".
                List<ADMediaBean> compiledList = defaultList.subList(0, Math.min(1, defaultList.size()));
                return new Gson().toJson(compiledList);
            } else if (defaultList.size() > 4) {
                List<ADMediaBean> compiledList = defaultList.subList(0, 4);
                return new Gson().toJson(compiledList);
            } else {
                return new Gson().toJson(defaultList);
            }
        }
        // Missing default data or an empty parsed list gives an empty string rather than "[]".
        return "";
    }

    @Override
    public void endRequest() {
        super.endRequest();
        // Cleared after super.endRequest, so the flag ends false whatever the base class did.
        requestStarted = false;
    }
}
