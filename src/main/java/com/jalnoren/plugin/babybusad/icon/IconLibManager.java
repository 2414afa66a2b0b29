/*
 * Keeps a local directory of app icons in step with a server icon list, and fetches only on WiFi
 * with SD-card writing allowed. fetchIconLibraryList posts the language code, and a status of "1"
 * hands the reply to handleIconLibData, which uses only the first data entry. Without a usable
 * icon directory, that entry's zip package is downloaded and unpacked. Otherwise, icons that are
 * missing or whose update time changed are queued and fetched one at a time through download
 * callbacks. The queue, the server icon list and the stored list JSON are instance fields shared
 * by these asynchronous steps, and the list is written back to AppRunStore by saveIconListCache.
 */
package com.jalnoren.plugin.babybusad.icon;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.IconBean;
import com.jalnoren.bean.IconLibBean;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.listeners.UpzipListener;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.babybusad.api.ApiServiceHolder;
import com.jalnoren.plugin.babybusad.cache.AppRunStore;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.ZipUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description:管理远程icon的获取、下载、缓存
 */

public class IconLibManager {
    private static final String LOG_TAG = "icon库";
    private static volatile IconLibManager instance;
    /**
     * Icons still to fetch. downloadNextIcon consumes this list from the front.
     */
    private List<IconBean> downloadQueue;
    /**
     * Server icon list from the first data entry. Entries are removed as they are dequeued, and
     * whatever remains is what saveIconListCache serializes.
     */
    private List<IconBean> iconBeans;
    private List<IconLibBean.DataBean> iconLibData;
    /**
     * Icon list JSON previously stored in AppRunStore. It is read in handleIconLibData and
     * compared again when saving.
     */
    private String localIconListJson;
    /**
     * Failure counter for fetchIconLibraryList. It is only ever incremented, so once it reaches 3
     * no further retries happen for this singleton.
     */
    private int retryCount;

    /**
     * 获取IconLibManager单例实例，采用双重检查锁定模式
     * 
     * @return IconLibManager实例
     */
    public static IconLibManager getInstance() {
        if (instance == null) {
            synchronized (IconLibManager.class) {
                if (instance == null) {
                    instance = new IconLibManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取icon库列表数据
     * 仅在WiFi环境下且开启SD卡写入权限时执行
     */
    public void fetchIconLibraryList() {
        // Both conditions are rechecked on every retry, so a retry made after WiFi drops returns
        // here without sending a request.
        if (!NetUtil.isWiFiActive() || !App.writeSDCard) {
            return;
        }

        String url = UrlUtil.getURL4JalnorenManager() + "api.php/v4/get_and_logo_list";
        // The language is sent as the decimal text of UIUtil.getLanguageInt().
        String lang = UIUtil.getLanguageInt() + "";

        ApiServiceHolder.getApiService().fetchIconLibrary(url, lang)
                .enqueue(new BBCallback<IconLibBean>() {
                    @Override
                    public void onSuccess(Call<IconLibBean> call, Response<IconLibBean> response) {
                        IconLibBean data = response.body();
                        LogUtil.e(LOG_TAG, "data = " + new Gson().toJson(data));
                        // Any status other than "1" is ignored, and no retry is made.
                        if ("1".equals(data.getStatus())) {
                            handleIconLibData(data);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        LogUtil.e(LOG_TAG, "icon获取异常");
                        // The count is checked before it is incremented. Failures seen with counts
                        // 0, 1 and 2 each start a new request, and a fourth failure, seeing 3,
                        // stops retrying.
                        if (retryCount < 3) {
                            fetchIconLibraryList();
                        }
                        retryCount++;
                    }
                });
    }

    /**
     * 处理从服务器获取的icon库数据
     * 
     * @param data 图标库数据
     */
    private void handleIconLibData(IconLibBean data) {
        // Only the first element of the data list supplies both the icon list and the zip path. A
        // null or empty list leaves the icons untouched.
        iconLibData = data.getData();
        localIconListJson = AppRunStore.getInstance().getIconValue();

        if (iconLibData != null && iconLibData.size() > 0) {
            iconBeans = iconLibData.get(0).getIconBeen();

            if (hasIconCache()) {
                LogUtil.e(LOG_TAG, "有icon库");
                syncLocalIconList(iconBeans, localIconListJson);
            } else {
                LogUtil.e(LOG_TAG, "无icon库");
                downloadIconZip(iconLibData.get(0).getLogozip());
                // The empty argument makes saveIconListCache store a non-empty server list
                // unconditionally. The zip download started just before runs asynchronously and
                // may not have finished yet.
                saveIconListCache("");
            }
        }
    }

    /**
     * 检查是否已有icon缓存
     * 
     * @return 是否已有icon缓存
     */
    private boolean hasIconCache() {
        // A directory counts as a cache only if it holds at least 100 entries. For example, with
        // 40 files the directory is deleted and false is returned, so the caller falls back to the
        // full zip download.
        if (!SDCardUtil.checkFileExist(C.Path.ICON_PATH)) {
            return false;
        }

        File dirFile = new File(C.Path.ICON_PATH);
        File[] files = dirFile.listFiles();

        if (files != null && files.length >= 100) {
            return true;
        }

        SDCardUtil.deleteDir4SDCard(C.Path.ICON_PATH);
        return false;
    }

    /**
     * 同步本地icon列表
     * 
     * @param serverData 服务器数据
     * @param localJson 本地JSON数据
     */
    private void syncLocalIconList(List<IconBean> serverData, String localJson) {
        // Icon files without a stored list cannot be compared by update time. The directory is
        // wiped and the whole zip fetched again, and the list is not saved on this path.
        if (TextUtils.isEmpty(localJson)) {
            LogUtil.e(LOG_TAG, "本地有icon文件但无ilist文件");
            SDCardUtil.deleteDir4SDCard(C.Path.ICON_PATH);
            downloadIconZip(iconLibData.get(0).getLogozip());
            return;
        }

        // The stored list is parsed as a LinkedList of IconBean and matched to server entries by
        // appKey.
        List<IconBean> localData = new Gson().fromJson(localJson,
                new TypeToken<LinkedList<IconBean>>(){}.getType());

        downloadQueue = new ArrayList<>();
        // Missing icons are queued first. They lack a .png, and the update loop below requires the
        // .png to exist, so no icon is queued twice.
        queueMissingIcons(serverData);

        if (serverData != null && serverData.size() > 0) {
            for (IconBean serverBean : serverData) {
                for (IconBean localBean : localData) {
                    if (serverBean.getAppKey().equals(localBean.getAppKey())) {
                        String path = C.Path.ICON_PATH + "/" + serverBean.getAppKey() + ".png";
                        // An existing icon is downloaded again when its server update time differs
                        // from the stored one. break ends the inner search once that entry has
                        // been queued.
                        if (!serverBean.getUpdatetime().equals(localBean.getUpdatetime())
                                && SDCardUtil.checkFileExist(path)) {
                            downloadQueue.add(serverBean);
                            break;
                        }
                    }
                }
            }

            LogUtil.e(LOG_TAG, "mDlList = " + downloadQueue.size());

            // With nothing to fetch, the server list is written only if its JSON differs from the
            // stored JSON.
            if (downloadQueue == null || downloadQueue.size() == 0) {
                saveIconListCache(localIconListJson);
                return;
            }

            // The run starts only when the first queued entry has a logo path. Otherwise nothing
            // is downloaded and the list is not saved in this call.
            if (downloadQueue.get(0).getLogo() != null) {
                downloadNextIcon();
            }
        }
    }

    /**
     * 将缺失的icon加入下载队列
     * 
     * @param data icon数据列表
     */
    private void queueMissingIcons(List<IconBean> data) {
        if (data != null && data.size() > 0) {
            for (IconBean bean : data) {
                // This path has no extension. The icon file itself is checked at this path plus
                // ".png".
                String path = C.Path.ICON_PATH + "/" + bean.getAppKey();

                if (!SDCardUtil.checkFileExist(path + ".png")) {
                    downloadQueue.add(bean);
                }

                // Any file at the extensionless path is deleted, whether or not the icon was
                // queued.
                if (SDCardUtil.checkFileExist(path)) {
                    SDCardUtil.deleteFile4SDCard(path);
                }
            }
        }
    }

    /**
     * 保存icon列表缓存
     * 
     * @param oldCache 旧缓存数据
     */
    private void saveIconListCache(String oldCache) {
        if (iconBeans != null && iconBeans.size() > 0) {
            String newJson = new Gson().toJson(iconBeans);
            // Writing is skipped only when the new JSON equals a non-empty old cache. An empty old
            // cache always forces a write.
            if (TextUtils.isEmpty(oldCache) || !oldCache.equals(newJson)) {
                AppRunStore.getInstance().setIconValue(newJson);
            }
        }
    }

    /**
     * 下载单个icon
     * 
     * @param iconBean icon信息
     */
    private void downloadIcon(IconBean iconBean) {
        // A null entry is skipped by moving straight on to the next queued icon.
        if (iconBean == null) {
            downloadNextIcon();
            return;
        }

        String url = UrlUtil.getUrl4ResourceUrl() + iconBean.getLogo();
        LogUtil.e(LOG_TAG, "url = " + url);

        String path = DownloadManagerPao.getFilePath(url, null, iconBean.getAppKey(), C.Path.ICON_PATH);
        // Completion and failure both advance the queue, so one failed icon does not stop the
        // rest. The downloads run strictly one after another through these callbacks.
        DownloadManagerPao.startSimpleDownload(url, path, true, new DownloadListener() {
            @Override
            public void onStart(BaseDownloadInfo baseDownloadInfo) {
            }

            @Override
            public void onCompleted(BaseDownloadInfo baseDownloadInfo) {
                LogUtil.e(LOG_TAG, "下载成功 iconBean = " + iconBean.getAppKey());
                downloadNextIcon();
            }

            @Override
            public void onFailed(BaseDownloadInfo baseDownloadInfo, int state, String errorMsg) {
                LogUtil.e(LOG_TAG, "下载失败 iconBean = " + iconBean.getAppKey());
                downloadNextIcon();
            }

            @Override
            public void onPause(BaseDownloadInfo baseDownloadInfo) {
            }

            @Override
            public void onDownloading(BaseDownloadInfo baseDownloadInfo) {
            }
        });
    }

    /**
     * 下载队列中的下一个icon
     */
    private void downloadNextIcon() {
        // An empty queue marks the end of a download run, and the remaining list is then saved
        // against the stored JSON.
        if (downloadQueue == null || downloadQueue.size() == 0) {
            LogUtil.e(LOG_TAG, "下载完毕");
            saveIconListCache(localIconListJson);
            return;
        }

        // The entry is taken from the front of the queue, and an equal bean is also removed from
        // iconBeans. Dequeued entries are therefore absent from the list that saveIconListCache
        // writes when the queue empties.
        IconBean bean = downloadQueue.get(0);
        downloadQueue.remove(0);
        iconBeans.remove(bean);
        downloadIcon(bean);
    }

    /**
     * 下载icon压缩包
     * 
     * @param zipPath 压缩包路径
     */
    private void downloadIconZip(final String zipPath) {
        // The download setup runs on a ThreadManager task rather than on the caller's thread.
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                String url = UrlUtil.getUrl4ResourceUrl() + zipPath;

                // Only URLs ending in ".zip" are fetched. Anything else returns silently, with no
                // cleanup and no retry.
                if (!url.endsWith(".zip")) {
                    return;
                }

                // The file name taken from the URL is passed on so that unzipIconPackage can find
                // the archive inside the icon directory.
                final String fileName = StringUtil.getFileName(url);
                final String unzipPath = C.Path.ICON_PATH;

                // 下载zip icon包
                String filePath = DownloadManagerPao.getFilePath(url, null, null, unzipPath);
                DownloadManagerPao.startSimpleDownload(url, filePath, true, new DownloadListener() {
                    @Override
                    public void onStart(BaseDownloadInfo baseDownloadInfo) {
                    }

                    @Override
                    public void onCompleted(BaseDownloadInfo baseDownloadInfo) {
                        LogUtil.e(LOG_TAG, "zip 下载成功,url = " + url);
                        unzipIconPackage(unzipPath, fileName, new UpzipListener() {
                            @Override
                            public void success() {
                                LogUtil.e(LOG_TAG, "解压成功");
                            }

                            @Override
                            public void fail() {
                                LogUtil.e(LOG_TAG, "解压失败");
                                // A failed unpack deletes the whole icon directory, so the next
                                // hasIconCache check reports no cache and the zip is fetched
                                // again.
                                SDCardUtil.deleteDir4SDCard(unzipPath);
                            }
                        });
                    }

                    @Override
                    public void onFailed(BaseDownloadInfo baseDownloadInfo, int state, String errorMsg) {
                        LogUtil.e(LOG_TAG, "下载失败");
                    }

                    @Override
                    public void onPause(BaseDownloadInfo baseDownloadInfo) {
                    }

                    @Override
                    public void onDownloading(BaseDownloadInfo baseDownloadInfo) {
                    }
                });
            }
        });
    }

    /**
     * 解压icon包
     * 
     * @param dirPath 目录路径
     * @param fileName 文件名
     * @param listener 解压监听器
     */
    private void unzipIconPackage(String dirPath, String fileName, final UpzipListener listener) {
        LogUtil.e(LOG_TAG, "upZip 解压 path = " + dirPath);
        final String zipFilePath = dirPath + "/" + fileName;

        // Extraction runs on a separate ThreadManager task. The archive is deleted only while
        // SD-card writing is allowed, and listener.success runs after that deletion. Any exception
        // from unzip or delete is routed to listener.fail instead.
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtil.unzip(zipFilePath, dirPath);
                    if (App.writeSDCard) {
                        SDCardUtil.deleteFile4SDCard(zipFilePath);
                    }
                    listener.success();
                    LogUtil.e(LOG_TAG, "zip 删除");
                } catch (Exception e) {
                    listener.fail();
                    LogUtil.e(LOG_TAG, e.toString());
                }
            }
        });
    }

}
