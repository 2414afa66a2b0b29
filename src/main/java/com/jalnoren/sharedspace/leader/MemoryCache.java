/*
 * Holds the shared key-value data as one JSONObject of strings and keeps it in step with the
 * encrypted file. syncIfStale compares LocalVersionManager's version with the version of
 * SynchronizedManager's local data and reloads from the file when the first is higher.
 * loadFromFile swaps in the parsed file contents and clears SynchronizedManager's cache.
 * saveToFile serializes the whole object and hands it to CacheManager.saveData. put, remove and
 * get act only on memory; CacheManager calls syncIfStale before each of them.
 */
package com.jalnoren.sharedspace.leader;

import android.text.TextUtils;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedData;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;
import com.jalnoren.sharedspace.version.LocalVersionManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

public class MemoryCache {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Starts empty and is replaced whole by loadFromFile, so keys put but not saved before a
     * reload are lost.
     */
    private JSONObject data = new JSONObject();

    /**
     * 强制从文件同步到缓存
     */
    public void loadFromFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //从文件中加载数据
        String fileContent = CacheManager.getInstance().loadFileData(SharedSpaceConfig.context);
        // An empty result leaves both the current data and SynchronizedManager's cache untouched.
        if (TextUtils.isEmpty(fileContent)) {
            return;
        }
        //对json字符串进行解析
        try {
            // On a parse failure data keeps its old contents, but the cache below is still
            // cleared.
            data = new JSONObject(fileContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //将本地同步数据进行清除一下
        SynchronizedManager.getInstance().clearCache();
        LogUtil.log("====DataMemoryCache====", "同步文件给缓存");
    }

    public void syncIfStale() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SynchronizedData localData = SynchronizedManager.getInstance().getLocalData();
        //准备进行一次通用版本检查逻辑
        try {
            long currentVersion = LocalVersionManager.getInstance().getLocalVersion();
            // Example: a local version of 6 against localData.version 5 gives 6 > 5, so the file
            // is reloaded; at 5 against 5 memory is kept.
            if (currentVersion > localData.version) {
                //在这里，需要的从本地同步最新数据了
                loadFromFile();
                // 重建本地数据缓存，否则下次检查会再次从文件加载而丢掉这次修改
                SynchronizedManager.getInstance().getLocalData();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveToFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // An empty object serializes to "{}", which is not empty, so it is still saved and still
        // raises the version.
        String content = data.toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The whole object is written each time, never a partial update.
        CacheManager.getInstance().saveData(content);
        LogUtil.log("====DataMemoryCache====", "同步缓存给文件");
    }

    public void put(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "a(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return;
        }
        //不保存空值
        if (value == null) {
            return;
        }
        try {
            // JSONObject.put replaces any existing value for the key.
            data.put(key, value);
            LogUtil.log("====DataMemoryCache====", "向共享空间设置内容key=" + key + "  value=" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void remove(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, "a(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return;
        }
        // Removing a key that is not present does nothing.
        data.remove(key);
        LogUtil.log("====DataMemoryCache====", "移除共享空间内容key=" + key);
    }

    public String get(String key, String defaultValue) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, defaultValue}, this, changeQuickRedirect, false, "b(String,String)", new Class[]{String.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return defaultValue;
        }
        // optString gives defaultValue when the key is absent.
        String value = data.optString(key, defaultValue);
        LogUtil.log("====DataMemoryCache====", "共享空间返回内容key=" + key + "  value=" + value);
        return value;
    }
}
