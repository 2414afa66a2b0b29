/*
 * Catches uncaught exceptions, stores each one as a JSON line in crash.cache, and asks
 * ReportManager to upload the cache before passing the exception on to the previously installed
 * handler. init must run for any of this to happen. onCrashUploadEnd releases the crashing thread,
 * which otherwise waits at most 3 seconds. readCrashDataFromCache and clearCrashCache let the
 * upload read that same file and then empty it.
 */
package com.jalnoren.aiolos;

import android.util.Log;

import com.jalnoren.aiolos.event.ReportManager;
import com.jalnoren.aiolos.event.SwitchManager;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃收集
 * <p/>
 * 崩溃开关打开时，把未捕获的异常（连同当时的页面）存入缓存并立即上报（type 4），
 * 上报结束或 3 秒后再交给系统原来的处理器。
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    private static final CrashManager instance = new CrashManager();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private CountDownLatch uploading;
    private String screenName = "";
    private String spriteName = "";

    public static synchronized CrashManager get() {
        return instance;
    }

    /**
     * Only the first call installs the handler. Without the null check, a second call would save
     * this object as its own previous handler, and uncaughtException would then call itself.
     */
    public synchronized void init() {
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 当前页面，崩溃记录带上
     */
    public void viewActivating(String screenName, String spriteName) {
        this.screenName = screenName;
        this.spriteName = spriteName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (SwitchManager.getInstance().isCrashEnabled()) {
            try {
                JSONObject crash = new JSONObject();
                crash.put("ctm", TimeUtils.currentTimeSeconds());
                crash.put("cms", Log.getStackTraceString(ex));
                crash.put("csn", screenName);
                crash.put("csp", spriteName);
                FileUtil.writeFile(cacheFile(), crash.toString(), true);
                // The latch is created before upload(4) is called, so an onCrashUploadEnd that
                // arrives during the upload finds this latch to count down.
                uploading = new CountDownLatch(1);
                ReportManager.getInstance().upload(4);
                // The wait result is ignored, so after 3 seconds the crash moves on to the default
                // handler whether or not the upload finished.
                uploading.await(3, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the crash switch is off or recording threw, so system crash handling
        // still happens whenever a previous handler was saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 崩溃上报结束：交回系统处理
     */
    public void onCrashUploadEnd() {
        if (uploading != null) {
            uploading.countDown();
        }
    }

    /**
     * Each non-empty cache line becomes one JSONObject. A single malformed line makes the whole
     * read throw JSONException.
     */
    public JSONArray readCrashDataFromCache() throws JSONException {
        JSONArray array = new JSONArray();
        ArrayList<String> lines = FileUtil.readLines(cacheFile());
        for (String line : lines) {
            array.put(new JSONObject(line));
        }
        return array;
    }

    public void clearCrashCache() {
        FileUtil.clearFile(cacheFile());
    }

    private File cacheFile() {
        return FileUtil.getCacheFile(AiolosConfig.getInstance().getContext(), "crash.cache");
    }
}
