/*
 * Builds lists of local ad candidates from three sources and hides any app already shown, using
 * per-app show counts stored as JSON under a per-subclass key. The sources are downloaded APKs
 * that are not installed, recently launched apps, and installed apps not among those. A caller
 * first sets the key with setStorageKey, then getBlackList runs loadBlackLists before
 * parseShowNums, so the package lists exist when show-count limits are checked. The get*Ads
 * methods then read those same fields. recordShowNum updates the stored counts after a show, and
 * subclasses supply the JSON output and the per-list cap.
 */
package com.jalnoren.plugin.babybusad.localapk;

import android.text.TextUtils;

import com.jalnoren.app.C;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.babybusad.bean.ShowNumBean;
import com.jalnoren.plugin.babybusad.cache.AdStorage;
import com.jalnoren.plugin.babybusad.icon.ShowNumHelper;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：本地黑名单基类
 */
public abstract class LocalApkBlackListBase {
    public static String logTag;
    private static final String BLACK_LIST_PREFIX = "localapk_black_list_935";
    /**
     * These three flags default to false and nothing in this class sets them; enabled gates
     * show-count parsing and blacklisting, the other two gate loading their package lists.
     */
    protected boolean enabled;
    protected boolean enjoyEnabled;
    protected boolean unopenedEnabled;
    private List<ShowNumBean> allShowNums;
    private List<ShowNumBean> uninstallShowNums;
    private List<ShowNumBean> enjoyShowNums;
    private List<ShowNumBean> unopenedShowNums;
    private List<String> uninstallPackages;
    private List<String> enjoyPackages;
    private List<String> unopenedPackages;
    private String storageKey;

    public void setStorageKey(String key) {
        // Keys are namespaced by the prefix, so key "x" becomes "localapk_black_list_935_x";
        // storageKey stays null until this is called, so it must come before any record or parse.
        storageKey = BLACK_LIST_PREFIX + "_" + key;
    }

    public String getBlackList() {
        // Order matters: parseShowNums checks limits against the package lists, so they must be
        // loaded first, and the subclass JSON is built last from both.
        loadBlackLists();
        parseShowNums();
        return getBlackListJson();
    }

    public void loadBlackLists() {
        scanUninstalledApks();
        loadEnjoyList();
        loadUnopenedList();
    }

    /**
     * 扫描本地卸载后未安装的广告包名列表
     */
    private void scanUninstalledApks() {
        File[] apks = new File(C.Path.APK_PATH).listFiles();
        // listFiles yields null when the directory is missing or unreadable; the old list is
        // emptied rather than left stale so getUninstallAds returns null.
        if (apks == null || apks.length == 0) {
            if (uninstallPackages != null) uninstallPackages.clear();
            return;
        }
        List<File> files = new ArrayList<>(Arrays.asList(apks));
        // Sorts newest first by modification time, so the cap in getUninstallAds keeps the most
        // recently downloaded APKs.
        Collections.sort(files, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareFiles((File) o, (File) o1);
            }

            public int compareFiles(File file1, File file2) {
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        if (uninstallPackages != null) {
            uninstallPackages.clear();
        } else {
            uninstallPackages = new ArrayList<>();
        }
        for (File file : files) {
            // A file is kept only if its name stem is non-empty, PathUtil.iconIsComplete and
            // ApkUtil.apkIsComplete accept it, and ApkUtil.isInstalled rejects it; kept names stay
            // in newest-first order.
            String packageName = StringUtil.getFileNameWithOutExtension(file.getPath());
            if (TextUtils.isEmpty(packageName)) continue;
            if (!PathUtil.iconIsComplete(packageName)) continue;
            boolean isInstall = ApkUtil.isInstalled(packageName);
            if (isInstall) continue;
            if (ApkUtil.apkIsComplete(file.getPath())) {
                uninstallPackages.add(packageName);
            }
        }
    }

    /**
     * 加载"会玩的app"列表
     */
    private void loadEnjoyList() {
        // When disabled, enjoyPackages keeps its earlier value (null at first), so getEnjoyAds
        // returns null.
        if (!enjoyEnabled) return;
        enjoyPackages = ShowNumHelper.filterInstalledApps(LocalApkManager.getInstance().getInstalledEnjoyPackages());
    }

    /**
     * 加载"用户上次进入该app后没有进入过会玩"列表
     */
    private void loadUnopenedList() {
        if (!unopenedEnabled) return;
        unopenedPackages = ShowNumHelper.filterInstalledApps(LocalApkManager.getInstance().getNotEnjoyedApps());
    }

    /**
     * 解析本地展示次数
     */
    public void parseShowNums() {
        // Returning early here or on empty storage leaves the show-count lists from any earlier
        // parse in place.
        if (!enabled) return;
        String data = AdStorage.getInstance().getData(storageKey);
        if (TextUtils.isEmpty(data)) return;
        allShowNums = new Gson().fromJson(data, new TypeToken<List<ShowNumBean>>() {
        }.getType());
        if (allShowNums == null || allShowNums.isEmpty()) {
            return;
        }
        uninstallShowNums = new ArrayList<>();
        enjoyShowNums = new ArrayList<>();
        unopenedShowNums = new ArrayList<>();
        // Beans whose type matches none of the three strings are parsed but land in no sub-list,
        // so they never blacklist anything.
        for (ShowNumBean bean : allShowNums) {
            String localApkType = bean.getLocalApkType();
            if (TextUtils.equals("uninstall", localApkType)) {
                uninstallShowNums.add(bean);
            } else if (TextUtils.equals("enjoy", localApkType)) {
                enjoyShowNums.add(bean);
            } else if (TextUtils.equals("unopened", localApkType)) {
                unopenedShowNums.add(bean);
            }
        }

        // The stored counts are wiped only when all three checks return true; if any one is false,
        // every list keeps its blacklist.
        boolean isHaveToClearUninstallBlackList = ShowNumHelper.checkShowNumLimit(uninstallPackages, uninstallShowNums, 1);
        LogUtil.e(logTag, "isHaveToClearUninstallBlackList = " + isHaveToClearUninstallBlackList);
        boolean isHaveToClearEnjoyBlackList = ShowNumHelper.checkShowNumLimit(enjoyPackages, enjoyShowNums, 1);
        LogUtil.e(logTag, "isHaveToClearEnjoyBlackList = " + isHaveToClearEnjoyBlackList);
        boolean isHaveToClearUnopenedBlackList = ShowNumHelper.checkShowNumLimit(unopenedPackages, unopenedShowNums, 1);
        LogUtil.e(logTag, "isHaveToClearUnopenedBlackList = " + isHaveToClearUnopenedBlackList);
        if (isHaveToClearUninstallBlackList && isHaveToClearEnjoyBlackList && isHaveToClearUnopenedBlackList) {
            LogUtil.e(logTag, "释放黑名单");
            uninstallShowNums = new ArrayList<>();
            enjoyShowNums = new ArrayList<>();
            unopenedShowNums = new ArrayList<>();
            List<ShowNumBean> datas = new ArrayList<>();
            // Persisting an empty list makes the reset survive restarts, and the fresh in-memory
            // lists stop isBlacklisted from hiding anything now.
            AdStorage.getInstance().saveData(storageKey, datas);
        }
    }

    /**
     * 缓存展示次数
     */
    public void recordShowNum(String appKey, String localApkType) {
        // Reads the stored list on each call instead of trusting allShowNums, so counts written
        // elsewhere under the same key are picked up.
        String data = AdStorage.getInstance().getData(storageKey);
        if (TextUtils.isEmpty(data)) {
            addShowNum(appKey, localApkType);
        } else {
            allShowNums = new Gson().fromJson(data, new TypeToken<List<ShowNumBean>>() {
            }.getType());
            if (allShowNums == null || allShowNums.size() == 0) {
                addShowNum(appKey, localApkType);
            } else {
                incrementShowNum(appKey, localApkType);
            }
        }
    }

    private void addShowNum(String appKey, String localApkType) {
        if (allShowNums != null && allShowNums.size() > 0) return;
        List<ShowNumBean> list = new ArrayList<>();
        ShowNumBean bean = ShowNumHelper.createShowNumBean(appKey, localApkType);
        list.add(bean);
        AdStorage.getInstance().saveData(storageKey, list);
    }

    private void incrementShowNum(String appKey, String localApkType) {
        boolean isEixstShowNum = false;
        for (ShowNumBean bean : allShowNums) {
            // Only the first entry matching both app key and type is bumped; a stored "2" becomes
            // "3".
            if (TextUtils.equals(bean.getAppKey(), appKey) && TextUtils.equals(bean.getLocalApkType(), localApkType)) {
                int curShowNum = IntegerUtil.str2Int(bean.getCurShowNum()) + 1;
                bean.setCurShowNum(curShowNum + "");
                isEixstShowNum = true;
                break;
            }
        }
        // Either branch saves the whole list; an unseen key and type pair is appended as a new
        // bean.
        if (isEixstShowNum) {
            AdStorage.getInstance().saveData(storageKey, allShowNums);
        } else {
            ShowNumBean bean = ShowNumHelper.createShowNumBean(appKey, localApkType);
            allShowNums.add(bean);
            AdStorage.getInstance().saveData(storageKey, allShowNums);
        }
    }

    /**
     * 根据规则返回卸载了的广告列表
     */
    public List<ADMediaBean> getUninstallAds() {
        // Returns null when there are no candidates, but an empty list when every candidate is
        // blacklisted.
        if (uninstallPackages == null || uninstallPackages.isEmpty()) {
            return null;
        }
        List<ADMediaBean> list = new ArrayList<>();
        int count = 0;
        for (String packageName : uninstallPackages) {
            ADMediaBean adMediaBean = new ADMediaBean();
            boolean isBlack = isBlacklisted(packageName, uninstallShowNums, 1);
            if (isBlack) continue;
            LogUtil.e(logTag, "uninstall = " + packageName);
            adMediaBean.setAppKey(packageName);
            adMediaBean.setLocalImagePath(PathUtil.getIconPath(adMediaBean.getAppKey()));
            adMediaBean.setLocalApkPath(PathUtil.getApkPath(adMediaBean.getAppKey()));
            adMediaBean.setAdType("uninstall");
            list.add(adMediaBean);
            count++;
            // A cap of zero or less means no limit; with a cap of 3 the loop stops after the third
            // kept package.
            if (getMaxShowCount() > 0 && count == getMaxShowCount()) {
                break;
            }
        }
        return list;
    }

    /**
     * 根据规则加载会玩的列表
     */
    public List<ADMediaBean> getEnjoyAds() {
        if (enjoyPackages == null || enjoyPackages.size() == 0) return null;
        return buildAdList(enjoyPackages, enjoyShowNums, "enjoy");
    }

    /**
     * 根据规则加载未进入的游戏列表
     */
    public List<ADMediaBean> getUnopenedAds() {
        if (unopenedPackages == null || unopenedPackages.size() == 0) return null;
        return buildAdList(unopenedPackages, unopenedShowNums, "unopened");
    }

    /**
     * Unlike the uninstall list, these beans get no APK path, and the icon path uses
     * ApkUtil.dealPackageName of the package.
     */
    private List<ADMediaBean> buildAdList(List<String> packages, List<ShowNumBean> showNums, String adType) {
        List<ADMediaBean> list = new ArrayList<>();
        int count = 0;
        for (String packageName : packages) {
            boolean isBlack = isBlacklisted(packageName, showNums, 1);
            if (isBlack) continue;

            LogUtil.e(logTag, adType + ",appKey = " + packageName);
            ADMediaBean bean = new ADMediaBean();
            bean.setAppKey(packageName);
            bean.setLocalImagePath(PathUtil.getIconPath(ApkUtil.dealPackageName(packageName)));
            bean.setAdType(adType);
            list.add(bean);
            count++;
            if (getMaxShowCount() > 0 && count == getMaxShowCount()) {
                break;
            }
        }
        return list;
    }

    /**
     * With maxShowCount 1, a stored count of "1" gives 1 >= 1, so one recorded show hides the app
     * until the stored counts are wiped.
     */
    private boolean isBlacklisted(String appKey, List<ShowNumBean> showNums, int maxShowCount) {
        if (!enabled) return false;
        if (showNums == null || showNums.isEmpty()) {
            return false;
        }
        for (ShowNumBean bean : showNums) {
            if (TextUtils.equals(appKey, bean.getAppKey())) {
                int curShowCount = IntegerUtil.str2Int(bean.getCurShowNum());
                if (curShowCount >= maxShowCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called last by getBlackList, after both the package lists and show counts are filled.
     */
    public abstract String getBlackListJson();

    /**
     * Caps how many ads each get*Ads list returns; zero or less means no cap.
     */
    public abstract int getMaxShowCount();
}
