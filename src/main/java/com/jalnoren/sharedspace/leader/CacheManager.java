/*
 * Singleton facade that lazily creates one MemoryCache for key-value access and one DataFileCache
 * for the encrypted copy on disk, and routes SharedSpaceManager calls to them. put, remove and get
 * each run syncIfStale first, so the in-memory JSON is reloaded from the file whenever the tracked
 * local version has moved ahead, and only then is the change applied. saveData encrypts and raises
 * the version before writing, while writeFile stores a version and content exactly as given.
 * loadFileData returns decrypted text and loadFileContent the raw file text.
 */
package com.jalnoren.sharedspace.leader;

import android.content.Context;

import com.jalnoren.sharedspace.util.ValidateUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 进行本地数据的管理，分为缓存和文件的形式
 */
public class CacheManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private CacheManager() {
    }

    /**
     * Built on first use by whichever method needs it and never replaced, so one JSON object lives
     * for the whole process.
     */
    private MemoryCache memoryCache;

    /**
     * Also built lazily; it holds no state of its own, and the directory path comes from
     * SharedSpaceConfig.
     */
    private DataFileCache fileCache;

    public void saveToFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        // Serializes the whole JSON object and passes it back to saveData here, which encrypts it
        // and raises the version.
        memoryCache.saveToFile();
    }

    public void loadFromFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        // Unlike syncIfStale, this reloads even when the versions match.
        memoryCache.loadFromFile();
    }

    public void put(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "a(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        // The sync must come before the write: a reload afterwards would replace the JSON object
        // and lose this put.
        syncIfStale();
        memoryCache.put(key, value);
    }

    public void remove(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, "a(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        // Same order as put, so a reload cannot bring the removed key back.
        syncIfStale();
        memoryCache.remove(key);
    }

    public String get(String key, String defaultValue) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, defaultValue}, this, changeQuickRedirect, false, "b(String,String)", new Class[]{String.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return defaultValue;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        // Ensures a value saved under a newer version is read, not the older copy held in memory.
        syncIfStale();
        return memoryCache.get(key, defaultValue);
    }

    public void syncIfStale() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        memoryCache.syncIfStale();
    }

    //将数据加密后保存到文件
    public void saveData(String data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "b(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Empty data is ignored, so neither the version nor the file changes.
        if (!ValidateUtil.isAllNonEmpty(data)) {
            return;
        }
        if (fileCache == null) {
            fileCache = new DataFileCache();
        }
        fileCache.saveData(data);
    }

    //加载文件，并进行解密，返回最新的文件信息
    public String loadFileData(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "a(Context)", new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // A null context gives the same empty string as a missing file.
        if (context == null) {
            return "";
        }
        if (fileCache == null) {
            fileCache = new DataFileCache();
        }
        return fileCache.readData(context);
    }

    //加载文件，返回未解密的文件内容
    public String loadFileContent(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "b(Context)", new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (context == null) {
            return "";
        }
        if (fileCache == null) {
            fileCache = new DataFileCache();
        }
        return fileCache.readFile(context);
    }

    public void writeFile(String version, String content) {
        if (PatchProxy.proxy(new Object[]{version, content}, this, changeQuickRedirect, false, "c(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Both values must be non-empty; otherwise nothing is written and the existing file stays
        // in place.
        if (!ValidateUtil.isAllNonEmpty(version, content)) {
            return;
        }
        if (fileCache == null) {
            fileCache = new DataFileCache();
        }
        fileCache.writeFile(version, content);

    }
}
