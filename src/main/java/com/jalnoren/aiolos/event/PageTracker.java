/*
 * Collects screen and sprite views into one in-memory list of PageRecord, numbers them, links each
 * to the one before it, and writes the list to a cache file as a JSON array. init must run first:
 * it creates the list and resolves the cache file, recordPage does nothing while the list is
 * missing, and saveRecords checks only the file. trackView feeds recordPage. The listener from
 * getPageListener closes the open screen and sprite when a session changes or ends, then calls
 * saveRecords, which writes and empties the list, and reset, which zeroes the counters.
 * loadRecords reads every saved line back into one flat array.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.CrashManager;
import com.jalnoren.aiolos.data.PageRecord;
import com.jalnoren.aiolos.interfaces.PageListener;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.TimeUtils;

import java.io.File;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that collects page views as PageRecord records, written under the JSON keys in
 * saveRecords. One list holds two kinds: screen records, which never set spriteName, and sprite
 * (page) records, which carry the sprite name in spriteName.
 */
public class PageTracker {
    /**
     * Built when the class loads; getInstance only returns it, so the lock there does no lazy
     * creation.
     */
    private final static PageTracker instance = new PageTracker();

    //app信息
    private String appId;
    private String appKey;

    //记录列表
    private ArrayList<PageRecord> records;

    //缓存文件
    private Context context;
    /**
     * Null until init resolves it from cacheFileName; saveRecords and clearCache do nothing while
     * it is null.
     */
    private File cacheFile;
    private String cacheFileName = "page_tracking.cache";

    //会话id
    private String sessionId;
    /**
     * Background seconds reported by the session listener; subtracted once from a screen's stay
     * time, then zeroed when a new screen opens or on reset.
     */
    private long backgroundDuration;
    /**
     * The screen and sprite names of the last sprite view, joined; an equal key on the next sprite
     * view counts a repeat instead of adding a record, and empty means no sprite since reset.
     */
    private String lastPageKey = "";

    //序号
    private int globalIndex;
    /**
     * globalIndex numbers sprites within the current screen and restarts at 0 on each new screen,
     * while screenIndex and pageIndex keep counting across the session until reset.
     */
    private int screenIndex;
    private int pageIndex;

    private PageTracker() {
    }

    public synchronized static PageTracker getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     * @param appId
     * @param appKey
     */
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        // Each init starts a new empty list, so records not yet saved are dropped.
        records = new ArrayList<>();
        initCacheFile();
    }

    /**
     * 初始化缓存文件
     */
    private void initCacheFile() {
        cacheFile = FileUtil.getCacheFile(this.context, cacheFileName);
    }

    /**
     * 获取页面监听
     *
     * @return
     */
    public PageListener getPageListener() {
        // Each call returns a new listener bound to this tracker's shared state; onAppStateChanged
        // does nothing, and only the two session callbacks close and flush records.
        return new PageListener() {
            @Override
            public void onAppStateChanged(boolean isNewSession, long duration) {
            }

            @Override
            public void onSessionChanged(boolean isNewSession, long duration, String sessionId) {

                // Stored before the check below, so later records carry the new session id even
                // when nothing is flushed, and the stay time below already uses the new duration.
                PageTracker.this.sessionId = sessionId;
                PageTracker.this.backgroundDuration = duration;

                try {
                    long now = TimeUtils.currentTimeSeconds();
                    // 停留时间
                    if (isNewSession && records != null && records.size() > 0) {
                        PageRecord screenRecord = lastScreenRecord();
                        if (screenRecord != null) {
                            screenRecord.setExitScreen("1");
                            // Stay time in seconds is now minus the screen start minus
                            // backgroundDuration. For example, now 1000, start 940 and
                            // backgroundDuration 0 give 60.
                            screenRecord.setStayDuration(now - screenRecord.getScreenStartTime() - backgroundDuration);
                        }
                        PageRecord spriteRecord = lastSpriteRecord();
                        if (spriteRecord != null) {
                            spriteRecord.setExitSprite("1");
                        }
                        // saveRecords writes and clears the list, then reset zeroes the counters
                        // and lastPageKey so the next session numbers from 1 again.
                        PageTracker.getInstance().saveRecords();
                        reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSessionEnd(long duration) {
                // Same closing as onSessionChanged, but its duration argument is not used; the
                // stay time subtracts the backgroundDuration last stored by onSessionChanged.
                try {
                    long now = TimeUtils.currentTimeSeconds();
                    if (records != null && records.size() > 0) {
                        PageRecord screenRecord = lastScreenRecord();
                        if (screenRecord != null) {
                            screenRecord.setExitScreen("1");
                            screenRecord.setStayDuration(now - screenRecord.getScreenStartTime() - backgroundDuration);
                        }
                        PageRecord spriteRecord = lastSpriteRecord();
                        if (spriteRecord != null) {
                            spriteRecord.setExitSprite("1");
                        }
                        PageTracker.getInstance().saveRecords();
                        reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 重置在后台的时长
     */
    private void resetBackgroundDuration() {
        backgroundDuration = 0;
    }

    /**
     * 重置上一个页面key
     */
    private void resetLastPageKey() {
        lastPageKey = "";
    }

    /**
     * 重置全局序号
     */
    private void resetGlobalIndex() {
        globalIndex = 0;
    }

    /**
     * 重置场景序号
     */
    private void resetScreenIndex() {
        screenIndex = 0;
    }

    /**
     * 重置页面序号
     */
    private void resetPageIndex() {
        pageIndex = 0;
    }

    /**
     * 记录页面监听
     *
     * @param screenName
     * @param spriteName
     */
    public void trackView(String screenName, String spriteName) {
        // 记录数据
        recordPage(screenName, spriteName);
        // 同步当前页面给崩溃管理
        CrashManager.get().viewActivating(screenName, spriteName);
        //debug
        if (AiolosConfig.getInstance().isDebug()) {
            Log.e("com.example.kidsapp", "【kidsapp-aiolos】viewActivating:[screenName:" + screenName + ",spriteName:" + spriteName + "]");
        }
    }

    /**
     * 记录页面信息
     *
     * @param screenName
     * @param spriteName
     */
    private void recordPage(String screenName, String spriteName) {
        // Views without a screen name are dropped, as are all views before init creates the list.
        if (records == null || screenName == null || "".equals(screenName)) {
            return;
        }
        // A null or empty sprite name means a screen view; any other value is a sprite view within
        // that screen.
        if (spriteName == null || "".equals(spriteName)) {
            globalIndex = 0;
            long startTime = TimeUtils.currentTimeSeconds();
            PageRecord screenInfo = new PageRecord();
            screenInfo.setSessionId(sessionId);
            screenInfo.setScreenStartTime(startTime);
            screenInfo.setScreenName(screenName);
            resetGlobalIndex();
            // Screen numbers start at 1 after reset: the first screen gets screenIndex 1, the next
            // 2.
            screenIndex++;
            screenInfo.setScreenIndex(screenIndex);
            if (records.size() > 0) {
                PageRecord last = lastScreenRecord();
                if (last != null) {
                    // Entering a new screen closes the previous one: it gets its stay time, and
                    // its name becomes the new screen's source (sourceScreen).
                    last.setStayDuration(startTime - last.getScreenStartTime() - backgroundDuration);
                    screenInfo.setSourceScreen(last.getScreenName());
                    // Background time counts against one screen's stay only; for example, previous
                    // start 100, new start 160 and backgroundDuration 20 give stay 40, then
                    // backgroundDuration becomes 0.
                    resetBackgroundDuration();
                }
            }
            records.add(screenInfo);
        } else {
            // The key is the plain joined string, so screen "ab" with sprite "c" and screen "a"
            // with sprite "bc" both give "abc".
            String pageKey = screenName + spriteName;
            if (pageKey == null || "".equals(pageKey)) {
                return;
            }
            // The same screen and sprite seen twice in a row only increments the view count
            // (viewCount) of the last sprite record.
            if (lastPageKey.equals(pageKey)) {
                if (records.size() > 0) {
                    PageRecord last = lastSpriteRecord();
                    if (last != null) {
                        last.setViewCount(last.getViewCount() + 1);
                    }
                }
            } else {
                long startTime = TimeUtils.currentTimeSeconds();
                PageRecord spriteInfo = new PageRecord();
                spriteInfo.setSessionId(sessionId);
                spriteInfo.setSpriteName(spriteName);
                spriteInfo.setScreenName(screenName);
                spriteInfo.setSpriteStartTime(startTime);
                spriteInfo.setViewCount(1);
                // After reset, three different sprites on one screen get pageIndex 1, 2, 3 and
                // globalIndex 1, 2, 3; the first sprite on the next screen gets pageIndex 4 but
                // globalIndex 1.
                ++pageIndex;
                spriteInfo.setPageIndex(pageIndex);
                ++globalIndex;
                spriteInfo.setGlobalIndex(globalIndex);
                if (records.size() > 0) {
                    PageRecord last = lastSpriteRecord();
                    if (last != null) {
                        // The previous sprite name is stored as this sprite's source (sourceSprite).
                        spriteInfo.setSourceSprite(last.getSpriteName());
                    }
                }
                records.add(spriteInfo);
            }
            // Set for repeats and new sprites alike; screen views leave it unchanged, so showing
            // the same sprite again after a screen view still counts as a repeat of the earlier
            // sprite record.
            lastPageKey = pageKey;
        }
    }

    /**
     * 获取上一个场景数据
     *
     * @return
     */
    public PageRecord lastScreenRecord() {
        // Scans from the newest record back and returns the first whose spriteName equals the
        // empty string, or null when none matches or the list is missing.
        try {
            if (records != null && records.size() > 0) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    PageRecord record = records.get(i);
                    if ("".equals(record.getSpriteName())) {
                        return record;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取上一条页面数据
     *
     * @return
     */
    public PageRecord lastSpriteRecord() {
        // Mirror of lastScreenRecord: the newest record whose spriteName is not the empty string,
        // and a null spriteName also matches here.
        try {
            if (records != null && records.size() > 0) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    PageRecord record = records.get(i);
                    if (!"".equals(record.getSpriteName())) {
                        return record;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存数据
     */
    @SneakyThrows
    public void saveRecords() {
        // Does nothing before init; @SneakyThrows lets a JSONException from put pass on unchecked.
        if (cacheFile != null) {
            // Holds the list's lock while it is serialized and cleared.
            synchronized (records) {
                JSONArray array = new JSONArray();
                for (PageRecord record : records) {
                    JSONObject object = new JSONObject();
                    // Every record gets all keys, screen or sprite alike; JSONObject.put with a
                    // null value removes the key, so unset object fields are left out.
                    object.put("vna", record.getSpriteName());
                    object.put("vcc", record.getViewCount());
                    object.put("vct", record.getSpriteStartTime());
                    object.put("vin", record.getPageIndex());
                    object.put("vis", record.getGlobalIndex());
                    object.put("sid", record.getSessionId());
                    object.put("vlv", record.getSourceSprite());
                    object.put("ved", record.getExitSprite());
                    object.put("sna", record.getScreenName());
                    object.put("sin", record.getScreenIndex());
                    object.put("set", record.getScreenStartTime());
                    object.put("ssd", record.getStayDuration());
                    object.put("sls", record.getSourceScreen());
                    object.put("sed", record.getExitScreen());
                    object.put("scm", record.getCarrier());
                    object.put("sch", record.getProduct());
                    object.put("vcm", record.getManufacturer());
                    object.put("vch", record.getBoard());
                    array.put(object);
                }
                // An empty list writes nothing; otherwise the whole batch goes to the file as one
                // JSON array string, which loadRecords parses per line.
                if (array != null && array.length() > 0) {
                    String content = array.toString();

                    // The write depends on the server-controlled page tracking switch held by
                    // SwitchManager.
                    if (SwitchManager.getInstance().getSwitches().pageTrackingSwitch) {

                        FileUtil.writeFile(cacheFile, content, true);
                    }
                }
                // The list is emptied whether or not anything was written, so records collected
                // while the switch is off are dropped.
                records.clear();
            }
        }
    }

    /**
     * 加载数据
     *
     * @return
     */
    @SneakyThrows
    public JSONArray loadRecords() {
        JSONArray array = new JSONArray();
        // Each line is parsed as a JSON array and its objects are added in file order; a null or
        // empty result from readLines gives an empty array, and a line that is not a JSON array
        // throws through @SneakyThrows.
        ArrayList<String> items = FileUtil.readLines(cacheFile);
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                JSONArray item = new JSONArray(items.get(i));
                for (int j = 0; j < item.length(); j++) {
                    array.put(item.getJSONObject(j));
                }
            }
        }
        return array;
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        // Empties the file and resets counters, but records still in memory are kept.
        if (cacheFile != null) {
            FileUtil.clearFile(cacheFile);
            reset();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears counters and timing only; the record list and sessionId stay as they are.
        resetBackgroundDuration();
        resetLastPageKey();
        resetScreenIndex();
        resetGlobalIndex();
        resetPageIndex();
    }

    /**
     * The lifecycle hooks have empty bodies.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

}
