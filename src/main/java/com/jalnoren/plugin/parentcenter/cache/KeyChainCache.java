/*
 * Keeps string key/value pairs for one named file in memory and mirrors them to an XML file in a
 * shared cache directory. The constructor runs initialize, which either loads the file or creates
 * an empty one. isReady retries that setup until it succeeds; until then getValue returns defaults
 * and setValue does nothing. Each setValue rewrites the whole file from the map, and caching stays
 * off whenever ParentCenterConfig.isCache is false.
 */
package com.jalnoren.plugin.parentcenter.cache;

import android.text.TextUtils;
import android.util.Xml;

import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugin.parentcenter.config.ParentCenterConfig;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class KeyChainCache {
    public static final String welfareBubbleTimeKey = "VARIABLE_SHOW_WELFARE_BUBBLES_TIME";
    public static final String welfareClickTriggerKey = "VARIABLE_WELFARE_CLICK_TRIGGER";
    public static final String updateCurriculumKey = "VARIABLE_UPDATE_CURRICULUM";
    public static final String parentsMailBubblesKey = "VARIABLE_PARENTS_MAIL_BUBBLES";
    public static final String weeklyReportTipKey = "VARIABLE_WEEKLY_REPORT_TIP";
    public static final String firstOpenCourseCenterKey = "VARIABLE_FIRST_OPEN_COURSE_CENTER";
    public static final String firstOpenBabyCourseCenterKey = "VARIABLE_FIRST_OPEN_BABY_COURSE_CENTER";
    public static final String entranceLoginTimeKey = "VARIABLE_SHOW_ENTRANCE_LOGIN_TIME";

    public static final String osFileName = "os.b";
    public static final String gttFileName = "gtt.b";
    public static final String gtFileName = "gt.b";
    public static final String cfFileName = "cf.b";
    public static final String pmFileName = "pm.b";
    public static final String crFileName = "cr.b";
    public static final String logFileName = "log.b";
    public static final String disFileName = "dis.b";

    static final String totalGameTimesKey = "DATA_TOTAL_GAMETIMES";
    static final String activityBannerKey = "DATA_ACTIVITYBANNER";
    static final String appCourseInfoKey = "DATA_APP_COURSE_INFO";
    static final String courseMapKey = "COURSE_MAP";
    static final String courseRoomListKey = "COURSE_ROOM_LIST";
    static final String lastClickCourseKey = "LAST_CLICK_COURSE";
    static final String lastLearningCourseKey = "LAST_FOR_LEARNING_COURSE";
    static final String gameTimesKey = "DATA_GAMETIMES";
    static final String otherScoreKey = "DATA_OTHERSCORE";
    static final String quantitativeTableKey = "DATA_QUANTITATIVETABLE";
    static final String weeklyReportKey = "DATA_WEEKLYREPORT_V1";
    static final String learningLogKey = "DATA_LEARNINGLOG";
    static final String useLogKey = "DATA_USELOG";
    static final String milestoneKey = "DATA_MILESTONE_V1";
    static final String parentsMailKey = "DATA_PARENTS_MAIL";

    /**
     * Root element that wraps every entry; loadFromXml skips it so it never becomes a key.
     */
    private static String rootElementName = "keychain";
    /**
     * Directory shared by every instance; each instance's file lives at cacheDir + "/" + fileName.
     */
    private static String cacheDir = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/cache_file";
    /**
     * In-memory copy of the file; null until initialize creates or loads it.
     */
    private HashMap<String, String> keyValues;
    private String fileName = "cf.b";
    /**
     * True only after a successful load or create; isReady uses it to decide whether to retry.
     */
    private boolean initialized = false;
    private boolean migrated = false;

    public KeyChainCache(String fileName) {
        this.fileName = fileName;
        initialize();
    }

    /**
     * Returning early when caching is off leaves initialized false. If the file is missing, the
     * directory and an empty file are created; otherwise the existing file is read into keyValues.
     */
    public void initialize() {
        try {
            if (!ParentCenterConfig.isCache) {
                return;
            }
            if (!SDCardUtil.checkFileExist(cacheDir + "/", fileName)) {
                File file = new File(cacheDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The map must exist before saveToXml, so the new file holds only an empty root
                // element. PluginManager is notified only when the file is first created, not when
                // it is loaded.
                keyValues = new HashMap<>();
                saveToXml();
                PluginManager.get().onKeyChainInit();
            } else {
                loadFromXml();
            }
            // Only set when load or create did not throw; on failure the exception is logged
            // and isReady retries.
            initialized = true;
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * With caching off this returns false without retrying, so reads get defaults and writes are
     * dropped.
     */
    public boolean isReady() {
        if (!initialized && ParentCenterConfig.isCache) {
            initialize();
        }
        return initialized;
    }

    /**
     * Returns defaultValue when the cache is not ready, when key is empty, or when the stored
     * value is missing or empty. For example, a stored "" with default "0" yields "0".
     */
    public String getValue(String key, String defaultValue) {
        LogUtil.e("getKeyChain" + key + " " + defaultValue);

        if (!isReady()) {
            return defaultValue;
        }

        if (!TextUtils.isEmpty(key) && keyValues != null) {
            String value = keyValues.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * If the write fails, the exception is logged and the map still keeps the new value, even
     * though the file may not hold it.
     */
    public void setValue(String key, String value) {
        LogUtil.e("setKeyChain" + key + " " + value);

        if (!isReady()) {
            return;
        }

        try {
            if (keyValues != null) {
                keyValues.put(key, value);
                saveToXml();
            }
        } catch (Exception e) {
            LogUtil.e("KeyChain", e.toString());
            LogUtil.e(e);
            e.printStackTrace();
        }
    }

    /**
     * Removes only the file; keyValues and initialized stay as they are, so a later setValue
     * writes the file again from the map.
     */
    public void deleteCacheFile() {
        LogUtil.e("删除lr.b文件");
        BBFileUtil.deleteFile(cacheDir + "/" + fileName);
    }

    /**
     * 保存缓存到文件
     */
    private void saveToXml() throws Exception {
        // Opening the stream without append truncates the file, so each save rebuilds it from
        // keyValues alone.
        FileOutputStream fos = new FileOutputStream(new File(cacheDir + "/" + fileName));
        try {
            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, rootElementName);

            if (keyValues != null && keyValues.size() > 0) {
                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    // Each key becomes an element name, so keys must be valid XML names. Entries
                    // are written in HashMap iteration order.
                    serializer.startTag(null, key);
                    serializer.text(value);
                    serializer.endTag(null, key);
                }
            }

            serializer.endTag(null, rootElementName);
            serializer.endDocument();
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Fills a local map and assigns this.keyValues only after the whole document is parsed, so a
     * parse error throws before the field changes.
     */
    private void loadFromXml() throws Exception {
        HashMap<String, String> keyValues = null;
        FileInputStream fis = new FileInputStream(new File(cacheDir + "/", fileName));
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(fis, "UTF-8");

            for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                String startTag = xmlParser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        keyValues = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (startTag != null && !rootElementName.equals(startTag)) {
                            // nextText reads the element text and moves to its end tag. A repeated
                            // tag overwrites the earlier value.
                            keyValues.put(startTag, xmlParser.nextText());
                        }
                        break;
                }
            }

            this.keyValues = keyValues;
        } finally {
            fis.close();
        }
    }
}
