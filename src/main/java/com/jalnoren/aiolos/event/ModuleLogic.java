/*
 * Tracks how long the "parent" module stays in use and saves each finished timing record to a
 * cache file. registerModule starts a running record in the shared modules map, and dispatchParam
 * passes key-values to every record that accepts them. Keys a record marks as shared are also
 * copied into persistedParams. When the whole app leaves the foreground, onBackground closes each
 * running record: it merges persistedParams, sets the end time and duration, saves the record and
 * removes it. It also remembers the record's key, so onFrontView can start timing "parent" again.
 * init must run first, because it creates the map that every other method checks for null.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.data.ModuleRecord;
import com.jalnoren.aiolos.data.ParentModuleRecord;
import com.jalnoren.aiolos.system.AppStateUtil;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.TimeUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “模块”事件业务处理类
 *
 */
public class ModuleLogic {

    /**
     * The constant changeQuickRedirect.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object and all
     * the state below is shared process-wide.
     */
    private static final ModuleLogic instance     = new ModuleLogic();
    private        Context     context;

    /**
     * Stays null until init runs, and the null checks elsewhere use that to skip work before init;
     * the code shown only ever inserts the key "parent".
     */
    private HashMap<String, ModuleRecord> modules;                // 模块

    private File   cacheFile;    // 缓存文件
    private String cacheFileName = "module_parent.cache";

    /**
     * Set by onBackground to the key of a record it has just closed, and set back to null by
     * onFrontView, so one return to the foreground restarts timing at most once.
     */
    private String                  currentModule;    // 当前模块
    /**
     * Records closed by onBackground or backgroundModule receive these values, so a shared value
     * reaches a record that was created after the value was dispatched.
     */
    private HashMap<String, String> persistedParams   = new HashMap<>(); // 需要持久化保存的Key-Value，用于自动保存到文件

    private String appKey;
    private String channel;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized ModuleLogic getInstance() {
        return instance;
    }

    private ModuleLogic() {

    }

    /**
     * Each call replaces the module map with an empty one, which drops any running records; the
     * map is created before the cache file is resolved, so it exists even if that step throws.
     */
    public void init(Context context, String key, String channel) {
        // When a patch redirect is installed and claims this method, the patched body runs and the
        // method returns here; the same guard opens every method below.
        if (PatchProxy.proxy(new Object[]{context, key, channel}, this, changeQuickRedirect, false, "do(Context,String,String)", new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        this.appKey = key;
        this.channel = channel;
        modules = new HashMap<>();
        try {
            initCacheFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCacheFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // This one file is shared by saveToFile, readCachedModules and clearCache.
        cacheFile = FileUtil.getCacheFile(context, cacheFileName);
    }

    /**
     * 相当于Activity的onResume
     */
    public void onFrontView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A null currentModule means nothing has been backgrounded since the last restart, and a
        // null map means init has not run yet.
        if (currentModule != null && modules != null) {
            if ("parent".equals(currentModule)) {
                if (AiolosConfig.getInstance().isDebug()) {
                    Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】ModuleLogic " + currentModule + " onFrontView");
                }
                // 计时
                ParentModuleRecord record = new ParentModuleRecord();
                record.setStartTime(TimeUtils.currentTime());

                record.setRunning(true);
                modules.put(currentModule, record);

                // 本次使用完毕后当前模块要置空，避免多次计时
                currentModule = null;
            }
        }
    }

    /**
     * 相当于Activity的onPause
     */
    public void onBackground() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 需要检查当前程序是否仍在前台
        boolean inForeground = AppStateUtil.isForeground(context);
        if (inForeground) {
            return;
        }
        // One timestamp serves every record closed in this pass, so they all share the same end
        // time.
        long endTime = TimeUtils.currentTime();
        if (modules != null && modules.size() > 0) {
            Iterator<Map.Entry<String, ModuleRecord>> it = modules.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ModuleRecord> entry = it.next();
                String key = entry.getKey();
                ModuleRecord cacheRecord = entry.getValue();
                // Records that are already stopped stay in the map untouched.
                if (!cacheRecord.isRunning()) {
                    continue;
                }
                // 存入限定的Key-Value
                cacheRecord.putParams(persistedParams);
                cacheRecord.setEndTime(endTime);

                cacheRecord.setRunning(false);
                // For example, a start of 1000 and an end of 4500 give a duration of 3500, in
                // whatever unit TimeUtils.currentTime uses.
                long duration = cacheRecord.getEndTime() - cacheRecord.getStartTime();
                cacheRecord.setDuration(duration);
                if (AiolosConfig.getInstance().isDebug()) {
                    Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】ModuleLogic " + key + " onBackground");
                }

                // 保存到本地文件
                cacheRecord.saveToFile(context, cacheFile);

                // 从缓存移除
                it.remove();

                // 保存当前模块
                currentModule = key;
            }
        }
    }

    /**
     * 当进入一个模块时，需要把参数分发给模块，使它自己保存相应的参数
     */
    public void dispatchParam(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "do(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // With no records, the value is dropped completely, because it only reaches
        // persistedParams through a record that accepts the key.
        if (modules == null || modules.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, ModuleRecord>> it = modules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ModuleRecord> entry = it.next();
            String moduleKey = entry.getKey();
            ModuleRecord cacheRecord = entry.getValue();
            if (cacheRecord == null) {
                continue;
            }

            // 检查该Key是否需要该模块保留
            boolean canSaveKV = cacheRecord.acceptsKey(key);
            if (canSaveKV) {
                cacheRecord.putParam(key, value);
                boolean isNecessary = cacheRecord.isSharedKey(key);
                if (isNecessary) {
                    // 同时也需要将一些共有参数在“共用缓存”里面维护一份
                    if (persistedParams == null) {
                        persistedParams = new HashMap<>();
                    }
                    persistedParams.put(key, value);
                }
            }

        }
    }

    /**
     * 注册模块
     */
    public void registerModule(String moduleKey) {
        if (PatchProxy.proxy(new Object[]{moduleKey}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Calls made before init are ignored.
        if (modules == null) {
            return;
        }
        // Any other key is ignored; a second "parent" call starts a fresh timing record without
        // saving the one it replaces.
        if ("parent".equals(moduleKey)) {
            // 计时
            ParentModuleRecord record = new ParentModuleRecord();
            record.setStartTime(TimeUtils.currentTime());

            record.setRunning(true);
            modules.put(moduleKey, record);
        }
    }

    public void backgroundModule(String moduleKey) {
        if (PatchProxy.proxy(new Object[]{moduleKey}, this, changeQuickRedirect, false, "if(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        long endTime = TimeUtils.currentTime();
        if (modules != null && modules.size() > 0) {
            Iterator<Map.Entry<String, ModuleRecord>> it = modules.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ModuleRecord> entry = it.next();
                String key = entry.getKey();
                ModuleRecord cacheRecord = entry.getValue();
                // This tests the argument, not the entry key: for "parent", every entry is closed,
                // saved and removed, running or not, and any other argument leaves the map
                // unchanged. Unlike onBackground, there is no foreground check and currentModule
                // is not set, so onFrontView will not restart timing.
                if ("parent".equals(moduleKey)) {
                    // 存入限定的Key-Value
                    cacheRecord.putParams(persistedParams);
                    cacheRecord.setEndTime(endTime);

                    cacheRecord.setRunning(false);
                    long duration = cacheRecord.getEndTime() - cacheRecord.getStartTime();
                    cacheRecord.setDuration(duration);

                    // 保存到本地文件
                    cacheRecord.saveToFile(context, cacheFile);

                    // 从缓存移除
                    it.remove();
                }
            }
        }
    }

    /**
     * 读取本地缓存的记录
     *
     * @return 以JSON封装的模块数组
     */
    public JSONArray readCachedModules() {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], JSONArray.class);
        if (patchResult.isSupported) {
            return (JSONArray) patchResult.result;
        }
        try {
            // Each line must parse as a JSON object; one malformed line makes the whole read
            // throw.
            ArrayList<String> moduleData = FileUtil.readLines(cacheFile);
            if (moduleData != null && moduleData.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < moduleData.size(); i++) {
                    JSONObject object = new JSONObject(moduleData.get(i));
                    array.put(object);
                }
                return array;
            } else {
                // A missing or empty cache gives null rather than an empty array, so callers must
                // check for null.
                return null;
            }
        } catch (Throwable e) {
            // Rethrows checked exceptions such as JSONException without wrapping them, so callers
            // see the original exception type.
            throw sneakyThrow(e);
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        FileUtil.clearFile(cacheFile);
    }

    public void onRelease() {

    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no checked exception needs to be
        // declared; the cast is erased, so the original throwable is thrown as it is. The return
        // type lets callers write "throw sneakyThrow(e)" to satisfy the compiler's return checks.
        throw (T) thrown;
    }

}
