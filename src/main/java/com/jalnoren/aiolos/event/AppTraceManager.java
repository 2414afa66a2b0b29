/*
 * Tracks jumps between apps through two custom ordered broadcasts and buffers the resulting trace
 * records for later reading. init stores the context, registers receivers for the targetapp and
 * sourceapp actions, and sends a sourceapp broadcast while this app is not yet marked. It then
 * creates the cache file in the app's files directory. Records are added to pendingRecords by
 * addRecord, addMappedRecord or markTargetApp. persistRecords serializes them as one JSON array
 * per call and writes them to the cache file, and loadRecords merges every line of that file into
 * one array before clearCache empties it. Shared state lives in the singleton's fields and in
 * preferences under the EXTRA_* keys.
 */
package com.jalnoren.aiolos.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.business.traceappbroadcast.SourceAppBroadcastReceiver;
import com.jalnoren.aiolos.business.traceappbroadcast.TargetAppBroadcastReceiver;
import com.jalnoren.aiolos.data.TraceRecord;
import com.jalnoren.aiolos.data.TrackRecord;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.aiolos.system.TimeUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转追踪管理类<br>
 * 通过自定义广播进行跳转追踪
 */
public class AppTraceManager {
    /**
     * PatchProxy.proxy consults this at the start of most methods here; when the returned result
     * reports isSupported, the method returns that result, or just returns, instead of running its
     * own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Eagerly created single instance; getInstance is synchronized but only returns this field.
     */
    private static final AppTraceManager instance = new AppTraceManager();
    /**
     * Set by init; while it is null, the register and unregister methods skip their work.
     */
    private Context context;
    private String appVersion;
    private String packageName;
    /**
     * Each is non-null exactly while registered: registration skips a non-null receiver and
     * unregistration resets it to null, so repeated init or release calls neither register nor
     * unregister twice.
     */
    private BroadcastReceiver sourceReceiver, targetReceiver;

    /**
     * Preference key whose true value means another app's data has already marked this app;
     * markTargetApp writes it and isNotMarkedByBroadcast reads it.
     */
    private String markedKey = "brl_markedByBroadcast";
    /**
     * Preference key for the startup time in seconds, written by saveFirstStartupTime and sent as
     * EXTRA_TARGET_APP_ACTIVITY_TIME.
     */
    private String firstStartupKey = "brl_appFirstStartupTime";

    /**
     * Records not yet written; persistRecords clears it after building the JSON, whether or not
     * the file write happened.
     */
    private ArrayList<TraceRecord> pendingRecords = new ArrayList<>();

    /**
     * Created by ensureCacheFile during init; it stays null if init never ran or creation threw,
     * and persistRecords then skips the write.
     */
    private File cacheFile;
    private String cacheFileName = "broadcastreceivermark.cache";
    /**
     * loadRecords raises it when the file had lines; clearCache truncates only while it is
     * positive and then resets it to 0, so a clear needs a prior non-empty load.
     */
    private int pendingCount;


    public synchronized static AppTraceManager getInstance() {
        return instance;
    }

    private AppTraceManager() {
    }

    /**
     * Order matters: context is assigned first because the receivers skip registration on a null
     * context and sendSourceAppBroadcast reads preferences through it. An IOException from
     * creating the cache file is printed and swallowed, leaving cacheFile null.
     */
    public void init(Context context, String appVersion, String packageName) {
        if (PatchProxy.proxy(new Object[]{context, appVersion, packageName}, this, changeQuickRedirect, false, "do(Context,String,String)", new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.registerTargetReceiver();
        this.registerSourceReceiver();
        sendSourceAppBroadcast();
        try {
            ensureCacheFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将缓存的数据入盘
     */
    public void flushRecords() {
        // Any exception from persistRecords, including JSONException, is printed and swallowed, so
        // callers get no failure signal.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            persistRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除动态注册的广播接收器，并将缓存入盘
     */
    public void reset() {
        // Unregisters both receivers and then writes pending records; an exception in an earlier
        // step skips the later ones.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            unregisterSourceReceiver();
            unregisterTargetReceiver();
            persistRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除动态注册的广播接收器，并将缓存入盘
     */
    public void release() {
        // Same steps as reset; the receivers stay unregistered until init runs again.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            unregisterSourceReceiver();
            unregisterTargetReceiver();
            persistRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureCacheFile() throws IOException {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "else()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Runs its body once per instance, then reuses the File. It creates an empty file only
        // when none exists, so records cached by an earlier run stay in place.
        if (cacheFile == null) {
            File path = context.getFilesDir();
            cacheFile = new File(path, cacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * 记录该 App 的第一次启动时间
     */
    public void saveFirstStartupTime(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "do(Context)", new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Overwrites any earlier value on every call, so callers decide whether this is really the
        // first startup.
        PreferenceHelper.putLong(context, firstStartupKey, TimeUtils.currentTimeSeconds());
    }

    private long getFirstStartupTime() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "goto()", new Class[0], Long.TYPE);
        if (result.isSupported) {
            return (Long) result.result;
        }
        // Returns 0 when saveFirstStartupTime was never called; sendSourceAppBroadcast then sends
        // the string "0".
        return PreferenceHelper.getLong(context, firstStartupKey, 0);
    }

    /**
     * 是否尚未被广播标记
     */
    private boolean isNotMarkedByBroadcast() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "long()", new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // An absent key counts as not marked, so a fresh install sends the sourceapp broadcast
        // during init.
        return !PreferenceHelper.getBoolean(context, markedKey, false);
    }

    /**
     * 添加一条待入盘的记录
     */
    public synchronized void addRecord(String trackId, String subPosition, String targetPackage) {
        if (PatchProxy.proxy(new Object[]{trackId, subPosition, targetPackage}, this, changeQuickRedirect, false, "do(String,String,String)", new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Click time is whole seconds as a decimal string. Type "1" separates these locally
            // built records from the type "2" records made by markTargetApp, and the fields this
            // side cannot know are left empty.
            String clickTime = (TimeUtils.currentTimeSeconds() + "");
            TraceRecord bean = new TraceRecord();
            bean.setType("1");
            bean.setSourcePackage(AiolosConstants.packageName);
            bean.setTargetPackage(targetPackage);
            bean.setSourceVersion(AiolosConstants.appVersion);
            bean.setTargetVersion("");
            bean.setTrackId(trackId);
            bean.setSubPosition(subPosition);
            bean.setActType("");
            bean.setClickTime(clickTime);
            bean.setActivityTime("");
            bean.setTrackCs("");
            // Only buffered: nothing reaches the file until persistRecords runs through
            // flushRecords, reset, release or markTargetApp.
            pendingRecords.add(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 Map 添加一条待入盘的记录：键 tcs 的值单独记录，其余取最后一个键值对
     */
    public synchronized void addMappedRecord(String trackId, String subPosition, Map<String, String> params) {
        if (PatchProxy.proxy(new Object[]{trackId, subPosition, params}, this, changeQuickRedirect, false, "do(String,String,Map)", new Class[]{String.class, String.class, Map.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Null or empty params add no record.
            if (params != null && params.size() > 0) {
                String targetPackage = "";
                String actType = "";
                String clickTime = (TimeUtils.currentTimeSeconds() + "");

                String key = "";
                String value = "";
                String trackCs = "";
                // A "tcs" entry fills trackCs, and every other entry overwrites targetPackage and
                // actType, so with several such entries the last one in the map's iteration order
                // wins. Example: {tcs=abc, com.a=open} gives trackCs abc, targetPackage com.a and
                // actType open. A map holding only tcs yields an empty targetPackage.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    if ("tcs".equals(key)) {
                        trackCs = value;
                    } else {
                        targetPackage = key;
                        actType = value;
                    }
                }
                TraceRecord bean = new TraceRecord();
                bean.setType("1");
                bean.setSourcePackage(AiolosConstants.packageName);
                bean.setTargetPackage(targetPackage);
                bean.setSourceVersion(AiolosConstants.appVersion);
                bean.setTargetVersion("");
                bean.setTrackId(trackId);
                bean.setSubPosition(subPosition);
                bean.setActType(actType);
                bean.setClickTime(clickTime);
                bean.setActivityTime("");
                bean.setTrackCs(trackCs);
                pendingRecords.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 SourceApp 发来的数据进行保存<br>
     * 保存格式：以SP为存储入口<br>
     *
     * @param params key name  value 原值
     */
    public void markTargetApp(Map<String, String> params, Context context) {
        if (PatchProxy.proxy(new Object[]{params, context}, this, changeQuickRedirect, false, "do(Map,Context)", new Class[]{Map.class, Context.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (context != null) {
                PreferenceHelper.putBoolean(context, markedKey, true);
            }
            // Null or empty params still set the marked flag above, but they add no record and
            // write no preference values.
            if (params != null && params.size() > 0) {
                TraceRecord bean = new TraceRecord();
                bean.setType("2");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Every entry is stored under its own key, including keys the switch ignores;
                    // later calls overwrite earlier values, and buildTrackMap reads them back.
                    PreferenceHelper.putString(context, key, value);
                    switch (key) {
                        case "EXTRA_SOURCE_APP_PACKAGENAME":
                            bean.setSourcePackage(value);
                            break;
                        case "EXTRA_SOURCE_APP_VERSION":
                            bean.setSourceVersion(value);
                            break;
                        case "EXTRA_TARGET_APP_PACKAGENAME":
                            bean.setTargetPackage(value);
                            break;
                        case "EXTRA_TARGET_APP_VERSION":
                            bean.setTargetVersion(value);
                            break;
                        case "EXTRA_TARGET_APP_ACTIVITY_TIME":
                            bean.setActivityTime(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_ID":
                            bean.setTrackId(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_SUB_POSITION":
                            bean.setSubPosition(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_CS":
                            bean.setTrackCs(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE":
                            bean.setActType(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_CLICK_TIME":
                            bean.setClickTime(value);
                            break;
                    }
                }
                pendingRecords.add(bean);
                // Writes at once instead of waiting for flushRecords; records already buffered by
                // the add methods go out in the same line.
                persistRecords();
                if (Aiolos.getInstance().isDebug()) {
                    Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】" + "-bbb-targetapp[" + AiolosConstants.packageName + "] is marked by sourceapp[" + PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_PACKAGENAME", "") + "]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从已保存的跳转数据构建追踪字段，没有追踪 id 时返回 null
     *
     * @return Map
     */
    public Map<String, String> buildTrackMap() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], Map.class);
        if (result.isSupported) {
            return (Map) result.result;
        }
        // The track id decides the result: an empty or absent id returns null. Otherwise all nine
        // fields are returned, with missing values as empty strings and mak fixed at "1".
        String mid = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_ID", "");
        if (!"".equals(mid)) {
            String msp = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_SUB_POSITION", "");
            String mcs = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_CS", "");
            String map = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE", "");
            String mat = PreferenceHelper.getString(context, "EXTRA_TARGET_APP_ACTIVITY_TIME", "");
            String msc = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_CLICK_TIME", "");
            String msg = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_PACKAGENAME", "");
            String msv = PreferenceHelper.getString(context, "EXTRA_SOURCE_APP_VERSION", "");
            Map<String, String> track = new HashMap<>();
            track.put("mak", "1");
            track.put("mid", mid);
            track.put("msp", msp);
            track.put("mcs", mcs);
            track.put("map", map);
            track.put("mat", mat);
            track.put("msc", msc);
            track.put("msg", msg);
            track.put("msv", msv);
            return track;
        } else {
            return null;
        }
    }

    /**
     * 尚未被广播标记时，发出 sourceapp 广播
     */
    private void sendSourceAppBroadcast() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "this()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Skipped once markTargetApp has set the flag. The ordered broadcast carries this app's
        // package, version and saved startup time, and it is sent with no receiver permission.
        if (isNotMarkedByBroadcast()) {
            long runtime = getFirstStartupTime();
            Intent intent = new Intent();
            intent.setAction("com.jalnoren.aiolos.action.sourceapp");
            intent.putExtra("EXTRA_TARGET_APP_PACKAGENAME", AiolosConstants.packageName);
            intent.putExtra("EXTRA_TARGET_APP_VERSION", AiolosConstants.appVersion);
            intent.putExtra("EXTRA_TARGET_APP_ACTIVITY_TIME", runtime + "");
            context.sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * 发出 targetapp 广播<br>
     */
    public void sendTargetAppBroadcast(TrackRecord record, Context context) {
        if (PatchProxy.proxy(new Object[]{record, context}, this, changeQuickRedirect, false, "do(h,Context)", new Class[]{TrackRecord.class, Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null record sends nothing. The record's sdkVersion goes into the target-version extra,
        // and this app's package and version fill the source extras; these are the same keys that
        // markTargetApp switches on.
        if (record != null) {
            String trackId = record.getTrackId();
            String subPosition = record.getSubPosition();
            String trackCs = record.getTrackCs();
            String targetPackage = record.getTargetPackage();
            String actType = record.getActType();
            String sdkVersion = record.getSdkVersion();
            String clickTime = record.getClickTime();
            Intent intent = new Intent();
            intent.setAction("com.jalnoren.aiolos.action.targetapp");
            intent.putExtra("EXTRA_TARGET_APP_PACKAGENAME", targetPackage);
            intent.putExtra("EXTRA_TARGET_APP_VERSION", sdkVersion);
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_ID", trackId);
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION", subPosition);
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_CS", trackCs);
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE", actType);
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_CLICK_TIME", clickTime);
            intent.putExtra("EXTRA_SOURCE_APP_PACKAGENAME", AiolosConstants.packageName);
            intent.putExtra("EXTRA_SOURCE_APP_VERSION", AiolosConstants.appVersion);
            context.sendOrderedBroadcast(intent, null);
        }
    }

    private void registerSourceReceiver() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "void()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // From TIRAMISU the three-argument overload takes an export flag, and RECEIVER_EXPORTED
        // lets broadcasts from other apps reach the receiver; older releases use the two-argument
        // overload.
        if (context != null && sourceReceiver == null) {
            sourceReceiver = new SourceAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalnoren.aiolos.action.sourceapp");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(sourceReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(sourceReceiver, filter);
            }
        }
    }

    private void unregisterSourceReceiver() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "break()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The null checks keep unregisterReceiver from being called for a receiver that was never
        // registered or was already removed.
        if (context != null && sourceReceiver != null) {
            context.unregisterReceiver(sourceReceiver);
            sourceReceiver = null;
        }
    }

    private void registerTargetReceiver() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "catch()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (context != null && targetReceiver == null) {
            targetReceiver = new TargetAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalnoren.aiolos.action.targetapp");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(targetReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(targetReceiver, filter);
            }
        }
    }

    private void unregisterTargetReceiver() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "class()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (context != null && targetReceiver != null) {
            context.unregisterReceiver(targetReceiver);
            targetReceiver = null;
        }
    }


    /**
     * 缓存入盘
     */
    private void persistRecords() throws JSONException {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "const()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // An empty buffer writes nothing. Each call builds one JSON array with short keys; for
        // example, two buffered records become [{"utp":"1",...},{"utp":"2",...}], and loadRecords
        // reads each such array back as one line.
        if (pendingRecords != null && pendingRecords.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (TraceRecord bean : pendingRecords) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("utp", bean.getType());
                jsonObject.put("uso", bean.getSourcePackage());
                jsonObject.put("uto", bean.getTargetPackage());
                jsonObject.put("usv", bean.getSourceVersion());
                jsonObject.put("utv", bean.getTargetVersion());
                jsonObject.put("ur1", bean.getTrackId());
                jsonObject.put("ur2", bean.getSubPosition());
                jsonObject.put("uic", bean.getActType());
                jsonObject.put("uct", bean.getClickTime());
                jsonObject.put("uit", bean.getActivityTime());
                jsonObject.put("ucs", bean.getTrackCs());
                jsonArray.put(jsonObject);
            }
            if (cacheFile != null && cacheFile.canWrite()) {
                if (jsonArray != null) {
                    FileUtil.writeFile(cacheFile, jsonArray.toString(), true);
                }
            }
            // Cleared even when the write was skipped because cacheFile is null or not writable.
            pendingRecords.clear();
        }
    }

    /**
     * Concatenates the objects of each line's array into one flat array, so lines [a,b] and [c]
     * give [a,b,c]. When the file has no lines, it returns an empty array and leaves pendingCount
     * unchanged. A line that is not a JSON array throws JSONException to the caller.
     */
    public JSONArray loadRecords() throws JSONException {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "case()", new Class[0], JSONArray.class);
        if (result.isSupported) {
            return (JSONArray) result.result;
        }
        JSONArray array = new JSONArray();
        ArrayList<String> cacheStringList = FileUtil.readLines(cacheFile);
        if (cacheStringList != null && cacheStringList.size() > 0) {
            JSONArray jsonArray;
            pendingCount++;
            // 每一行都是一次入盘的 JSON 数组
            for (int i = 0; i < cacheStringList.size(); i++) {
                jsonArray = new JSONArray(cacheStringList.get(i));
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    array.put(jsonObject);
                }
            }
        }
        return array;
    }

    public void clearCache() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "char()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Truncation depends on an earlier loadRecords call that found lines.
        if (pendingCount > 0) {
            FileUtil.clearFile(cacheFile);
            pendingCount = 0;
        }
    }

}
