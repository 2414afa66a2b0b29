/*
 * Stores per-tag key-value pairs in one keychain file under external storage, with each key
 * prefixed by its tag. Every call rereads the whole file through KeyChainUtil, and writes go back
 * through it. The synchronized methods on the single instance keep this process's reads and writes
 * in order.
 */
package com.jalnoren.app;

import android.os.Environment;

import com.jalnoren.utils.KeyChainUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * 应用钥匙串：按标签（应用）分开的键值，存在钥匙串目录下自己的文件中，键为 "标签.键"
 */
public class KeyChainProxy {

    private static KeyChainProxy instance;

    public static synchronized KeyChainProxy get() {
        if (instance == null) {
            instance = new KeyChainProxy();
        }
        return instance;
    }

    private String path() {
        return new File(Environment.getExternalStorageDirectory(), ".jalnoren/keychain_app.dat").getAbsolutePath();
    }

    private HashMap<String, String> read() {
        return KeyChainUtil.get().readKeyChainFile(path());
    }

    public synchronized void platformPutExtra(String key, String value, String tag) {
        // The map just read is passed in so the new entry is written along with all existing ones.
        // Example: tag "game" and key "score" give the stored key "game.score".
        KeyChainUtil.get().setKeyChain(tag + "." + key, value, path(), read());
    }

    public synchronized String platformGetExtra(String key, String defValue, String tag) {
        String value = read().get(tag + "." + key);
        return value == null ? defValue : value;
    }

    public synchronized void platformRemoveKey(String key, String tag) {
        HashMap<String, String> map = read();
        map.remove(tag + "." + key);
        // Rewrites the whole file even when the key was not present.
        KeyChainUtil.get().writeKeyChainFile(path(), map);
    }

    /** 全部数据（JSON 对象，键为 "标签.键"） */
    public synchronized String getAllData() {
        return new JSONObject(read()).toString();
    }
}
