/*
 * Keeps string key-value pairs in a java.util.Properties file, by default .jalnoren/keychain.dat
 * under external storage. A process-wide singleton holds a lazily loaded in-memory copy. Reads use
 * the cached map, loading the file on first use; each set or remove changes the map and then
 * rewrites the whole file. Methods that take a path and a map work on whatever the caller supplies
 * and leave the cache alone. Read and write errors are logged, not thrown.
 */
package com.jalnoren.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 钥匙串：键值对保存在文件中，默认文件在 SD 卡上，同一设备上的应用共用
 */
public class KeyChainUtil {

    private static KeyChainUtil instance;

    /**
     * Null until init() or the first access through loaded(). After that it is the cache that all
     * default-path methods read and write.
     */
    private HashMap<String, String> keyChain;

    public static synchronized KeyChainUtil get() {
        if (instance == null) {
            instance = new KeyChainUtil();
        }
        return instance;
    }

    private String defaultPath() {
        return new File(Environment.getExternalStorageDirectory(), ".jalnoren/keychain.dat").getAbsolutePath();
    }

    /** 从文件读入默认钥匙串 */
    public synchronized void init() {
        keyChain = readKeyChainFile(defaultPath());
    }

    /**
     * Only synchronized methods call this, so the null check and the load cannot interleave
     * between threads.
     */
    private HashMap<String, String> loaded() {
        if (keyChain == null) {
            init();
        }
        return keyChain;
    }

    public synchronized String getKeyChain(String key) {
        return getKeyChain(key, "");
    }

    public synchronized String getKeyChain(String key, String defValue) {
        String value = loaded().get(key);
        return value == null ? defValue : value;
    }

    public String getKeyChain(String key, HashMap<String, String> map) {
        return map == null || map.get(key) == null ? "" : map.get(key);
    }

    public synchronized void setKeyChain(String key, String value) {
        setKeyChain(key, value, defaultPath(), loaded());
    }

    public synchronized void removeKeyChain(String key) {
        loaded().remove(key);
        // Writes keyChain, which loaded() on the line above has already filled.
        writeKeyChainFile(defaultPath(), keyChain);
    }

    public void setKeyChain(String key, String value, String path, HashMap<String, String> map) {
        map.put(key, value);
        writeKeyChainFile(path, map);
    }

    public HashMap<String, String> readKeyChainFile(String path) {
        HashMap<String, String> map = new HashMap<>();
        File file = new File(path);
        // A missing file counts as an empty keychain, not an error.
        if (!file.exists()) {
            return map;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        // If load failed partway, any pairs parsed before the error are still copied.
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }

    public void writeKeyChainFile(String path, HashMap<String, String> map) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Properties cannot hold null keys or values, so such entries are left out of the
            // file.
            if (entry.getKey() != null && entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Overwrites the file with all entries. With a null comment, store still writes a
            // timestamp comment line.
            properties.store(out, null);
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }
}
