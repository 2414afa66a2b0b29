/*
 * Stores ad data as key-value maps in three key chain files under PUBLIC_PATH/adstore: one for
 * ads, one for self ads and one for other values. Each public method picks a file and calls read
 * or write. Both are synchronized on the singleton, and write reads the whole map, changes one
 * entry and writes it all back, so two writers in one process cannot interleave.
 */
package com.jalnoren.plugin.babybusad.cache;

import com.jalnoren.app.C;
import com.jalnoren.plugin.babybusad.bean.ShowNumBean;
import com.jalnoren.utils.KeyChainUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * SD 卡上（同一设备上的应用共用）的广告数据：商业广告、自有广告与其他数据（黑名单、展示次数）各存一个键值文件
 */
public class AdStorage {

    private static final String AD = "ad";
    private static final String SELF_AD = "selfad";
    private static final String VALUE = "value";

    private static AdStorage instance;

    public static synchronized AdStorage get() {
        if (instance == null) {
            instance = new AdStorage();
        }
        return instance;
    }

    /**
     * Alias of get that returns the same instance.
     */
    public static AdStorage getInstance() {
        return get();
    }

    public String getAdValue(String key) {
        return read(AD, key);
    }

    public void putAdValue(String key, String value) {
        write(AD, key, value);
    }

    public String getSelfAdValue(String key) {
        return read(SELF_AD, key);
    }

    public void putSelfAdValue(String key, String value) {
        write(SELF_AD, key, value);
    }

    public void removeSelfAdValue(String key) {
        write(SELF_AD, key, null);
    }

    public String getValue(String key) {
        return read(VALUE, key);
    }

    public void saveValue(String key, String value) {
        write(VALUE, key, value);
    }

    public void removeValue(String key) {
        write(VALUE, key, null);
    }

    public String getData(String key) {
        return getValue(key);
    }

    public void saveData(String key, List<ShowNumBean> data) {
        // Saves the list as Gson JSON in the value file; getData returns that text, or an empty
        // string when the key is absent.
        saveValue(key, new Gson().toJson(data));
    }

    private static String path(String store) {
        return C.Path.PUBLIC_PATH + "adstore/" + store;
    }

    private synchronized String read(String store, String key) {
        String value = KeyChainUtil.get().readKeyChainFile(path(store)).get(key);
        // A missing key reads as an empty string, not null.
        return value == null ? "" : value;
    }

    /** value 为 null 时删除 */
    private synchronized void write(String store, String key, String value) {
        HashMap<String, String> map = KeyChainUtil.get().readKeyChainFile(path(store));
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        KeyChainUtil.get().writeKeyChainFile(path(store), map);
    }
}
