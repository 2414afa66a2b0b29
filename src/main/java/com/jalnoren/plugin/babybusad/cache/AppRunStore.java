/*
 * Keeps two key-value map files, elist and ilist, under C.Path.PUBLIC_PATH, reads and writes them
 * through KeyChainUtil, and is reached through a lazily created singleton. init creates either
 * file as an empty map when it is absent. The ilist map is also loaded into the static iconMap,
 * which getIconValue and setIconValue then use for the ICON key. The elist map is not cached, so
 * each saveElistEntry and getElistEntry call reads the whole file again. If creating or reading a
 * file throws, that file is deleted, so the next init recreates it empty.
 */
package com.jalnoren.plugin.babybusad.cache;

import android.text.TextUtils;

import com.jalnoren.app.C;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SDCardUtil;

import java.util.HashMap;

/**
 * Desc: elist、ilist数据存储类
 */
public class AppRunStore {

    private static final String ELIST_NAME      = "elist";
    private static final String ILIST_NAME      = "ilist";

    private static final String ICON_KEY        = "ICON";

    //ilist文件中的数据
    private static HashMap<String, String> iconMap;

    /**
     * Each path joins the public directory with the same name that the existence checks pass to
     * SDCardUtil.checkFileExist, so the check and the later read or write refer to one file.
     */
    private        String elistPath = C.Path.PUBLIC_PATH + ELIST_NAME;
    private        String ilistPath = C.Path.PUBLIC_PATH + ILIST_NAME;


    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AppRunStore instance;


    public static AppRunStore getInstance() {
        if (instance == null) {
            synchronized (AppRunStore.class) {
                if (instance == null) {
                    instance = new AppRunStore();
                }
            }
        }
        return instance;
    }

    private AppRunStore() {
    }

    /**
     * Call this before getIconValue or setIconValue, because only initIlistFile assigns iconMap,
     * which stays null until then.
     */
    public void init() {
        initElistFile();
        initIlistFile();
    }

    /**
     * 初始化elist文件
     */
    public void initElistFile() {
        try {
            createMapFileIfAbsent(ELIST_NAME, elistPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("elist文件异常");
            // Deleting the unreadable file drops every stored entry, but lets the next
            // initElistFile recreate it as an empty map.
            deleteFile(elistPath);
        }
    }

    /**
     * 初始化ilist文件
     */
    public void initIlistFile() {
        try {
            iconMap = loadOrCreateMap(ILIST_NAME, ilistPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("ilist文件异常");
            // iconMap keeps its previous value here, which is null if this is the first load.
            deleteFile(ilistPath);
        }
    }

    /**
     * When the file is absent, the new empty map is written and then returned, so the caller's map
     * and the file start out equal.
     */
    private HashMap<String, String> loadOrCreateMap(String listName, String listPath) throws Exception {
        if (!SDCardUtil.checkFileExist(C.Path.PUBLIC_PATH, listName)) {
            HashMap<String, String> map = new HashMap<>();
            KeyChainUtil.get().writeKeyChainFile(listPath, map);
            return map;
        } else {
            return KeyChainUtil.get().readKeyChainFile(listPath);
        }
    }

    /**
     * Only makes sure the file exists; the elist content is never held in memory by this class.
     */
    private void createMapFileIfAbsent(String listName, String listPath) throws Exception {
        if (!SDCardUtil.checkFileExist(C.Path.PUBLIC_PATH, listName)) {
            HashMap<String, String> map = new HashMap<>();
            KeyChainUtil.get().writeKeyChainFile(listPath, map);
        }
    }

    /**
     * 保存elist信息
     */
    public void saveElistEntry(String key, String data) {
        try {
            // The file is read and rewritten with this key set, so earlier keys are kept.
            HashMap<String, String> map = KeyChainUtil.get().readKeyChainFile(elistPath);
            // A key that is already present has its value replaced; failures are only logged and
            // the caller is not told.
            map.put(key, data);
            KeyChainUtil.get().writeKeyChainFile(elistPath, map);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 获取elist信息
     *
     * @param key 键
     * @return 对应的值,没有时返回空字符串
     */
    public String getElistEntry(String key) {
        try {
            HashMap<String, String> map = KeyChainUtil.get().readKeyChainFile(elistPath);
            // A null or empty key, a null map, a missing key and any exception all return "", so a
            // stored empty value looks the same as no value.
            if (!TextUtils.isEmpty(key) && map != null) {
                String value = map.get(key);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void deleteFile(String filePath) {
        BBFileUtil.deleteFile(filePath);
    }

    /**
     * 获取ICON值
     */
    public String getIconValue() {
        return KeyChainUtil.get().getKeyChain(ICON_KEY, iconMap);
    }

    /**
     * 设置ICON值
     */
    public void setIconValue(String iconValue) {
        // Uses the cached iconMap together with ilistPath; unlike the elist methods, the file is
        // not read again first.
        KeyChainUtil.get().setKeyChain(ICON_KEY, iconValue, ilistPath, iconMap);
    }
}
