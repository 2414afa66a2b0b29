package com.jalnoren.aiolos.event;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.CrashManager;
import com.jalnoren.aiolos.data.DeviceInfo;
import com.jalnoren.aiolos.interfaces.PageListener;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.TimeUtils;

import java.io.File;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that collects page views as DeviceInfo records, reusing its fields under the JSON keys
 * written in saveRecords. One list holds two kinds: screen records, which never set osVersion, and
 * sprite (page) records, which carry the sprite name in osVersion.
 */
public class PageTracker {
    private final static PageTracker instance = new PageTracker();

    //app信息
    private String appId;
    private String appKey;

    //记录列表
    private ArrayList<DeviceInfo> records;

    //缓存文件
    private Context context;
    private File cacheFile;
    private String cacheFileName = "page_tracking.cache";

    //会话id
    private String sessionId;
    private long lastTimestamp;
    /**
     * Key of the last recorded sprite; a repeat of the same key bumps a counter instead of adding
     * a record.
     */
    private String lastPageKey = "";

    //序号
    private int globalIndex;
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
        // Must run before recordPage or saveRecords. records stays null until then, so recordPage
        // does nothing and saveRecords fails on synchronized(records).
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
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
        return new PageListener() {
            @Override
            public void onAppStateChanged(boolean isAppInForeground, long timestamp) {
            }

            @Override
            public void onSessionChanged(boolean isAppInForeground, long timestamp, String sessionId) {

                PageTracker.this.sessionId = sessionId;
                PageTracker.this.lastTimestamp = timestamp;

                try {
                    long uptime = TimeUtils.currentTimeSeconds();
                    // 停留时间
                    if (isAppInForeground && records != null && records.size() > 0) {
                        DeviceInfo info1 = lastScreenRecord();
                        if (info1 != null) {
                            info1.setNetworkType("1");
                            // Stay time in seconds is now minus the screen start minus
                            // lastTimestamp. For example, now 1000, start 940 and lastTimestamp 0
                            // give 60.
                            info1.setUptime(uptime - info1.getMemory() - lastTimestamp);
                        }
                        DeviceInfo info2 = lastSpriteRecord();
                        if (info2 != null) {
                            // Marks the last sprite as the exit sprite of the session.
                            info2.setRegion("1");
                        }
                        PageTracker.getInstance().saveRecords();
                        reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSessionEnd(long timestamp) {
                try {
                    long uptime = TimeUtils.currentTimeSeconds();
                    if (records != null && records.size() > 0) {
                        DeviceInfo info1 = lastScreenRecord();
                        if (info1 != null) {
                            info1.setNetworkType("1");
                            info1.setUptime(uptime - info1.getMemory() - lastTimestamp);
                        }
                        DeviceInfo info2 = lastSpriteRecord();
                        if (info2 != null) {
                            info2.setRegion("1");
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
     * 重置时间戳
     */
    private void resetTimestamp() {
        lastTimestamp = 0;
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
     * @param activityName
     * @param address
     */
    public void trackView(String activityName, String address) {
        // 记录数据
        recordPage(activityName, address);
        // 同步当前页面给崩溃管理
        CrashManager.get().viewActivating(activityName, address);
        //debug
        if (AiolosConfig.getInstance().isDebug()) {
            Log.e("com.example.kidsapp", "【kidsapp-aiolos】viewActivating:[screenName:" + activityName + ",spriteName:" + address + "]");
        }
    }

    /**
     * 记录页面信息
     *
     * @param screenName
     * @param spriteName
     */
    private void recordPage(String screenName, String spriteName) {
        // A null or empty screen name is ignored. A null or empty sprite name means a screen
        // entry; otherwise it is a sprite entry.
        if (records == null || screenName == null || "".equals(screenName)) {
            return;
        }
        if (spriteName == null || "".equals(spriteName)) {
            globalIndex = 0;
            long startTime = TimeUtils.currentTimeSeconds();
            DeviceInfo screenInfo = new DeviceInfo();
            screenInfo.setDeviceName(sessionId);
            screenInfo.setMemory(startTime);
            screenInfo.setModel(screenName);
            resetGlobalIndex();
            // Screen ordinals start at 1 after a reset, because the increment comes before the
            // value is stored.
            screenIndex++;
            screenInfo.setStorage(screenIndex);
            if (records.size() > 0) {
                DeviceInfo last = lastScreenRecord();
                if (last != null) {
                    // Entering a new screen closes the previous one: it gets its stay time, and
                    // its name becomes the new screen's source (brand).
                    last.setUptime(startTime - last.getMemory() - lastTimestamp);
                    screenInfo.setBrand(last.getModel());
                    // The offset is used once, for the first screen closed after it was set.
                    resetTimestamp();
                }
            }
            records.add(screenInfo);
        } else {
            String pageKey = screenName + spriteName;
            if (pageKey == null || "".equals(pageKey)) {
                return;
            }
            // The same screen and sprite seen twice in a row only increments the view count
            // (screenDensity) of the last sprite record.
            if (lastPageKey.equals(pageKey)) {
                if (records.size() > 0) {
                    DeviceInfo last = lastSpriteRecord();
                    if (last != null) {
                        last.setScreenDensity(last.getScreenDensity() + 1);
                    }
                }
            } else {
                long startTime = TimeUtils.currentTimeSeconds();
                DeviceInfo spriteInfo = new DeviceInfo();
                spriteInfo.setDeviceName(sessionId);
                spriteInfo.setOsVersion(spriteName);
                spriteInfo.setModel(screenName);
                spriteInfo.setTimestamp(startTime);
                spriteInfo.setScreenDensity(1);
                ++pageIndex;
                spriteInfo.setWidth(pageIndex);
                ++globalIndex;
                spriteInfo.setHeight(globalIndex);
                if (records.size() > 0) {
                    DeviceInfo last = lastSpriteRecord();
                    if (last != null) {
                        // The previous sprite name is stored as this sprite's source (language).
                        spriteInfo.setLanguage(last.getOsVersion());
                    }
                }
                records.add(spriteInfo);
            }
            // Only sprite entries update the key, so a screen entry between two identical sprite
            // entries does not split them.
            lastPageKey = pageKey;
        }
    }

    /**
     * 获取上一个场景数据
     *
     * @return
     */
    public DeviceInfo lastScreenRecord() {
        try {
            if (records != null && records.size() > 0) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    DeviceInfo record = records.get(i);
                    if ("".equals(record.getOsVersion())) {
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
    public DeviceInfo lastSpriteRecord() {
        try {
            if (records != null && records.size() > 0) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    DeviceInfo record = records.get(i);
                    if (!"".equals(record.getOsVersion())) {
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
        if (cacheFile != null) {
            synchronized (records) {
                JSONArray array = new JSONArray();
                for (DeviceInfo deviceInfo : records) {
                    JSONObject object = new JSONObject();
                    object.put("vna", deviceInfo.getOsVersion());
                    object.put("vcc", deviceInfo.getScreenDensity());
                    object.put("vct", deviceInfo.getTimestamp());
                    object.put("vin", deviceInfo.getWidth());
                    object.put("vis", deviceInfo.getHeight());
                    object.put("sid", deviceInfo.getDeviceName());
                    object.put("vlv", deviceInfo.getLanguage());
                    object.put("ved", deviceInfo.getRegion());
                    object.put("sna", deviceInfo.getModel());
                    object.put("sin", deviceInfo.getStorage());
                    object.put("set", deviceInfo.getMemory());
                    object.put("ssd", deviceInfo.getUptime());
                    object.put("sls", deviceInfo.getBrand());
                    object.put("sed", deviceInfo.getNetworkType());
                    object.put("scm", deviceInfo.getCarrier());
                    object.put("sch", deviceInfo.getProduct());
                    object.put("vcm", deviceInfo.getManufacturer());
                    object.put("vch", deviceInfo.getBoard());
                    array.put(object);
                }
                if (array != null && array.length() > 0) {
                    String content = array.toString();

                    // getSwitches() is null until SwitchManager.init has run. When page tracking
                    // is switched off, nothing is written.
                    if (SwitchManager.getInstance().getSwitches().pageTrackingSwitch) {

                        FileUtil.writeFile(cacheFile, content, true);
                    }
                }
                // The list is cleared whether or not it was written, so records collected while
                // tracking is off are dropped.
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
        if (cacheFile != null) {
            // Clearing the file also resets the counters, so indices restart for the next upload
            // batch.
            FileUtil.clearFile(cacheFile);
            reset();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        resetTimestamp();
        resetLastPageKey();
        resetScreenIndex();
        resetGlobalIndex();
        resetPageIndex();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

}
