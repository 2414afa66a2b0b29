/*
 * Records app launches and reads them back. startEnjoyTracking writes the current package at the
 * front of a JSON list in AppRunStore. getInstalledEnjoyPackages and getNotEnjoyedApps read that
 * list to split installed apps into launched and not launched, and LocalApkBlackListBase builds
 * its enjoy and unopened lists from them. Three separate record caches are reached through string
 * cache-type codes in getCacheData, saveCacheData and clearCache, each created on its first use.
 * The class is a process-wide singleton, so those caches and the stored list are shared by all
 * callers.
 */
package com.jalnoren.plugin.babybusad.localapk;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.AppBean;
import com.jalnoren.plugin.babybusad.cache.AppRunStore;
import com.jalnoren.plugin.babybusad.localapk.record.NewCache;
import com.jalnoren.plugin.babybusad.localapk.record.RunCache;
import com.jalnoren.plugin.babybusad.localapk.record.ShowCache;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.ExtendApkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Function 本地保存会玩记录和运行记录
 */
public class LocalApkManager {
    public final static String displayName = "本地巴士车盒子";
    /**
     * A list that reaches 22 after the new entry is added drops its last one, so each save keeps
     * it at 21 entries.
     */
    private static final int MAX_LIST_SIZE = 22;
    private static final String ENJOY_KEY = "RUN_APP_ENJOY";
    private static volatile LocalApkManager instance;
    private RunCache runCache;
    private NewCache newCache;
    private ShowCache showCache;

    /**
     * 当前应用在此列表中时不记录会玩数据
     */
    private String[] gamePackages = {"com.ralbetec.jalnoren.cookingpercussion",
            "com.ralbetec.jalnoren.different", "com.ralbetec.jalnoren.dj",
            "com.ralbetec.jalnoren.different2", "com.ralbetec.jalnoren.findfriends",
            "com.ralbetec.jalnoren.clock", "com.ralbetec.jalnoren.garbage",
            "com.ralbetec.jalnoren.moonexplorer", "com.ralbetec.jalnoren.logic",
            "com.ralbetec.jalnoren.antonym", "com.ralbetec.jalnoren.bad2good",
            "com.ralbetec.jalnoren.movebubble", "com.ralbetec.jalnoren.bridge",
            "com.ralbetec.jalnoren.postoffice", "com.ralbetec.jalnoren.songIII",
            "com.ralbetec.jalnoren.qqfish", "com.ralbetec.jalnoren.circus",
            "com.ralbetec.jalnoren.occupation", "com.ralbetec.jalnoren.findfriendsII2"};

    private LocalApkManager() {
    }


    /**
     * This uses double-checked locking on a volatile field, so other threads see a fully built
     * instance.
     */
    public static LocalApkManager getInstance() {
        if (instance == null) {
            synchronized (LocalApkManager.class) {
                if (instance == null) {
                    instance = new LocalApkManager();
                }
            }
        }
        return instance;
    }

    /**
     * The three init methods create each cache only on first use, so every switch branch calls one
     * before touching its field.
     */
    private void initNewCache() {
        if (newCache == null) {
            newCache = new NewCache();
        }
    }

    private void initShowCache() {
        if (showCache == null) {
            showCache = new ShowCache();
        }
    }

    private void initRunCache() {
        if (runCache == null) {
            runCache = new RunCache();
        }
    }

    /**
     * 获取缓存数据
     */
    public String getCacheData(String cacheType) {
        String result = "";
        // A null cacheType makes the String switch throw NullPointerException; any unlisted code
        // returns the empty string.
        switch (cacheType) {
            //获取游戏运行记录
            case "2":
                initNewCache();
                result = newCache.getData();

                break;
            //获取应用运行记录
            case "1000":
                initRunCache();
                result = runCache.getData();
                break;
            case "4":
                initShowCache();
                result = showCache.getData();

                break;
        }
        return result;
    }

    /**
     * 返回已经安装了的会玩的APP包名
     */
    public List<String> getEnjoyPackages() {
        // Same result as calling getInstalledEnjoyPackages on this instance, since there is only
        // one.
        return getInstance().getInstalledEnjoyPackages();
    }


    /**
     * 保存缓存数据
     */
    public void saveCacheData(String cacheType, String appKey, String appName) {
        // Codes other than "2" and "4" do nothing here and in clearCache, so "1000" can only be
        // read.
        switch (cacheType) {
            //保存游戏运行记录
            case "2":
                initNewCache();
                newCache.saveData(appKey, appName);
                break;
            case "4":
                initShowCache();
                showCache.saveData(appKey, appName);
                break;
        }
    }

    /**
     * 清空记录
     */
    public void clearCache(String cacheType) {
        switch (cacheType) {
            case "2":
                initNewCache();
                newCache.clear();
                break;
            case "4":
                initShowCache();
                showCache.clear();
                break;
        }
    }


    /**
     * Function 记录本地会玩app包名和时间
     */
    public void startEnjoyTracking() {
        // Nothing is recorded without SD card write permission. Otherwise, the AppRunStore files
        // are created or loaded before the launch is recorded.
        if (!App.writeSDCard) return;
        // The store is initialised before checkAndRecordLaunch reads or writes its entry.
        AppRunStore.getInstance().init();
        checkAndRecordLaunch();
    }

    /**
     * 判断当前应用是否为巴士应用，如果是则不缓存
     */
    private void checkAndRecordLaunch() {
        for (String pkg : gamePackages) {
            // If the running package exactly matches any listed name, the launch is not recorded.
            if (App.get().packName.equals(pkg)) return;
        }

        String jsonArray = AppRunStore.getInstance().getElistEntry(ENJOY_KEY);
        // With no stored entry the list starts fresh with just the current app; otherwise the old
        // records are merged.
        if (TextUtils.isEmpty(jsonArray)) {
            saveCurrentApp();
        } else {
            mergeEnjoyRecords(jsonArray);
        }
    }

    /**
     * 存储当前运行应用
     */
    private void saveCurrentApp() {
        long time = System.currentTimeMillis();
        AppBean appBean = new AppBean();
        appBean.setAppKey(App.get().packName);
        appBean.setTime(time + "");
        List<AppBean> list = new ArrayList<>();
        list.add(appBean);
        String jsonData = new Gson().toJson(list);
        AppRunStore.getInstance().saveElistEntry(ENJOY_KEY, jsonData);
    }

    /**
     * 缓存中已经存在会用的APP
     */
    private void mergeEnjoyRecords(String jsonArray) {
        LinkedList<AppBean> linkedList = new Gson().fromJson(jsonArray, new TypeToken<LinkedList<AppBean>>() {
        }.getType());
        Iterator<AppBean> iterator = linkedList.iterator();
        while (iterator.hasNext()) {
            AppBean bean = iterator.next();
            // Drops blank keys, uninstalled apps and older entries for the current app, so the
            // current app appears once after the addFirst below.
            if (TextUtils.isEmpty(bean.getAppKey())
                    || TextUtils.equals(bean.getAppKey(), App.get().packName)
                    || !ApkUtil.isInstalled(bean.getAppKey())) {
                iterator.remove();
            }
        }

        AppBean bean = createCurrentAppBean();
        // The newest launch goes to the front, so with 21 surviving entries the 22nd slot triggers
        // removal of the oldest at index 21.
        linkedList.addFirst(bean);
        if (linkedList.size() == MAX_LIST_SIZE) {
            linkedList.remove(MAX_LIST_SIZE - 1);
        }
        saveEnjoyRecords(linkedList);
    }

    /**
     * 生成当前APP信息
     */
    private AppBean createCurrentAppBean() {
        AppBean bean = new AppBean();
        bean.setTime(System.currentTimeMillis() + "");
        bean.setAppKey(App.get().packName);
        return bean;
    }

    /**
     * 保存运行记录
     */
    private void saveEnjoyRecords(LinkedList<AppBean> linkedList) {
        String jsonData = new Gson().toJson(linkedList);
        AppRunStore.getInstance().saveElistEntry(ENJOY_KEY, jsonData);
    }

    /**
     * 返回已经安装了的会玩的APP包名
     */
    public List<String> getInstalledEnjoyPackages() {
        String cachedData = AppRunStore.getInstance().getElistEntry(ENJOY_KEY);
        // An absent entry parses to null and is handled by the empty check; results keep the
        // stored newest-first order.
        List<AppBean> packages = new Gson().fromJson(cachedData, new TypeToken<List<AppBean>>() {
        }.getType());
        List<String> result = new ArrayList<>();
        if (packages == null || packages.isEmpty()) return result;
        for (AppBean bean : packages) {
            String packageName = bean.getAppKey();
            // The current app and uninstalled packages are skipped, so the list holds only other
            // apps still on the device.
            boolean isMyApp = TextUtils.equals(App.get().packName, packageName);
            if (!isMyApp) {
                boolean isInstall = ApkUtil.isInstalled(packageName);
                if (isInstall) {
                    result.add(packageName);
                }
            }
        }
        return result;
    }

    /**
     * 返回未玩过的APP
     */
    public List<String> getNotEnjoyedApps() {
        List<String> result = new ArrayList<>();
        List<String> allApps = ExtendApkUtil.getInstalledAppListWithJalnoren();
        if (allApps == null || allApps.isEmpty()) return result;
        List<String> enjoyApps = getInstalledEnjoyPackages();
        // With no launch records the full installed list is returned as is, not a copy.
        if (enjoyApps == null || enjoyApps.isEmpty()) return allApps;
        for (String app : allApps) {
            if (enjoyApps.contains(app)) continue;
            result.add(app);
        }
        return result;
    }

    /**
     * Same effect as clearCache("2").
     */
    public void resetNewCache() {
        initNewCache();
        newCache.clear();
    }
}
