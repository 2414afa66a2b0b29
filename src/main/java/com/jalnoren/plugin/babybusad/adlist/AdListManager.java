/*
 * Manages the ad list of one ad position. initKeys derives the storage keys and limits.
 * requestAdList then either takes a JsonInfoBean or falls back to the cached folder. With a bean,
 * it compares the remote update time with the stored one, downloads and unzips the config zip on a
 * worker thread when they differ, and then parseJsonData hands the parsed JSON to the subclass
 * hooks. The entries gathered in assembledAds are split into four buckets, each bucket is saved
 * under its own key, and entries whose image file is missing are queued for one-by-one download
 * through downloadAd and downloadNextAd. Show counts and two blacklists are kept in SpUtil,
 * AdStorage or AdConfig depending on App.writeSDCard, and requestStarted lets only one request run
 * at a time.
 */
package com.jalnoren.plugin.babybusad.adlist;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.bean.RegionListBean;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.bean.AdShowNumBean;
import com.jalnoren.plugin.babybusad.bean.BlackAppBean;
import com.jalnoren.plugin.babybusad.cache.AdStorage;
import com.jalnoren.plugin.babybusad.manager.AdConfig;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.AssetsUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.IOUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.UserUtil;
import com.jalnoren.utils.ZipUtil;
import com.jalnoren.utils.downloadutils.InstallUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for one ad position: it fetches the position's JSON config zip, splits the entries
 * into ad and self-ad lists, queues the ones whose images are missing, and keeps show counts and
 * blacklists. Subclasses supply onJsonParsed, onListReady and downloadAd.
 */
public abstract class AdListManager {

    /**
     * Entries chosen by processAds: at most adLimit in-time entries plus selfAdLimit entries that
     * have not started yet. assembleAdLists splits this list into the buckets below, and isFull
     * compares its size with that sum.
     */
    List<ADDetailBean> assembledAds;
    List<ADDetailBean> adItems;
    /**
     * Storage keys built by initKeys from the ad position. They stay null until initKeys runs, so
     * it must be called before any request or lookup.
     */
    String adKey;

    String selfAdKey;
    String selfAdTypeKey;
    String independentSelfAdKey;
    private List<ADDetailBean> independentSelfAds;
    List<ADDetailBean> allAgeSelfAds;
    List<ADDetailBean> oneAgeSelfAds;
    /**
     * Show counts last loaded by isUnderShowLimit. recordShow and recordShowNum read this field,
     * not storage, so an existing count is raised in place only when isUnderShowLimit ran earlier
     * on this instance.
     */
    List<AdShowNumBean> showNumList;
    protected String bundleDir;

    private String selfAdBlacklistKey;
    private String defaultBlacklistKey;
    private String showNumListKey;
    private String relativePath;
    private String folderPath;
    private String jsonFileName;
    private String adPosition;
    private JsonInfoBean jsonInfo;
    private String jsonSaveKey;

    /**
     * Candidate self-ad lists used by loadIndeList, loadCommonList and loadSpecageList. The common
     * and specage lists lose blacklisted and installed entries in place when they are loaded.
     */
    List<ADDetailBean> indeList;
    List<ADDetailBean> specageList;
    /**
     * Default entries scanned in list order by getFirstDefaultAdJson and releaseDefaultBlacklist.
     * It must be non-null when releaseDefaultBlacklist reaches its loop.
     */
    List<DefaultDataBean> defaultAds;

    /**
     * Ads used by loadCachedAds. updateShowNums and removeInstalledApps remove entries from this
     * list in place before processAds sees it.
     */
    List<ADDetailBean> cachedAds;

    /**
     * Queue of entries whose local image file is missing, rebuilt by every assembleAdLists call.
     * currentIndex points at the entry last handed to downloadAd.
     */
    private List<ADDetailBean> adsToDownload;
    int adCount;
    int selfAdCount;
    int adLimit;
    int selfAdLimit;
    ADDetailBean currentAd;
    private int currentIndex;

    //标记是否已开始请求
    boolean requestStarted = false;
    public String logTag;
    List<ADDetailBean> commonList;

    /**
     * 记录广告位并创建一些key
     */
    public void initKeys(String adPosition) {
        // Example with position "4" and AdConfig age "2": adKey is "ad_4", selfAdKey is
        // "selfad_4_0", selfAdTypeKey is "selfad_4_2", independentSelfAdKey is
        // "selfad_independent_4" and showNumListKey is "ad_show_num_list_4". The age is read only
        // here, so a later age change needs another initKeys call to reach the age-keyed list and
        // jsonSaveKey.
        this.adPosition = adPosition;
        adKey = "ad_" + adPosition;
        selfAdKey = "selfad_" + adPosition + "_0";
        selfAdTypeKey = "selfad_" + adPosition + "_" + AdConfig.get().age;
        independentSelfAdKey = "selfad_independent_" + adPosition;


        selfAdBlacklistKey = "bl_self_" + adPosition;
        defaultBlacklistKey = "bl_def_" + adPosition;
        showNumListKey = "ad_show_num_list_" + adPosition;
        jsonFileName = AdConfig.get().getJsonFileName(adPosition);
        jsonSaveKey = "json_save_" + jsonFileName + "_" + AdConfig.get().age;
        setAdLimit(adPosition);
    }

    /**
     * Position "4" allows five ads and one self-ad, so isFull is reached at six entries. Every
     * other position allows two plus one and is full at three.
     */
    private void setAdLimit(String adPosition) {
        selfAdLimit = 1;
        if (TextUtils.equals("4", adPosition)) {
            adLimit = 5;
        } else {
            adLimit = 2;
        }
    }

    /**
     * 请求入口
     */
    public void requestAdList(JsonInfoBean jsonInfo) {
        LogUtil.e(logTag, "canRequestAdList =" + canRequest());
        // A single guard: a request in progress makes further requests wait until endRequest.
        if (canRequest()) {
            // The flag is set before any work, so a second call that arrives while the zip
            // downloads or unzips is ignored. Each completion and failure path below calls
            // endRequest, which clears the flag. A paused download does not clear it.
            markRequesting();
            // Paths are recomputed on every request because they include the current age, and
            // handleJsonInfo and checkCachedFile both read them.
            initPaths();
            // Clearing assembledAds and both counters means isFull, addAdIfAllowed and
            // addSelfAdIfAllowed start from zero for this request.
            resetLists();
            if (jsonInfo != null) {
                handleJsonInfo(jsonInfo);
            } else {
                // Without a config bean, the request can only reuse what an earlier download left
                // in the folder.
                checkCachedFile();
            }

        }
    }

    private void resetLists() {
        assembledAds = new ArrayList<>();
        adCount = 0;
        selfAdCount = 0;
    }

    /**
     * 初始化路径
     */
    public void initPaths() {
        if (App.writeSDCard) {
            // The relative path is the JSON folder, then bundleDir, then the age and a slash.
            // Example: with age "2" it ends in "2/". folderPath puts the SD root or the app's own
            // root in front of it.
            this.relativePath = PluginJalnorenAd.JSON_FOLDER_PUB + bundleDir + AdConfig.get().age + "/";
            this.folderPath = C.Path.SD_PATH + relativePath;
        } else {
            this.relativePath = "/bb_data/" + bundleDir + AdConfig.get().age + "/";
            this.folderPath = C.Path.SELF_PATH + relativePath;
        }
        LogUtil.e(logTag, "relativePath = " + relativePath);
        LogUtil.e(logTag, "folderPath = " + folderPath);
    }

    private void checkCachedFile() {
        boolean exits = false;
        try {
            // An IOException from the existence check is printed and treated as a missing folder,
            // so the request then just ends.
            exits = App.writeSDCard
                    ? BBFileUtil.checkFileInSdcardDir(relativePath)
                    : BBFileUtil.checkFileInFilesDir(relativePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.e(logTag, "exits =" + exits);
        if (exits) {
            parseJsonData();
        } else {
            endRequest();
        }
    }

    private void handleJsonInfo(JsonInfoBean jsonInfo) {
        if (jsonInfo != null) {
            this.jsonInfo = jsonInfo;
            // The bean passed in is changed in place. Its file field gets the default zip URL
            // prefix, and the local paths are attached for the download and unzip steps.
            this.jsonInfo.setFile(UrlUtil.getUrl4DefaultZip() + this.jsonInfo.getFile());
            this.jsonInfo.setRelativePath(relativePath);
            this.jsonInfo.setFolderPath(folderPath);
            LogUtil.e(logTag, "downloadUrl = " + this.jsonInfo.getFile());

            // The cached folder is reused only when the stored update time equals the bean's and
            // the JSON file is really present. A matching time with a deleted file still triggers
            // a download. needsUpdate runs first and may delete the folder.
            if (!needsUpdate() && jsonFileExists()) {
                LogUtil.e(logTag, "更新时间相同");
                checkCachedFile();
            } else {
                LogUtil.e(logTag, "要更新");
                downloadJsonZip();
            }
        } else {
            endRequest();
        }
    }

    /**
     * An empty stored time, or one that differs from the bean's, counts as stale. Both cases
     * remove the local folder (the empty case inside getLocalUpdateTime), so old JSON and images
     * do not survive into the new download.
     */
    private boolean needsUpdate() {
        String localUpdateTime = getLocalUpdateTime();
        if (TextUtils.isEmpty(localUpdateTime)) {
            return true;
        } else {
            String fileUpdateTime = jsonInfo.getUpdatetime();
            LogUtil.e(logTag, "文件更新时间 = " + fileUpdateTime);
            LogUtil.e(logTag, "本地文件更新时间 = " + localUpdateTime);
            if (!TextUtils.equals(fileUpdateTime, localUpdateTime)) {
                removeLocalResources(folderPath);
                return true;
            }
        }
        return false;
    }

    private boolean jsonFileExists() {
        String path = folderPath + jsonFileName + ".json";
        return BBFileUtil.checkFile(path);
    }

    /**
     * The time lives in the key chain when App.writeSDCard is set and in SpUtil otherwise. It is
     * always stored under jsonSaveKey, so it is kept per JSON file and per age.
     */
    private String getLocalUpdateTime() {
        String localUpdateTime;
        if (App.writeSDCard) {
            localUpdateTime = KeyChainUtil.get().getKeyChain(jsonSaveKey);
        } else {
            localUpdateTime = SpUtil.getString(jsonSaveKey, "");
        }
        if (TextUtils.isEmpty(localUpdateTime)) {
            removeLocalResources(folderPath);
            return "";
        }
        return localUpdateTime;
    }

    /**
     * 下载json配置文件
     */
    private void downloadJsonZip() {
        final String fileUrl = jsonInfo.getFile();
        String fileName = StringUtil.getFileNameWithOutExtension(jsonInfo.getFile());
        // The file name is the URL's last segment without its extension. A URL that yields an
        // empty name ends the request with no download.
        if (TextUtils.isEmpty(fileName)) {
            endRequest();
            return;
        }
        jsonInfo.setFileName(fileName);
        // The zip is saved inside the bean's folder path, and onCompleted passes the saved path to
        // unzipJson. onPause only logs and leaves requestStarted set.
        DownloadManagerPao.startSimpleDownload(fileUrl, DownloadManagerPao.getFilePath(fileUrl, null, null, jsonInfo.getFolderPath()), false, new DownloadListener() {
            @Override
            public void onStart(BaseDownloadInfo downloadInfo) {
                LogUtil.e(logTag, "json zip开始下载");
            }

            @Override
            public void onDownloading(BaseDownloadInfo downloadInfo) {
                LogUtil.e(logTag, "json zip onDownloading url = " + fileUrl);
            }

            @Override
            public void onPause(BaseDownloadInfo downloadInfo) {
                LogUtil.e(logTag, "json zip onPause url = " + fileUrl);
            }

            @Override
            public void onCompleted(BaseDownloadInfo downloadInfo) {
                LogUtil.e(logTag, "json zip下载成功");
                unzipJson(downloadInfo.getFilePath());
            }

            @Override
            public void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String message) {
                LogUtil.e(logTag, "json zip下载失败 url = " + fileUrl);
                endRequest();
            }
        });
    }

    /**
     * On this path, unzipping runs on a ThreadManager worker, so parseJsonData, the subclass hooks
     * and the first image download also start on that worker thread.
     */
    private void unzipJson(final String zipPath) {
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                unzipJsonFile(zipPath, new JsonUnzipCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.e(logTag, "json 解压成功");
                        // The update time is recorded only after a successful unzip, so a failed
                        // unzip leaves the old stored time for the next comparison. The write is
                        // posted to the UI thread and may land after parseJsonData has finished.
                        saveUpdateTime();
                        parseJsonData();
                    }

                    @Override
                    public void onFailure() {
                        LogUtil.e(logTag, "json 解压失败");
                        endRequest();
                    }
                });
            }
        });
    }

    private void saveUpdateTime() {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                String updateTime = jsonInfo.getUpdatetime();
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(jsonSaveKey, updateTime);
                } else {
                    SpUtil.putString(jsonSaveKey, updateTime);
                }
            }
        });
    }

    /**
     * 解析json数据
     */
    private void parseJsonData() {
        try {
            String fileData = readJsonFile();
            // readJsonFile returns an empty string when the file is missing, and that ends the
            // request here.
            if (TextUtils.isEmpty(fileData)) {
                endRequest();
                return;
            }
            LogUtil.e(logTag, "fileData = " + fileData);

            ADJsonBean adJsonBean = new Gson().fromJson(fileData, ADJsonBean.class);
            // Both hooks run before assembleAdLists, which splits whatever assembledAds holds once
            // they return.
            onJsonParsed(adJsonBean);
            onListReady();

            if (!hasItems(assembledAds)) {
                LogUtil.e(logTag, "mAssembleDataList无数据");
            }
            assembleAdLists();
            downloadFirstAd();
            // endRequest runs once the first image download has been started, not when it
            // finishes. A new request can therefore begin while images from this one are still
            // downloading.
            endRequest();
        } catch (Exception e) {
            // Any exception from Gson, the hooks or the bucket work removes the whole folder. The
            // next request with the same update time then finds no JSON file and downloads it
            // again.
            removeLocalResources(folderPath);
            endRequest();
            e.printStackTrace();
        }
    }

    /**
     * 组装所有列表
     */
    public void assembleAdLists() {
        // 组装个列表
        resetAdItems();
        resetIndependentSelfAds();
        resetAllAgeSelfAds();
        resetOneAgeSelfAds();

        // Each entry goes into the first bucket whose test passes: the adType test first, then the
        // three mediaType tests. An entry that matches none is left out of every bucket and is
        // never saved or queued.
        for (ADDetailBean bean : assembledAds) {
            if (BusinessAdUtil.isAd(bean.getAdType())) {
                adItems.add(bean);
            } else if (BusinessAdUtil.isIndependentSelfAd(bean.getMediaType())) {
                independentSelfAds.add(bean);
            } else if (BusinessAdUtil.isAllAgeSelfAd(bean.getMediaType())) {
                allAgeSelfAds.add(bean);
            } else if (BusinessAdUtil.isOneAgeSelfAd(bean.getMediaType())) {
                oneAgeSelfAds.add(bean);
            }
        }
        // adsToDownload collects only entries whose images must be downloaded, in bucket order: ads,
        // independent, all-age, one-age.
        adsToDownload = new ArrayList<>();
        // Each step compares its bucket with the copy saved earlier and only then overwrites that
        // copy, so comparing and saving must stay in this order inside each step.
        loadAdItems();
        loadIndependentAds();
        loadAllAgeAds();
        loadOneAgeAds();
    }

    /**
     * Rebuilds only adItems from assembledAds and saves it under adKey. It does no image check and
     * leaves the download queue alone.
     */
    void assembleAdItems() {
        resetAdItems();
        for (ADDetailBean bean : assembledAds) {
            if (BusinessAdUtil.isAd(bean.getAdType())) {
                adItems.add(bean);
            }
        }
        saveList(adKey, adItems);
    }


    /**
     * Only the first entry is started here. Its directory is created first because the download
     * writes straight into getAdDir. Later entries go through downloadNextAd, which does not
     * create directories.
     */
    private void downloadFirstAd() {
        if (adsToDownload == null || adsToDownload.size() == 0) {
            return;
        }
        currentIndex = 0;
        ADDetailBean bean = adsToDownload.get(currentIndex);
        if (bean != null) {
            createDirs(bean);
            downloadAd(bean);
        }
    }

    private String readJsonFile() {
        String filePath = folderPath + jsonFileName + ".json";
        LogUtil.e(logTag, "getDataFromFile path = " + filePath);
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        InputStreamReader isr = null;
        FileInputStream input = null;
        try {
            // Lines are joined with no separator. On a read error the partial text read so far is
            // still returned, and all three streams are closed in finally.
            if (BBFileUtil.checkFile(filePath)) {
                input = new FileInputStream(filePath);
                isr = new InputStreamReader(input, "UTF-8");
                bf = new BufferedReader(isr);
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(bf);
            IOUtil.close(isr);
            IOUtil.close(input);
        }
        return stringBuilder.toString();
    }


    void resetAdItems() {
        adItems = new ArrayList<>();
    }

    private void resetIndependentSelfAds() {
        independentSelfAds = new ArrayList<>();
    }

    void resetAllAgeSelfAds() {
        allAgeSelfAds = new ArrayList<>();
    }

    void resetOneAgeSelfAds() {
        oneAgeSelfAds = new ArrayList<>();
    }

    /**
     * Order matters here. updateShowNums drops cached ads that reached their show limit and
     * removeInstalledApps drops installed ones, so processAds fills slots only with entries that
     * can still be shown. processAds tags every cached entry as "ad".
     */
    public void loadCachedAds() {
        if (hasItems(cachedAds)) {
            updateShowNums();
            removeInstalledApps(cachedAds);
            processAds(cachedAds, "ad");
        }
    }

    /**
     * Matches stored counts to cachedAds by ident. A count whose update time differs from the ad's
     * is deleted, so a republished ad starts counting again. A count with the same time that has
     * reached the limit removes the ad. Example: showNum "3" with curShowNum "3" removes the ad,
     * curShowNum "2" keeps it, and showNum "-1" never limits.
     */
    void updateShowNums() {
        String showNumsJson = SpUtil.getString(showNumListKey, "");
        if (TextUtils.isEmpty(showNumsJson)) {
            return;
        }
        List<AdShowNumBean> showNums = new Gson().fromJson(showNumsJson, new TypeToken<List<AdShowNumBean>>() {
        }.getType());
        if (showNums == null || showNums.isEmpty()) {
            return;
        }
        List<String> updateIdents = new ArrayList<>();
        List<String> limitedIdents = new ArrayList<>();
        for (AdShowNumBean showNum : showNums) {
            for (ADDetailBean bean : cachedAds) {
                if (TextUtils.equals(showNum.getIdent(), bean.getIdent())) {
                    if (!TextUtils.equals(showNum.getUpdateTime(), bean.getUpdateTime())) {
                        LogUtil.e(logTag, "更新时间不同 adShowNumBean =" + showNum.getUpdateTime());
                        LogUtil.e(logTag, "更新时间不同 adDetailBean =" + bean.getUpdateTime());
                        updateIdents.add(showNum.getIdent());
                    } else {
                        if (isUnlimitedShow(bean.getShowNum())
                                || !(IntegerUtil.str2Int(showNum.getCurShowNum()) >= IntegerUtil.str2Int(bean.getShowNum()))) {
                            continue;
                        }
                        LogUtil.e(logTag, "展示次数满足条件 adShowNumBean =" + showNum.getCurShowNum());
                        LogUtil.e(logTag, "展示次数满足条件 adDetailBean =" + bean.getShowNum());
                        limitedIdents.add(bean.getIdent());
                    }
                }
            }
        }
        if (updateIdents.size() > 0) {
            removeShowNums(showNums, updateIdents);
        }
        if (limitedIdents.size() > 0) {
            removeAdsByIdent(cachedAds, limitedIdents);
        }
    }

    /**
     * Removes every entry carrying each ident, through the iterator so the list can shrink during
     * the loop.
     */
    private void removeAdsByIdent(List<ADDetailBean> adDetailBeans, List<String> idents) {
        for (String ident : idents) {
            if (adDetailBeans != null && adDetailBeans.size() > 0) {
                Iterator<ADDetailBean> iterator = adDetailBeans.iterator();
                while (iterator.hasNext()) {
                    ADDetailBean bean = iterator.next();
                    if (TextUtils.equals(bean.getIdent(), ident)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * After removal, the remaining counts are written back. When none remain, the stored key is
     * deleted, so an empty list is never stored.
     */
    private void removeShowNums(List<AdShowNumBean> showNums, List<String> idents) {
        for (String ident : idents) {
            if (showNums != null && showNums.size() > 0) {
                Iterator<AdShowNumBean> iterator = showNums.iterator();
                while (iterator.hasNext()) {
                    AdShowNumBean bean = iterator.next();
                    if (TextUtils.equals(bean.getIdent(), ident)) {
                        iterator.remove();
                    }
                }
            }
        }
        if (showNums != null && showNums.size() > 0) {
            saveShowNums(showNums);
        } else {
            SpUtil.remove(showNumListKey);
        }
    }

    /**
     * Unlike the common and specage lists, independent self-ads skip the blacklist and are only
     * filtered for installed apps.
     */
    void loadIndeList() {
        if (hasItems(indeList) && !isFull()) {
            removeInstalledApps(indeList);
            processAds(indeList, "selfad");
        }
    }

    /**
     * filterBlacklist runs first because it may clear or prune the stored blacklist.
     * removeBlacklistedAds then reads that updated blacklist.
     */
    void loadCommonList() {
        filterBlacklist();
        if (hasItems(commonList) && !isFull()) {
            removeBlacklistedAds(commonList);
            removeInstalledApps(commonList);
            processAds(commonList, "selfad");
        }
    }

    void loadSpecageList() {
        if (hasItems(specageList) && !isFull()) {
            removeBlacklistedAds(specageList);
            removeInstalledApps(specageList);
            processAds(specageList, "selfad");
        }
    }


    /**
     * The bucket is saved even when empty, so saveList can delete the stale key. Type "1" makes
     * filterAds compare against the copy stored under adKey.
     */
    private void loadAdItems() {
        if (hasItems(adItems)) {
            filterAds("1", adItems, adsToDownload);
        }
        saveList(adKey, adItems);
    }

    private void loadIndependentAds() {
        if (hasItems(independentSelfAds)) {
            filterAds("3", independentSelfAds, adsToDownload);
        }
        saveList(independentSelfAdKey, independentSelfAds);
    }

    /**
     * The all-age and one-age buckets are saved with saveAdList, which uses AdStorage in SD mode.
     * The ad and independent buckets always go to SpUtil. getAdListJson reads each type from the
     * matching place.
     */
    private void loadAllAgeAds() {
        if (hasItems(allAgeSelfAds)) {
            filterAds("4", allAgeSelfAds, adsToDownload);
        }
        saveAdList(selfAdKey, allAgeSelfAds);
    }

    private void loadOneAgeAds() {
        if (hasItems(oneAgeSelfAds)) {
            filterAds("5", oneAgeSelfAds, adsToDownload);
        }
        saveAdList(selfAdTypeKey, oneAgeSelfAds);
    }

    /**
     * An entry is queued only when its image is missing and every stored entry counts toward
     * readItems. A stored entry with another ident counts. One with the same ident but a new
     * update time counts, and its old image is deleted. One with the same ident and time counts
     * only if its image is missing. Example: three stored entries, one of them with the same ident
     * and time and its image present, give readItems 2, so the entry is not queued.
     */
    private void filterAds(String adInfoType, List<ADDetailBean> detailBeanList, List<ADDetailBean> downloadList) {
        String localListJson = getAdListJson(adInfoType);
        // With no stored copy, or one that parses to nothing, every entry with a missing image is
        // queued.
        if (TextUtils.isEmpty(localListJson)) {
            collectNeedDownload(detailBeanList, downloadList);
            return;
        }
        List<ADDetailBean> localList = new Gson().fromJson(localListJson, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        if (localList == null || localList.size() == 0) {
            collectNeedDownload(detailBeanList, downloadList);
            return;
        }
        for (ADDetailBean netBean : detailBeanList) {
            int readItems = 0;
            for (ADDetailBean localBean : localList) {
                if (TextUtils.equals(localBean.getIdent(), netBean.getIdent())) {
                    if (!TextUtils.equals(localBean.getUpdateTime(), netBean.getUpdateTime())) {
                        readItems++;
                        removeOldResources(localBean, netBean);
                    } else if (isNeedDownload(localBean)) {
                        readItems++;
                    }
                } else {
                    readItems++;
                }
            }
            if (readItems == localList.size() && isNeedDownload(netBean)) {
                LogUtil.e(logTag, "handleListData 要下载 id = " + netBean.getId());
                downloadList.add(netBean);
            } else {
                LogUtil.e(logTag, "handleListData 不要下载 id = " + netBean.getId());
            }
        }
    }

    /**
     * Only the presence of the image file is checked, at the path getLocalImagePath builds, not
     * its content or age.
     */
    public boolean isNeedDownload(ADDetailBean bean) {
        return !BBFileUtil.checkFile(getLocalImagePath(bean));
    }

    private void collectNeedDownload(List<ADDetailBean> detailBeans, List<ADDetailBean> downloadList) {
        for (ADDetailBean bean : detailBeans) {
            if (isNeedDownload(bean)) {
                downloadList.add(bean);
            }
        }
    }

    /**
     * The old file is kept when both entries resolve to the same path, because deleting it would
     * remove the image the new entry uses. Failures are printed and ignored.
     */
    private void removeOldResources(ADDetailBean oldBean, ADDetailBean newBean) {
        try {
            String localPath = getLocalImagePath(oldBean);
            if (TextUtils.equals(localPath, getLocalImagePath(newBean))) {
                return;
            }
            if (BBFileUtil.checkFile(localPath)) {
                LogUtil.e(logTag, "removeResources = id" + oldBean.getId());
                LogUtil.e(logTag, "removeResources = path" + localPath);
                BBFileUtil.deleteFile(localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is the entry's directory plus the file name from the image URL. Two versions with
     * the same image file name therefore share one local file.
     */
    String getLocalImagePath(ADDetailBean bean) {
        return getAdDir(bean) + "/" + StringUtil.getFileName(getImage(bean));
    }

    public String getImage(ADDetailBean bean) {
        return bean.getImage();
    }

    /**
     * The folder and the root are chosen separately. The folder depends on whether adType is "ad"
     * (and, for self-ads, on isOnSdCard), while the root depends only on isOnSdCard. Example: an
     * "ad" entry with mediaType "1" on an SD-enabled device gets the public ad folder under
     * SELF_PATH. The ident ends the path, so each entry has its own directory.
     */
    public String getAdDir(ADDetailBean bean) {
        String adFolder;
        if (isDefaultAd(bean)) {
            adFolder = getAdFolder();
        } else {
            adFolder = getSelfAdFolder(bean);
        }
        if (isOnSdCard(bean)) {
            return C.Path.SD_PATH + adFolder + bundleDir + bean.getIdent();
        } else {
            return C.Path.SELF_PATH + adFolder + bundleDir + bean.getIdent();
        }
    }

    /**
     * Both the time window and the local image file must hold. A missing image makes an in-time
     * entry unshowable.
     */
    boolean isShowable(ADDetailBean bean) {
        if (!isInTime(bean) || !isImageDownloaded(bean)) {
            return false;
        }
        return true;
    }

    boolean isInTime(ADDetailBean bean) {
        return BusinessAdUtil.inTime(bean.getStartTime(), bean.getEndTime());
    }

    /**
     * Besides checking, isUnderShowLimit reloads the showNumList field that recordShow later
     * raises, so for the same ad this call comes before recordShow.
     */
    boolean canShowAd(ADDetailBean bean) {
        if (!BusinessAdUtil.isAd(bean.getAdType())) {
            return false;
        }
        if (!isNetworkOk(bean)) {
            return false;
        }
        if (!isUnderShowLimit(bean)) {
            return false;
        }
        return true;
    }

    /**
     * True for any entry whose open type is not a download action, and for download entries whose
     * app key is not installed. Only installed download entries return false.
     */
    boolean needsInstall(ADDetailBean bean) {
        return !BusinessAdUtil.isDownloadAction(bean.getOpenType()) || !ApkUtil.isInstalled(getAppKey(bean));
    }

    /**
     * Example: showNum "3" with a stored curShowNum of "2" returns true, and "3" returns false. An
     * ad with no stored count, or no stored list at all, is under the limit.
     */
    private boolean isUnderShowLimit(ADDetailBean bean) {
        if (isUnlimitedShow(bean.getShowNum())) {
            return true;
        }
        String json = SpUtil.getString(showNumListKey, "");
        showNumList = new Gson().fromJson(json, new TypeToken<List<AdShowNumBean>>() {
        }.getType());
        if (showNumList == null || showNumList.isEmpty()) {
            return true;
        }
        for (AdShowNumBean numBean : showNumList) {
            if (TextUtils.equals(bean.getIdent(), numBean.getIdent())) {
                return !(IntegerUtil.str2Int(numBean.getCurShowNum()) >= IntegerUtil.str2Int(bean.getShowNum()));
            }
        }
        return true;
    }

    /**
     * Unlimited ads ("-1") are never counted. When the field is empty, a new one-entry list with
     * count 1 replaces whatever storage held. Otherwise the ad's count rises by one, or a new
     * entry is appended.
     */
    void recordShow(ADDetailBean bean) {
        if (isUnlimitedShow(bean.getShowNum())) return;
        if (showNumList == null || showNumList.isEmpty()) {
            recordFirstShow(bean);
        } else {
            incrementShowNum(showNumList, bean);
        }
    }

    /**
     * Same rule as recordShow, with the ident, limit and update time passed as strings instead of
     * an entry.
     */
    public void recordShowNum(String ident, String showNum, String updateTime) {
        if (isUnlimitedShow(showNum)) {
            return;
        }
        if (showNumList == null || showNumList.isEmpty()) {
            List<AdShowNumBean> numBeans = new ArrayList<>();
            numBeans.add(createShowNumBean(ident, showNum, updateTime));
            saveShowNums(numBeans);
        } else {
            incrementShowNumList(showNumList, ident, showNum, updateTime);
        }
    }

    /**
     * 返回是否打开自有广告
     */
    boolean shouldShowSelfAd(ADDetailBean bean) {
        // The blacklist is checked before the push and install rules, so a blacklisted entry stays
        // closed even when it is a push ad.
        if (isBlacklisted(bean)) {
            return false;
        }
        // 自有广告类型是“推送”：只判断是否是黑名单，是黑名单就不打开，不是黑名单就打开
        if (isPushAd(bean)) {
            return true;
        }
        // 自有广告类型是“展示”：判断是否安装，有安装就不打开，没安装就打开
        return !ApkUtil.isInstalled(getAppKey(bean));
    }

    /**
     * A default ad is usable only when its image exists in the assets at defaultPath, its
     * channel-based app key is not installed, and its ident is not on the default-image blacklist.
     */
    boolean isDefaultAdAvailable(DefaultDataBean dataBean, String defaultPath) {
        return AssetsUtil.checkFileExist(App.get(), defaultPath)
                && !ApkUtil.isInstalled(BusinessAdUtil.getAppKeyWithChannel(dataBean))
                && !isDefaultBlacklisted(dataBean);
    }

    String getAdFolder() {
        return App.writeSDCard ? PluginJalnorenAd.AD_FOLDER_PUB : "/bb_gg/";
    }

    private String getSelfAdFolder(ADDetailBean bean) {
        return isOnSdCard(bean) ? PluginJalnorenAd.SELFAD_FOLDER_PUB : "/bb_zmt/";
    }

    /**
     * The type strings match those passed by the four load steps. Any other type returns an empty
     * string, which filterAds treats as no stored copy.
     */
    private String getAdListJson(String type) {
        String listJson = "";
        if ("1".equals(type)) {
            listJson = SpUtil.getString(adKey, "");
        } else if ("3".equals(type)) {
            listJson = SpUtil.getString(independentSelfAdKey, "");
        } else if ("4".equals(type)) {
            listJson = readLocalData(selfAdKey);
        } else if ("5".equals(type)) {
            listJson = readLocalData(selfAdTypeKey);
        }
        return listJson;
    }

    /**
     * Writes only when the serialized list differs from what is stored. A null or empty list
     * deletes the key, so later readers see no copy.
     */
    void saveAdList(String key, List<ADDetailBean> info) {
        if (hasItems(info)) {
            String localJson = readLocalData(key);
            String netJson = new Gson().toJson(info);
            if (TextUtils.isEmpty(localJson) || !TextUtils.equals(localJson, netJson)) {
                writeLocalData(key, netJson);
            }
        } else {
            removeLocalData(key);
        }
    }

    /**
     * Same rule as saveAdList, but always through SpUtil whatever the storage mode.
     */
    void saveList(String key, List<ADDetailBean> info) {
        if (hasItems(info)) {
            String localJson = SpUtil.getString(key, "");
            String netJson = new Gson().toJson(info);
            if (TextUtils.isEmpty(localJson) || !TextUtils.equals(localJson, netJson)) {
                SpUtil.putString(key, netJson);
            }
        } else {
            SpUtil.remove(key);
        }
    }

    /**
     * Collects the blacklist's non-empty idents into a list without duplicates. That list is used
     * only for the allowed check, while pruneBlacklist still gets the full list as stored. Nothing
     * stored means nothing to do.
     */
    private void filterBlacklist() {
        boolean allBlocked = true;
        LogPao.addAdLog(logTag + "黑名单处理");
        List<BlackAppBean> blackList = readBlacklist();
        List<String> blackIdents = new ArrayList<>();
        if (blackList == null || blackList.size() == 0) {
            return;
        }
        for (BlackAppBean blackAppBean : blackList) {
            if (!TextUtils.isEmpty(blackAppBean.getIdent())) {
                blackIdents.add(blackAppBean.getIdent());
            }
        }
        //去掉重复的数据
        List<String> realList = new ArrayList<>();
        for (String ident : blackIdents) {
            if (Collections.frequency(realList, ident) < 1) {
                realList.add(ident);
            }
        }
        // If any common or specage ad would still be allowed, the blacklist is kept (after pruning).
        // If every candidate is blocked, the whole blacklist is cleared so ads can be shown again.
        if (hasItems(commonList)) {
            for (ADDetailBean bean : commonList) {
                if (isAdAllowed(realList, bean)) {
                    allBlocked = false;
                    break;
                }
            }
        }
        if (allBlocked && hasItems(specageList)) {
            for (ADDetailBean bean : specageList) {
                if (isAdAllowed(realList, bean)) {
                    allBlocked = false;
                    break;
                }
            }
        }
        if (allBlocked) {
            clearBlacklist();
        } else {
            pruneBlacklist(blackList);
        }
    }

    /**
     * An entry is allowed only when its ident is not blacklisted, its app key is not installed,
     * that key is not this app's own package, and it is inside its time window.
     */
    private boolean isAdAllowed(List<String> blackIdents, ADDetailBean bean) {
        return !blackIdents.contains(bean.getIdent()) && isAppNotInstalled(getAppKey(bean))
                && !TextUtils.equals(App.get().packName, getAppKey(bean)) && isInTime(bean);
    }

    /**
     * A null or empty installed list counts as not installed.
     */
    private boolean isAppNotInstalled(String tempAppKey) {
        List<String> installPackage = InstallUtil.get().getInstalledApps();
        if (installPackage != null && installPackage.size() > 0 && installPackage.contains(tempAppKey)) {
            return false;
        }
        return true;
    }

    /**
     * Entries are dropped when an ad with the same ident now has a different update time, so
     * republished ads leave the blacklist. The rest is saved back, and an emptied list deletes the
     * key.
     */
    private void pruneBlacklist(List<BlackAppBean> blackList) {
        if (blackList.size() == 0) {
            return;
        }
        if (hasItems(commonList)) {
            blackList = removeRepublished(blackList, commonList);
        }
        if (hasItems(specageList)) {
            blackList = removeRepublished(blackList, specageList);
        }
        saveBlacklist(blackList);
    }

    /**
     * Example: a blacklist entry "x" with update time "a" and a current ad "x" with time "b"
     * removes the entry, while time "a" on both keeps it. Blacklist entries with no current ad of
     * that ident are kept.
     */
    private List<BlackAppBean> removeRepublished(List<BlackAppBean> blackList, List<ADDetailBean> adDetail) {
        for (ADDetailBean bean : adDetail) {
            if (blackList != null && blackList.size() > 0) {
                Iterator<BlackAppBean> it = blackList.iterator();
                while (it.hasNext()) {
                    BlackAppBean b = it.next();
                    if (TextUtils.equals(b.getIdent(), bean.getIdent())) {
                        if (!TextUtils.equals(b.getUpdateTime(), bean.getUpdateTime())) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return blackList;
    }

    /**
     * Each entry gets adType before the time check. In-time entries take an adLimit slot, entries
     * not started yet take a selfAdLimit slot, and expired ones are skipped. Used slots stay used
     * across calls until resetLists, and the loop stops once isFull is true.
     */
    public void processAds(List<ADDetailBean> adsList, String adType) {
        for (ADDetailBean bean : adsList) {
            if (isFull()) {
                return;
            }
            bean.setAdType(adType);
            if (isInTime(bean)) {
                addAdIfAllowed(bean);
            } else if (BusinessAdUtil.notStarted(bean.getStartTime())) {
                addSelfAdIfAllowed(bean);
            }
        }
    }

    /**
     * Only an exact size match counts, using the sum set in setAdLimit. A null assembledAds is
     * never full.
     */
    boolean isFull() {
        int adsNum = adLimit + selfAdLimit;
        if (assembledAds != null && assembledAds.size() == adsNum) {
            return true;
        }
        return false;
    }

    /**
     * Walks backwards so that removals do not shift indices not yet visited. Entries that are not
     * download actions are kept. Download entries with an empty app key are removed, and so are
     * non-push download entries whose key is installed. Push entries stay even when installed.
     */
    private void removeInstalledApps(List<ADDetailBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<String> appList = InstallUtil.get().getInstalledApps();
        for (int i = list.size() - 1; i >= 0; i--) {
            ADDetailBean bean = list.get(i);
            if (!BusinessAdUtil.isDownloadAction(bean.getOpenType())) {
                continue;
            }
            String tempAppKey = getAppKey(bean);
            if (TextUtils.isEmpty(tempAppKey)) {
                list.remove(bean);
            }
            if (!isPushAd(bean)) {
                if (appList.contains(tempAppKey)) {
                    list.remove(bean);
                }
            }
        }
    }

    /**
     * Removes every entry whose ident appears in the stored blacklist. With no stored blacklist
     * the list is unchanged.
     */
    private void removeBlacklistedAds(List<ADDetailBean> adDetail) {
        List<BlackAppBean> blackList = readBlacklist();
        if (blackList != null && blackList.size() > 0) {
            for (BlackAppBean black : blackList) {
                if (adDetail != null && adDetail.size() > 0) {
                    Iterator<ADDetailBean> it = adDetail.iterator();
                    while (it.hasNext()) {
                        ADDetailBean detail = it.next();
                        if (TextUtils.equals(detail.getIdent(), black.getIdent())) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Once adCount reaches adLimit, later entries are skipped rather than replacing earlier ones,
     * so list order decides which entries fill the slots.
     */
    private void addAdIfAllowed(ADDetailBean bean) {
        if (adCount < adLimit) {
            adCount++;
            assembledAds.add(bean);
        }
    }

    private void addSelfAdIfAllowed(ADDetailBean bean) {
        if (selfAdCount < selfAdLimit) {
            selfAdCount++;
            assembledAds.add(bean);
        }
    }


    /**
     * Returns a new list and leaves the input unchanged. An entry is kept when this app's package
     * is in its comma-separated showApps, its region matches and it has an image URL. A null or
     * empty input gives an empty list.
     */
    List<ADDetailBean> filterByApps(List<ADDetailBean> adsList) {
        List<ADDetailBean> showAds = new ArrayList<>();
        if (null != adsList && adsList.size() > 0) {
            showAds = new ArrayList<>();
            for (ADDetailBean bean : adsList) {
                if (matchesPackage(bean.getShowApps())) {
                    if (matchesRegion(bean) && hasImage(bean)) {
                        showAds.add(bean);
                    }
                }
            }
        }
        return showAds;
    }

    /**
     * Same as filterByApps, but the channel check replaces the region check.
     */
    List<ADDetailBean> filterByChannel(List<ADDetailBean> adsList) {
        List<ADDetailBean> showAds = new ArrayList<>();
        if (null != adsList && adsList.size() > 0) {
            showAds = new ArrayList<>();
            for (ADDetailBean bean : adsList) {
                if (matchesPackage(bean.getShowApps())) {
                    if (matchesChannel(bean.getChannel()) && hasImage(bean)) {
                        LogUtil.e(logTag, "inde ident = " + bean.getIdent());
                        showAds.add(bean);
                    }
                }
            }
        }
        return showAds;
    }

    /**
     * Keeps, in a new list, only entries with a non-empty image URL.
     */
    List<ADDetailBean> filterWithImage(List<ADDetailBean> adDetailBeen) {
        List<ADDetailBean> showAds = new ArrayList<>();
        if (null != adDetailBeen && adDetailBeen.size() > 0) {
            showAds = new ArrayList<>();
            for (ADDetailBean bean : adDetailBeen) {
                if (hasImage(bean)) {
                    showAds.add(bean);
                }
            }
        }
        return showAds;
    }

    /**
     * Both channel strings must be non-empty, and the app's channel must equal one comma-separated
     * part.
     */
    private boolean matchesChannel(String channelId) {
        return !TextUtils.isEmpty(channelId)
                && !TextUtils.isEmpty(App.get().channel)
                && containsItem(channelId, App.get().channel);
    }

    private boolean matchesPackage(String packageStr) {
        return !TextUtils.isEmpty(packageStr)
                && !TextUtils.isEmpty(App.get().packName)
                && containsItem(packageStr, App.get().packName);
    }

    /**
     * A country equal to the literal here matches at once. Otherwise at least one region list item
     * must match the device's city or province.
     */
    private boolean matchesRegion(ADDetailBean bean) {
        return "中国".equals(bean.getRegionCountry()) || matchesRegionList(bean);
    }

    private boolean matchesRegionList(ADDetailBean bean) {
        List<RegionListBean> regionList = bean.getRegionList();
        if (regionList != null && regionList.size() > 0) {
            for (RegionListBean regionListBean : regionList) {
                if (matchesRegionItem(regionListBean)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When both cities are set and the device city does not contain the unset marker, the city
     * alone decides, even if the provinces would match. Otherwise the provinces are compared.
     */
    private boolean matchesRegionItem(RegionListBean regionListBean) {
        if (!TextUtils.isEmpty(regionListBean.getCity())
                && !TextUtils.isEmpty(AdConfig.get().city)
                && !AdConfig.get().city.contains("未设置")) {
            return TextUtils.equals(AdConfig.get().city, regionListBean.getCity());
        }
        return matchesProvince(regionListBean);
    }

    private boolean matchesProvince(RegionListBean regionListBean) {
        return !TextUtils.isEmpty(AdConfig.get().province)
                && !TextUtils.isEmpty(regionListBean.getProvinces())
                && TextUtils.equals(AdConfig.get().province, regionListBean.getProvinces());
    }

    /**
     * Each comma-separated part is compared exactly, with no trimming. Example: "a,b" contains
     * "b", but "a, b" does not, because its second part is " b".
     */
    private boolean containsItem(String baseStr, String targetStr) {
        String[] strArrays = baseStr.split(",");
        if (strArrays.length > 0) {
            for (String str : strArrays) {
                if (TextUtils.equals(str, targetStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs an active network and either Wi-Fi or a dlNetType of "2". An entry without that value
     * downloads only on Wi-Fi.
     */
    boolean isNetworkOk(ADDetailBean bean) {
        return NetUtil.isNetActive()
                && (NetUtil.isWiFiActive() || (!TextUtils.isEmpty(bean.getDlNetType()) && "2".equals(bean.getDlNetType())));
    }

    boolean hasImage(ADDetailBean bean) {
        return !TextUtils.isEmpty(bean.getImage());
    }

    /**
     * Advances through adsToDownload one at a time. Past the end it does nothing, and it expects
     * downloadFirstAd to have created adsToDownload.
     */
    void downloadNextAd() {
        currentIndex++;
        if (currentIndex < adsToDownload.size()) {
            // A null slot starts no download, so the chain pauses there until downloadNextAd is
            // called again.
            if (adsToDownload.get(currentIndex) != null) {
                downloadAd(adsToDownload.get(currentIndex));
            }
        }
    }

    /**
     * The directory is created on the SD card or in the files dir to match the root getAdDir
     * picks. Errors are printed and the download goes ahead anyway.
     */
    private void createDirs(ADDetailBean bean) {
        try {
            if (isOnSdCard(bean)) {
                BBFileUtil.createFileToSdcardDir(getAdDir(bean) + "/");
            } else {
                BBFileUtil.createFileToFilesDir(getAdDir(bean) + "/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries with mediaType "1" always stay in private storage, even when App.writeSDCard is set.
     */
    private boolean isOnSdCard(ADDetailBean bean) {
        if (!App.writeSDCard || isImageType(bean)) return false;
        return true;
    }

    boolean isImageDownloaded(ADDetailBean bean) {
        String imgPath = getLocalImagePath(bean);
        if (!BBFileUtil.checkFile(imgPath)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The stored value has the form modified|updateTime written by saveModifiedTime. Example:
     * "1234|u7" is fresh only if the file's lastModified divided by 1000 is 1234 and the entry's
     * update time is "u7". A mismatch, a missing value, or a value without exactly one separator
     * deletes filePath and returns false. On success the stored modified time is copied onto the
     * bean.
     */
    boolean isLocalFresh(ADDetailBean bean, String filePath) {
        String localTime = getLocalTime(bean);
        if (TextUtils.isEmpty(localTime)) {
            removeLocalResources(filePath);
            return false;
        }
        String[] times = localTime.split("\\|");
        String modifiedLocal = "";
        String updateTimeLocal = "";
        if (times.length == 2) {
            modifiedLocal = times[0];
            updateTimeLocal = times[1];
        }
        String modifiedZip = "" + new File(filePath).lastModified() / 1000;
        if (!TextUtils.equals(modifiedZip, modifiedLocal) || !TextUtils.equals(bean.getUpdateTime(), updateTimeLocal)) {
            removeLocalResources(filePath);
            return false;
        }
        bean.setModifiedTime(modifiedLocal);
        return true;
    }

    /**
     * Compares the whole stored value with the update time, so it pairs with saveLocalTime, which
     * stores the bare update time. On a mismatch the entry's directory is deleted and true is
     * returned.
     */
    boolean needsRefresh(ADDetailBean bean) {
        String localTime = getLocalTime(bean);
        if (TextUtils.isEmpty(localTime) || !TextUtils.equals(bean.getUpdateTime(), localTime)) {
            removeLocalResources(getAdDir(bean));
            return true;
        } else {
            return false;
        }
    }

    public String getResourceUrl(ADDetailBean bean) {
        return UrlUtil.getUrl4ResourceUrl() + bean.getImage();
    }

    void downloadImage(final ADDetailBean bean, final ImageDownloadCallback callback) {
        startImageDownload(bean, getResourceUrl(bean), callback);
    }

    /**
     * The zip name recorded on the bean is the file-name part of imageName, and the URL is the
     * resource base plus imageName.
     */
    void downloadImageNamed(ADDetailBean bean, String imageName, ImageDownloadCallback callback) {
        bean.setZipName(StringUtil.getFileName(imageName));
        String fullUrl = UrlUtil.getUrl4ResourceUrl() + imageName;
        startImageDownload(bean, fullUrl, callback);
    }

    /**
     * Without a usable network the request ends and no callback fires, so neither onDownloaded nor
     * onError arrives. Otherwise onBegin runs before the download starts, and the file goes into
     * this entry's getAdDir.
     */
    private void startImageDownload(final ADDetailBean bean, final String url, final ImageDownloadCallback callback) {
        if (!isNetworkOk(bean)) {
            endRequest();
            return;
        }
        callback.onBegin(bean);
        BusinessAdUtil.sendUmeng4DownloadImageCount(adPosition);
        DownloadManagerPao.startSimpleDownload(url, DownloadManagerPao.getFilePath(url, null, null, getAdDir(bean)), false, new DownloadListener() {
            @Override
            public void onStart(BaseDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloading(BaseDownloadInfo downloadInfo) {

            }

            @Override
            public void onPause(BaseDownloadInfo downloadInfo) {

            }

            @Override
            public void onCompleted(BaseDownloadInfo downloadInfo) {
                BusinessAdUtil.sendUmeng4DownloadImageSuccess(adPosition);
                LogUtil.e(logTag, "handleListData 下载成功 ident = " + bean.getIdent());
                callback.onDownloaded(bean, downloadInfo);
            }

            @Override
            public void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String message) {
                LogUtil.e(logTag, "handleListData 下载失败 ident = " + bean.getIdent());
                LogUtil.e(logTag, "handleListData 下载失败 url = " + url);
                callback.onError(bean, downloadInfo);
                BusinessAdUtil.sendUmeng4DownloadImageFauilt(adPosition, errorCode + "_" + message);
            }
        });
    }

    private boolean isImageType(ADDetailBean bean) {
        return "1".equals(bean.getMediaType());
    }

    private boolean isDefaultAd(ADDetailBean bean) {
        return "ad".equals(bean.getAdType());
    }

    /**
     * The key comes from getLocalKey. In SD mode the adType picks the AdStorage area, and an
     * adType other than "ad" or "selfad" yields an empty string.
     */
    String getLocalTime(ADDetailBean bean) {
        String localTime = "";
        String key = getLocalKey(bean);
        LogUtil.e(logTag, "getLocalTime key = " + key);
        if (App.writeSDCard) {
            if ("ad".equals(bean.getAdType())) {
                localTime = AdStorage.get().getAdValue(key);
            } else if ("selfad".equals(bean.getAdType())) {
                localTime = AdStorage.get().getSelfAdValue(key);
            }
        } else {
            localTime = SpUtil.getString(key, "");
        }
        return localTime;
    }

    /**
     * Stores the bare update time, which is the form needsRefresh compares against.
     */
    void saveLocalTime(ADDetailBean bean) {
        String updateTime = bean.getUpdateTime();
        String key = getLocalKey(bean);
        if (App.writeSDCard) {
            if ("selfad".equals(bean.getAdType())) {
                AdStorage.get().putSelfAdValue(key, updateTime);
            } else if ("ad".equals(bean.getAdType())) {
                AdStorage.get().putAdValue(key, updateTime);
            }
        } else {
            SpUtil.putString(key, updateTime);
        }
    }

    /**
     * Posted to the UI thread, so the value is stored after this method returns. It also sets the
     * bean's modified time from the file's lastModified in seconds. In SD mode, entries other than
     * "selfad" go to the ad area.
     */
    void saveModifiedTime(final ADDetailBean bean, final String filePath) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                String modifiedZip = "" + new File(filePath).lastModified() / 1000;
                bean.setModifiedTime(modifiedZip);
                String storeTime = bean.getModifiedTime() + "|" + bean.getUpdateTime();
                String key = getLocalKey(bean);
                if (App.writeSDCard && "selfad".equals(bean.getAdType())) {
                    AdStorage.get().putSelfAdValue(key, storeTime);
                } else if (App.writeSDCard) {
                    AdStorage.get().putAdValue(key, storeTime);
                } else {
                    SpUtil.putString(key, storeTime);
                }
            }
        });
    }


    /**
     * Example: adType "selfad", position "4" and ident "x" give "selfad_save_4_x". Since
     * processAds sets adType, that call changes which key an entry uses.
     */
    String getLocalKey(ADDetailBean bean) {
        return bean.getAdType() + "_save_" + adPosition + "_" + bean.getIdent();
    }


    public String toMediaJson(ADDetailBean detailBean) {
        ADMediaBean mediaBean = toMediaBean(detailBean);
        if (mediaBean == null) {
            return "";
        } else {
            String str = new Gson().toJson(mediaBean);
            LogUtil.e(logTag, "str = " + str);
            return str;
        }
    }

    /**
     * The app key goes through getAppKey, so the channel rule applies, and the local image path is
     * computed rather than copied.
     */
    ADMediaBean toMediaBean(ADDetailBean detailBean) {
        if (detailBean == null) {
            return null;
        }
        ADMediaBean mediaBean = new ADMediaBean();
        mediaBean.setAdType(detailBean.getAdType());
        mediaBean.setMediaAge(detailBean.getMediaAge());
        mediaBean.setVertiserId(detailBean.getVertiserId());
        mediaBean.setAppKey(getAppKey(detailBean));
        mediaBean.setAppName(detailBean.getAppName());
        mediaBean.setAppLink(detailBean.getOpenUrl());
        mediaBean.setOpenType(detailBean.getOpenType());
        mediaBean.setAdID(detailBean.getId());
        mediaBean.setMediaType(detailBean.getMediaType());
        mediaBean.setUpdateTime(detailBean.getUpdateTime());
        mediaBean.setExposureUrl(detailBean.getExposureUrl());
        mediaBean.setAppSize(detailBean.getAppSize());
        mediaBean.setPm(detailBean.getPm());
        mediaBean.setCm(detailBean.getCm());
        mediaBean.setClickUrl(detailBean.getClickUrl());
        mediaBean.setIdent(detailBean.getIdent());
        mediaBean.setShowNum(detailBean.getShowNum());
        mediaBean.setLocalImagePath(getLocalImagePath(detailBean));
        mediaBean.setTag(detailBean.getTag());
        return mediaBean;
    }

    /**
     * Used for the self-ad lists. In SD mode it reads the self-ad area of AdStorage, the same area
     * writeLocalData and removeLocalData use.
     */
    String readLocalData(String key) {
        if (App.writeSDCard) {
            return AdStorage.get().getSelfAdValue(key);
        } else {
            return SpUtil.getString(key, "");
        }
    }

    private void writeLocalData(String key, String value) {
        if (App.writeSDCard) {
            AdStorage.get().putSelfAdValue(key, value);
        } else {
            SpUtil.putString(key, value);
        }
    }

    private void removeLocalData(String key) {
        if (App.writeSDCard) {
            AdStorage.get().removeSelfAdValue(key);
        } else {
            SpUtil.remove(key);
        }
    }

    /**
     * Adds the ident with its update time to the self-ad blacklist, skipping it when an equal
     * BlackAppBean is already there (by BlackAppBean's own equality). The value stored under
     * selfad_<position>_<ident> is removed too.
     */
    private void addBlacklistEntry(String ident, String updateTime) {
        String key = "selfad_" + adPosition + "_" + ident;
        LogUtil.e(logTag, "写入黑名单 ident =" + ident);
        List<BlackAppBean> blackAppBeans;
        String localList = readStoredString(selfAdBlacklistKey);
        if (TextUtils.isEmpty(localList)) {
            blackAppBeans = new ArrayList<>();
            blackAppBeans.add(new BlackAppBean(ident, updateTime));
            LogUtil.e(logTag, "blackList create");
        } else {
            blackAppBeans = readBlacklist();
            if (blackAppBeans != null && blackAppBeans.size() > 0) {
                BlackAppBean blackApp = new BlackAppBean(ident, updateTime);
                if (!blackAppBeans.contains(blackApp)) {
                    blackAppBeans.add(blackApp);
                }
            }
        }
        removeStoredKey(key);
        saveBlacklist(blackAppBeans);
    }

    /**
     * Same steps as addBlacklistEntry for the default-image blacklist, which stores bare idents
     * and skips duplicates by string equality.
     */
    private void addDefaultBlacklistEntry(String ident) {
        String key = "selfad_" + adPosition + "_" + ident;
        LogUtil.e(logTag, "写入默认图黑名单 ident =" + ident);
        List<String> blackAppBeans;
        String localList = readStoredString(defaultBlacklistKey);
        if (TextUtils.isEmpty(localList)) {
            blackAppBeans = new ArrayList<>();
            blackAppBeans.add(ident);
            LogUtil.e(logTag, "DefaultBlackList create");
        } else {
            blackAppBeans = readDefaultBlacklist();
            if (blackAppBeans != null && blackAppBeans.size() > 0) {
                if (!blackAppBeans.contains(ident)) {
                    blackAppBeans.add(ident);
                }
            }
        }
        removeStoredKey(key);
        saveDefaultBlacklist(blackAppBeans);
    }

    private void removeStoredKey(String key) {
        if (App.writeSDCard) {
            AdStorage.get().removeValue(key);
        } else {
            SpUtil.remove(key);
        }
    }

    /**
     * A null or empty list deletes the key instead of storing an empty array, which keeps
     * readBlacklist returning null when there is no blacklist.
     */
    private void saveBlacklist(List<BlackAppBean> blackAppBeans) {
        if (blackAppBeans == null || blackAppBeans.size() == 0) {
            removeStoredKey(selfAdBlacklistKey);
        } else {
            String json = new Gson().toJson(blackAppBeans);
            AdConfig.get().saveValue(selfAdBlacklistKey, json);
        }
    }

    private void clearBlacklist() {
        removeStoredKey(selfAdBlacklistKey);
    }

    public String getDisplayAdJson() {
        return findDisplayAdJson();
    }

    /**
     * Looks in the all-age list first, then the age-specific list, then getDefaultAdJson. That
     * last one returns an empty string unless a subclass overrides it. The first non-empty result
     * wins.
     */
    String findDisplayAdJson() {
        String json = readLocalData(selfAdKey);
        if (!TextUtils.isEmpty(json)) {
            String adJson = findShowableAdJson(json);
            if (!TextUtils.isEmpty(adJson)) {
                return adJson;
            }
        }
        return findSelfAdJson();
    }

    private String findSelfAdJson() {
        String json = readLocalData(selfAdTypeKey);
        if (!TextUtils.isEmpty(json)) {
            String adJson = findShowableAdJson(json);
            if (!TextUtils.isEmpty(adJson)) {
                return adJson;
            }
        }
        return getDefaultAdJson();
    }

    /**
     * Falls back to the APP_AGE metadata integer when the user age is empty.
     */
    String getUserAge() {
        String userAge = UserUtil.getAge4SelfAd();
        return TextUtils.isEmpty(userAge) ? "" + App.get().METADATA.getInt("APP_AGE") : userAge;
    }

    /**
     * Returns the first entry, in list order, that is showable, not blacklisted, a push ad and not
     * installed. The JSON must parse to a list, and no match gives an empty string.
     */
    public String findShowableAdJson(String adListJson) {
        List<ADDetailBean> detailBeans = new Gson().fromJson(adListJson, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean bean : detailBeans) {
            if (isShowable(bean)
                    && !isBlacklisted(bean)
                    && isPushAd(bean)
                    && !ApkUtil.isInstalled(getAppKey(bean))) {
                return toMediaJson(bean);
            }
        }
        return "";
    }

    private boolean isPushAd(ADDetailBean bean) {
        return TextUtils.equals("1", bean.getIsPush());
    }


    /**
     * Only open type "3" has a video URL. Any other type gives an empty string.
     */
    String getVideoUrl(ADDetailBean bean) {
        if ("3".equals(bean.getOpenType())) {
            return UrlUtil.getUrl4ResourceUrl() + bean.getVideo();
        } else {
            return "";
        }
    }


    String getImageUrl(ADDetailBean bean) {
        return UrlUtil.getUrl4ResourceUrl() + bean.getImage();
    }

    private boolean isBlacklisted(ADDetailBean bean) {
        String ident = bean.getIdent();
        List<BlackAppBean> blackList = readBlacklist();
        if (blackList != null && blackList.size() > 0) {
            for (BlackAppBean blackApp : blackList) {
                if (TextUtils.equals(ident, blackApp.getIdent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when nothing is stored or the stored list is empty,
     * so callers check for null.
     */
    private List<BlackAppBean> readBlacklist() {
        String localJson = readStoredString(selfAdBlacklistKey);
        if (!TextUtils.isEmpty(localJson)) {
            List<BlackAppBean> blackList = new Gson().fromJson(localJson, new TypeToken<List<BlackAppBean>>() {
            }.getType());
            if (blackList != null && blackList.size() > 0) {
                return blackList;
            }
        }
        return null;
    }

    /**
     * A path without ".zip" gets it appended before unzipping into the JSON folder. The zip is
     * deleted only after a successful extraction, and an exception calls onFailure.
     */
    private void unzipJsonFile(String zipPath, JsonUnzipCallback callback) {
        LogUtil.e(logTag, "upZip4Json zip 解压 path = " + zipPath);
        try {
            if (!zipPath.endsWith(".zip")) {
                zipPath += ".zip";
            }
            ZipUtil.unzip(zipPath, jsonInfo.getFolderPath());
            if (App.writeSDCard) {
                SDCardUtil.deleteFile4SDCard(zipPath);
            } else {
                BBFileUtil.deleteFile(zipPath);
            }
            callback.onSuccess();
            LogUtil.e(logTag, "json zip 删除");
        } catch (Exception e) {
            callback.onFailure();
            e.printStackTrace();
        }
    }

    /**
     * Unlike the JSON unzip, a failed image unzip also deletes the zip. Both callbacks run on the
     * ThreadManager worker thread.
     */
    void unzipImage(String zipPath, final ADDetailBean bean, final ResourceUnzipCallback callback) {
        final String finalZipPath = zipPath + (zipPath != null && !zipPath.endsWith(".zip") ? ".zip" : "");
        LogUtil.e(logTag, "upZip 解压 path = " + finalZipPath);
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtil.unzip(finalZipPath, getAdDir(bean));
                    if (App.writeSDCard) {
                        SDCardUtil.deleteFile4SDCard(finalZipPath);
                    } else {
                        BBFileUtil.deleteFile(finalZipPath);
                    }
                    callback.onUnzipped(bean);
                    LogUtil.e("zip 删除");
                } catch (Exception e) {
                    e.printStackTrace();
                    BBFileUtil.deleteFile(finalZipPath);
                    callback.onUnzipFailed(bean);
                }
            }
        });
    }

    /**
     * Deletes the directory at filePath through BBFileUtil in either storage mode.
     */
    public void removeLocalResources(String filePath) {
        LogUtil.e(logTag, "removeLocalResources = " + filePath);
        if (App.writeSDCard) {
            BBFileUtil.removeDirectory(filePath);
        } else {
            BBFileUtil.removeDirectory(filePath);
        }
    }

    /**
     * The label depends only on mediaType, and types other than the three listed give an empty
     * label. mediaType must be non-null, because a string switch throws on null.
     */
    private String getAdLabel(ADDetailBean detailBean) {
        String label = "";
        switch (detailBean.getMediaType()) {
            case "1":
                label = "独立开屏";
                break;
            case "2":
                label = "通龄";
                break;
            case "3":
                label = BusinessAdUtil.getStrFromMediaAge(detailBean.getMediaAge());
                break;
        }
        return label;
    }

    boolean hasItems(List<ADDetailBean> listData) {
        return listData != null && !listData.isEmpty();
    }

    /**
     * Reads a stored list straight from SpUtil whatever App.writeSDCard says, and returns its
     * first showable push ad as media JSON.
     */
    public String readPrivateData(String key) {
        String result = SpUtil.getString(key, "");
        LogUtil.e(logTag, "getPrivateData result ＝ " + result);
        if (!TextUtils.isEmpty(result)) {
            return findShowableAdJson(result);
        }
        return "";
    }

    /**
     * Sends the event with the mediaType-based label and the entry id.
     */
    void sendAdEvent(String event, ADDetailBean bean) {
        String label = getAdLabel(bean);
        UmengAnalytics.get().sendEventWithMap(event, label, bean.getId());
    }

    /**
     * 获取showNum是否不限制展示次数
     */
    boolean isUnlimitedShow(String showNum) {
        return TextUtils.equals("-1", showNum);
    }

    /**
     * i stays below the list size only when the loop breaks on a match. Reaching the size means no
     * entry has this ident, so a new entry with count 1 is appended. Example: with counts for a
     * and b, showing c leaves i at 2 and appends c. Each change saves the whole list.
     */
    private void incrementShowNum(List<AdShowNumBean> showNumList, ADDetailBean bean) {
        int i = 0;
        for (AdShowNumBean showNum : showNumList) {
            if (TextUtils.equals(showNum.getIdent(), bean.getIdent())) {
                showNum.setCurShowNum("" + (IntegerUtil.str2Int(showNum.getCurShowNum()) + 1));
                saveShowNums(showNumList);
                break;
            }
            i++;
        }
        if (i == showNumList.size()) {
            showNumList.add(createShowNum(bean));
            saveShowNums(showNumList);
        }
    }

    /**
     * Same matching and append rule as incrementShowNum, with the values passed as strings.
     */
    private void incrementShowNumList(List<AdShowNumBean> showNums, String ident, String showNum, String updateTime) {
        int i = 0;
        for (AdShowNumBean showNumBean : showNums) {
            if (TextUtils.equals(showNumBean.getIdent(), ident)) {
                showNumBean.setCurShowNum("" + (IntegerUtil.str2Int(showNumBean.getCurShowNum()) + 1));
                saveShowNums(showNums);
                break;
            }
            i++;
        }
        if (i == showNums.size()) {
            showNums.add(createShowNumBean(ident, showNum, updateTime));
            saveShowNums(showNums);
        }
    }

    private AdShowNumBean createShowNum(ADDetailBean detail) {
        AdShowNumBean showNum = new AdShowNumBean();
        showNum.setIdent(detail.getIdent());
        showNum.setShowNum(detail.getShowNum());
        showNum.setCurShowNum("1");
        showNum.setUpdateTime(detail.getUpdateTime());
        return showNum;
    }

    private AdShowNumBean createShowNumBean(String ident, String showNum, String updatetime) {
        AdShowNumBean showNumBean = new AdShowNumBean();
        showNumBean.setIdent(ident);
        showNumBean.setShowNum(showNum);
        showNumBean.setCurShowNum("1");
        showNumBean.setUpdateTime(updatetime);
        return showNumBean;
    }


    private void recordFirstShow(ADDetailBean detail) {
        List<AdShowNumBean> numBeen = new ArrayList<>();
        numBeen.add(createShowNum(detail));
        saveShowNums(numBeen);
    }

    void saveShowNums(List<AdShowNumBean> adBean) {
        if (adBean == null || adBean.isEmpty()) {
            SpUtil.remove(showNumListKey);
        } else {
            String showNumJson = new Gson().toJson(adBean);
            SpUtil.putString(showNumListKey, showNumJson);
        }
    }

    /**
     * The count is read and written through AdConfig under localKey, apart from the showNumListKey
     * list. The ident is the third underscore-separated part: for "selfad_4_x" it is "x", the key
     * form addBlacklistEntry removes. A key with fewer than two underscores throws
     * ArrayIndexOutOfBoundsException.
     */
    public void onAdShown(String localKey, String updateTime, String showNum) {
        String curNum = AdConfig.get().getValue(localKey);
        String adIdent = localKey.split("_")[2];
        // With a threshold of 3 and a stored count of 2, currentTime is 3, so the entry is
        // blacklisted and the count is not saved again.
        int showTimes = IntegerUtil.str2Int(showNum);
        int currentTime = IntegerUtil.str2Int(curNum) + 1;
        if (currentTime >= showTimes) {
            // An updateTime of "-1" (a default ad) sends the ident to the default-image blacklist,
            // which holds bare idents. Any other value goes to the self-ad blacklist.
            if ("-1".equals(updateTime)) {
                addDefaultBlacklistEntry(adIdent);
            } else {
                addBlacklistEntry(adIdent, updateTime);
            }
        } else {
            AdConfig.get().saveValue(localKey, "" + currentTime);
        }
    }

    /**
     * releaseDefaultBlacklist runs first, so when every default is blocked the blacklist is
     * cleared before the scan. Image paths without the asset folder get it prepended, so "a.png"
     * becomes "res/img/xx/g/recommend/a.png". The first available default is returned, and its
     * local image path is filled only when empty.
     */
    String getFirstDefaultAdJson() {
        if (defaultAds == null || defaultAds.size() <= 0) {
            return "";
        }
        releaseDefaultBlacklist();
        String defaultPath = "res/img/xx/g/recommend/";
        for (int i = 0; i < defaultAds.size(); i++) {
            DefaultDataBean dataBean = defaultAds.get(i);
            String imgPath = getDefaultImage(dataBean);
            if (!imgPath.startsWith(defaultPath)) {
                imgPath = defaultPath + imgPath;
            }
            if (isDefaultAdAvailable(dataBean, imgPath)) {
                if (TextUtils.isEmpty(dataBean.getLocalImagePath())) {
                    dataBean.setLocalImagePath(imgPath);
                }
                return defaultBeanToJson(dataBean);
            }
        }
        return "";
    }

    private String defaultBeanToJson(DefaultDataBean detailBean) {
        if (detailBean == null) {
            return "";
        }
        ADMediaBean mediaBean = toDefaultMediaBean(detailBean);
        if (mediaBean == null) {
            return "";
        }
        String str = new Gson().toJson(mediaBean);
        LogUtil.e(logTag, "str = " + str);
        return str;
    }

    /**
     * The channel-based app key is used as both the ad id and the app key, and adType is fixed to
     * "default".
     */
    ADMediaBean toDefaultMediaBean(DefaultDataBean detailBean) {
        if (detailBean == null) {
            return null;
        }
        ADMediaBean mediaBean = new ADMediaBean();
        String key = BusinessAdUtil.getAppKeyWithChannel(detailBean);
        mediaBean.setAdID(key);
        mediaBean.setAppKey(key);
        mediaBean.setAppName(detailBean.getAppName());
        mediaBean.setAppLink(detailBean.getOpenUrl());
        mediaBean.setUpdateTime(detailBean.getUpdateTime());
        mediaBean.setIdent(detailBean.getIdent());
        mediaBean.setShowNum(detailBean.getShowNum());
        mediaBean.setLocalImagePath(detailBean.getLocalImagePath());
        mediaBean.setAdType("default");
        return mediaBean;
    }

    public String getDefaultImage(DefaultDataBean dataBean) {
        return dataBean.getImage();
    }


    private boolean isDefaultBlacklisted(DefaultDataBean dataBean) {
        String ident = dataBean.getIdent();
        List<String> blackList = readDefaultBlacklist();
        if (blackList != null && blackList.size() > 0) {//有黑名单
            if (blackList.contains(ident)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a list of the stored default blacklist's non-empty idents without duplicates. With
     * nothing stored there is nothing to release. defaultAds must be non-null by the time the loop
     * below runs.
     */
    void releaseDefaultBlacklist() {
        List<String> blackList = readDefaultBlacklist();
        boolean allBlocked = true;
        List<String> realList = new ArrayList<>();
        if (blackList == null || blackList.size() == 0) {
            return;
        }
        for (String ident : blackList) {
            if (!TextUtils.isEmpty(ident)) {
                realList.add(ident);
            }
        }
        //去掉重复的数据
        List<String> realIdentList = new ArrayList<>();
        for (String ident : realList) {
            if (Collections.frequency(realIdentList, ident) < 1) {
                realIdentList.add(ident);
            }
        }
        // allBlocked stays true only when every default ad is blacklisted, installed, or this app itself.
        // In that case the default blacklist is cleared so the defaults can cycle again.
        for (DefaultDataBean bean : defaultAds) {
            String tempAppKey = BusinessAdUtil.getAppKeyWithChannel(bean);
            if (!realIdentList.contains(bean.getIdent()) && isAppNotInstalled(tempAppKey)
                    && !TextUtils.equals(App.get().packName, tempAppKey)) {
                allBlocked = false;
            }
        }
        if (allBlocked) {
            LogUtil.e(logTag, "释放默认图黑名单");
            removeStoredKey(defaultBlacklistKey);
        }
    }

    private void saveDefaultBlacklist(List<String> blackList) {
        if (blackList == null || blackList.size() == 0) {
            removeStoredKey(defaultBlacklistKey);
        } else {
            String json = new Gson().toJson(blackList);
            AdConfig.get().saveValue(defaultBlacklistKey, json);
        }
    }

    private List<String> readDefaultBlacklist() {
        String localJson = readStoredString(defaultBlacklistKey);
        if (!TextUtils.isEmpty(localJson)) {
            List<String> blackList = new Gson().fromJson(localJson, new TypeToken<List<String>>() {
            }.getType());
            if (blackList != null && blackList.size() > 0) {
                return blackList;
            }
        }
        return null;
    }

    /**
     * Reads the blacklists: from AdStorage's general values in SD mode, otherwise from SpUtil.
     */
    private String readStoredString(String key) {
        if (App.writeSDCard) {
            return AdStorage.get().getValue(key);
        }
        return SpUtil.getString(key, "");
    }

    /**
     * 判断是否可以请求
     */
    private boolean canRequest() {
        return !requestStarted;
    }

    /**
     * 标记开始请求
     */
    private void markRequesting() {
        requestStarted = true;
    }

    /**
     * 结束请求
     */
    public void endRequest() {
        LogUtil.e(logTag, "endRequestAdList");
        requestStarted = false;
    }

    /**
     * When the app's channel equals the literal here and the entry has a value from getOppoAppKey,
     * that value is used; otherwise the entry's own app key is. Install checks, blacklist checks
     * and the media JSON all go through this method.
     */
    String getAppKey(ADDetailBean bean) {
        if (TextUtils.equals(App.get().channel, "A016") && !TextUtils.isEmpty(bean.getOppoAppKey())) {
            return bean.getOppoAppKey();
        } else {
            return bean.getAppKey();
        }
    }

    /**
     * The base version has no default ad and returns an empty string, which ends the
     * findDisplayAdJson chain with nothing.
     */
    public String getDefaultAdJson() {
        return "";
    }

    public abstract void onListReady();

    /**
     * downloadFirstAd calls this with the first queued entry, and downloadNextAd with each later
     * one. The queue advances only when downloadNextAd is called.
     */
    public abstract void downloadAd(ADDetailBean bean);

    public abstract void onJsonParsed(ADJsonBean adJsonBean);

    /**
     * Receives the outcome of unzipJsonFile on the unzip worker thread.
     */
    abstract class JsonUnzipCallback {
        public abstract void onSuccess();

        public abstract void onFailure();
    }

    /**
     * onBegin runs before the download starts, and onDownloaded or onError follow from the
     * download listener. None of them runs when the network check fails.
     */
    abstract class ImageDownloadCallback {
        public abstract void onBegin(ADDetailBean bean);

        public abstract void onDownloaded(ADDetailBean bean, BaseDownloadInfo info);

        public abstract void onError(ADDetailBean bean, BaseDownloadInfo info);
    }

    /**
     * Receives the outcome of unzipImage on the ThreadManager worker thread.
     */
    abstract class ResourceUnzipCallback {
        public abstract void onUnzipped(ADDetailBean bean);

        public abstract void onUnzipFailed(ADDetailBean bean);
    }
}
