/*
 * Records track events in memory, appends them to a cache file in batches, and sends a one-time
 * encrypted device report. addRecord and addRecordWithParams put each event in two lists:
 * pendingRecords, which saveRecords writes as one JSON array and then clears, and records, from
 * which removeRecord can take back the newest event for a package. readRecords merges every stored
 * array, and clearCacheFile truncates the file. Separately, uploadIfOnline leads through
 * uploadPending and reportOnce to sendReport. It is skipped once a saved flag is true, may wait
 * for an NTP sync, and posts AES-encrypted, gzipped app and device details, setting the flag when
 * the server answers with status "1". init must run first, to set the context and the cache file.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.crypto.AesUtil;
import com.jalnoren.aiolos.data.DeviceInfo;
import com.jalnoren.aiolos.data.TrackRecord;
import com.jalnoren.aiolos.net.HttpManager;
import com.jalnoren.aiolos.ntp.NtpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.jalnoren.aiolos.system.EncryptedConfig;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.GzipEncoder;
import com.jalnoren.aiolos.system.NetworkUtils;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.aiolos.system.TimeUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹事件业务处理类
 *
 */
public class TrackLogic {

    /**
     * The constant changeQuickRedirect.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created eagerly when the class loads, so every caller shares one set of lists and one cache
     * file.
     */
    private static final TrackLogic             instance            = new TrackLogic();
    private        Context                      context;

    /**
     * Entries leave this list only when saveRecords has built a batch from them; a copy-on-write
     * list lets that loop iterate over a stable snapshot.
     */
    private CopyOnWriteArrayList<TrackRecord> pendingRecords  = new CopyOnWriteArrayList<>();      // 待上报的页面记录

    /**
     * Flushing does not clear this list; entries leave it only through removeRecord.
     */
    private ArrayList<TrackRecord> records = new ArrayList<>();            // 记录的页面记录

    private String appKey;
    private String channel;

    private File   cacheFile;    // 缓存文件
    private String cacheFileName  = "track.cache";

    /**
     * Stores the time saved by markStartupDone, which is reported as "dac"; 0 is sent if it was
     * never saved.
     */
    private String firstStartupKey = "tracklogic_firststartup";
    /**
     * Preference flag set after the server accepts the report; while it is true, reportOnce sends
     * nothing.
     */
    private String postActedKey    = "tracklogic_postActed";

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized TrackLogic getInstance() {
        return instance;
    }

    private TrackLogic() {
    }

    /**
     * ensureCacheFile resolves the file only while cacheFile is null, so a later init with another
     * context keeps the first file.
     */
    public void init(Context context, String key, String channel) {
        if (PatchProxy.proxy(new Object[]{context, key, channel}, this, changeQuickRedirect, false, "do(Context,String,String)", new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        this.appKey = key;
        this.channel = channel;
        // 确保本地有缓存文件
        try {
            // If createNewFile fails, the error is only logged, and cacheFile is already assigned
            // by then.
            ensureCacheFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // region 核心业务代码块

    /**
     * If online.
     */
    public void uploadIfOnline() {

        // This path reaches only reportOnce, so records in the cache file are not sent from here.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // 检查当前网络状况
            boolean isOnline = NetworkUtils.isNetworkAvailable(context);
            // When the network is unavailable, nothing is queued; the report is attempted again on
            // the next call.
            if (isOnline) {
                // 尝试上传
                uploadPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新记录到文件
     *
     */
    public void flushRecords() {
        // Failures from building JSON or writing the file are logged and not passed on; the
        // pending batch is then kept for the next flush.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            saveRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即刷新记录到文件
     *
     */
    public void flushRecordsNow() {
        // Does the same as flushRecords: one synchronized saveRecords call with failures logged.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            saveRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报上传失败的数据
     */
    public void uploadPending() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 尝试上传
        reportOnce();
    }

    // endregion

    // region 业务器提供的方法

    /**
     * 记录页面
     */
    public synchronized void addRecord(String trackId, String subPosition, String targetPackage) {
        // When a patch redirect is installed and claims this method, the patched body runs and the
        // method returns here; the same guard opens the other methods.
        if (PatchProxy.proxy(new Object[]{trackId, subPosition, targetPackage}, this, changeQuickRedirect, false, "do(String,String,String)", new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // The current time is stored as the click time and serialized as "stc".
            String clickTime = TimeUtils.currentTime() + "";
            TrackRecord info = new TrackRecord();
            info.setTrackId(trackId);
            info.setSubPosition(subPosition);
            info.setClickTime(clickTime);
            info.setSdkVersion(AiolosConstants.spv);
            info.setTargetPackage(targetPackage);
            // The pending list feeds the next flush, and the records list lets removeRecord find
            // this event later.
            pendingRecords.add(info);
            records.add(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录页面-带参数
     */
    public synchronized void addRecordWithParams(String trackId, String subPosition, Map<String, String> params) {
        if (PatchProxy.proxy(new Object[]{trackId, subPosition, params}, this, changeQuickRedirect, false, "do(String,String,Map)", new Class[]{String.class, String.class, Map.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            String clickTime = TimeUtils.currentTime() + "";
            TrackRecord info = new TrackRecord();
            info.setTrackId(trackId);
            info.setSubPosition(subPosition);
            info.setClickTime(clickTime);
            info.setSdkVersion(AiolosConstants.spv);
            // The "tcs" entry goes to trackCs. Every other entry overwrites targetPackage and
            // actType, so with several non-tcs entries only the last one visited survives, and
            // HashMap iteration order is unspecified.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> item : params.entrySet()) {
                    if ("tcs".equals(item.getKey())) {
                        info.setTrackCs(item.getValue());
                    } else {
                        info.setTargetPackage(item.getKey());
                        info.setActType(item.getValue());
                    }
                }
            }
            pendingRecords.add(info);
            records.add(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从内存删除一条TrackRecord记录，未保存到本地文件的
     */
    public synchronized TrackRecord removeRecord(String targetPackage) {
        // Returns null when nothing matches or when the list is empty.
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{targetPackage}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, TrackRecord.class);
        if (patchResult.isSupported) {
            return (TrackRecord) patchResult.result;
        }
        if (records != null && records.size() > 0) {
            // Scans from the newest record, so the most recent match for the target package is removed.
            // Only the in-memory list changes; a copy already in pendingRecords or on disk stays
            // there.
            for (int i = records.size() - 1; i >= 0; i--) {
                TrackRecord info = records.get(i);
                // A null targetPackage throws NullPointerException here whenever records is non-empty.
                if (targetPackage.equals(info.getTargetPackage())) {
                    records.remove(info);
                    return info;
                }
            }
        }
        return null;
    }

    // endregion

    // region 私有方法块

    /**
     * 保存记录到文件
     */
    private synchronized void saveRecords() throws Exception {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "char()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // With nothing pending, the file is not touched.
        if (pendingRecords != null && pendingRecords.size() > 0) {
            // 在这里生成JSON
            JSONArray array = new JSONArray();
            for (TrackRecord info : pendingRecords) {
                JSONObject jsonObj = new JSONObject();
                // The short keys are the field names stored in the file and read back by
                // readRecords.
                jsonObj.put("tr1", info.getTrackId());
                jsonObj.put("tr2", info.getSubPosition());
                jsonObj.put("stc", info.getClickTime());
                jsonObj.put("aim", info.getTargetPackage());
                // For a record made by addRecord, actType may be null, and org.json's put removes
                // a key whose value is null, so "aic" is then left out.
                jsonObj.put("aic", info.getActType());

                String tcs = info.getTrackCs();
                // "tcs" is written only when it has a non-empty value.
                if (tcs != null && !"".equals(tcs)) {
                    jsonObj.put("tcs", tcs);
                }
                jsonObj.put("spv", info.getSdkVersion());
                array.put(jsonObj);
            }
            if (cacheFile != null && array != null) {
                // The whole batch becomes one JSON array string, the same form that readRecords
                // parses from each line.
                FileUtil.writeFile(cacheFile, array.toString(), true);
            }
            // Clearing is skipped if the write throws, so the batch is tried again on the next
            // flush; if cacheFile is null, the batch is dropped from pending but stays in records.
            pendingRecords.clear();
        }
    }

    /**
     * 从本地文件读取记录
     *
     */
    public JSONArray readRecords() {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], JSONArray.class);
        if (patchResult.isSupported) {
            return (JSONArray) patchResult.result;
        }
        try {
            JSONArray result = new JSONArray();
            if (cacheFile != null) {
                BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    // 每一行都是一次入盘的 JSON 数组
                    JSONArray line = new JSONArray(tempString);
                    for (int i = 0; i < line.length(); i++) {
                        result.put(line.get(i));
                    }
                }
                reader.close();
            }
            // No stored entries, or no file, gives null instead of an empty array.
            if (result.length() > 0) {
                return result;
            }
            return null;
        } catch (Throwable e) {
            // Passes on IO and JSON errors unchecked with their original types; see sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * 清空本地缓存文件
     */
    public void clearCacheFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "case()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (cacheFile != null) {
                // A FileWriter opened without append truncates the file to zero length before
                // writing the empty string.
                FileWriter writer = new FileWriter(cacheFile);
                writer.write("");
                writer.flush();
                writer.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 确保本地缓存文件夹下有对应的文件
     */
    private void ensureCacheFile() throws IOException {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "else()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only the first call resolves the file, inside the app's internal files directory.
        if (cacheFile == null) {
            File rootPath = context.getFilesDir();
            cacheFile = new File(rootPath, cacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        }
    }

    // endregion

    public void onRelease() {

    }

    public void markStartupDone(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "do(Context)", new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Each call overwrites the value, so the stored time is that of the latest call.
        PreferenceHelper.putLong(context, firstStartupKey, TimeUtils.currentTime());
    }

    public boolean hasPostedAction(Context context) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "if(Context)", new Class[]{Context.class}, Boolean.TYPE);
        if (patchResult.isSupported) {
            return ((Boolean) patchResult.result).booleanValue();
        }
        // Reads the same flag that reportOnce checks and that a successful response sets.
        return PreferenceHelper.getBoolean(context, postActedKey, false);
    }

    private void reportOnce() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "goto()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 检查是否已经上报过
        boolean acted = PreferenceHelper.getBoolean(context, postActedKey, false);
        if (acted) {
            return;
        }
        // 触发NTP策略
        if (AiolosConstants.timeOffset == Long.MAX_VALUE) {
            NtpClient.syncTime(context, new NtpClient.NtpListener() {
                // The listener and callback below carry their own redirect field, so each can be
                // patched on its own.
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "do()", new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // 不论成功失败都需要触发上报动作
                    sendReport();
                }

                @Override
                public void onFailure() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // 不论成功失败都需要触发上报动作
                    sendReport();
                }
            });
        } else {
            sendReport();
        }
    }

    /**
     * 生成上报数据
     *
     * @return 加密并压缩后的上报数据
     */
    private String buildReportJson() throws Exception {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "long()", new Class[0], String.class);
        if (patchResult.isSupported) {
            return (String) patchResult.result;
        }
        DeviceInfo deviceInfo = DeviceInfoCollector.getInstance().collectDeviceInfo();
        String packageName = context.getPackageName();
        // getPackageInfo may throw NameNotFoundException; the exception reaches the catch in
        // sendReport, and no request is sent.
        String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        // Stays 0 if markStartupDone was never called.
        String startupTime = String.valueOf(PreferenceHelper.getLong(context, firstStartupKey, 0L));

        JSONObject details_json = new JSONObject();
        details_json.put("aim", packageName);
        details_json.put("aiv", versionName);
        details_json.put("dac", startupTime);
        details_json.put("did", AiolosConstants.deviceId);
        details_json.put("sve", AiolosConstants.VERSION);
        details_json.put("dvt", AiolosConstants.deviceType);
        details_json.put("ntp", NtpClient.getNtpTime());
        details_json.put("type", "2");
        details_json.put("ach", channel);
        details_json.put("dla", deviceInfo.getLocale());

        String json = details_json.toString();
        if (AiolosConfig.getInstance().isDebug()) {
            Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】acting data：" + json);
        }
        if (TextUtils.isEmpty(json)) {
            return "";
        }

        // 加密
        String aesPassword = EncryptedConfig.decrypt();
        String aesString = AesUtil.encrypt(json, aesPassword);
        // 压缩
        return GzipEncoder.compress(aesString);
    }

    /**
     * 上报信息
     */
    private void sendReport() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "this()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            String reportJson = buildReportJson();
            Map<String, String> params = new HashMap<>();
            // The whole encoded payload travels as the single form field "data".
            params.put("data", reportJson);
            HttpManager.getInstance().postWithHeader(NtpClient.getReportUrl(), params, new Callback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, "onResponse(Call,Response)", new Class[]{Call.class, Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // The response is closed on failure to release its connection; a non-2xx
                    // answer also leaves the flag false.
                    if (response == null || !response.isSuccessful()) {
                        if (response != null) {
                            response.close();
                        }
                        return;
                    }
                    try {
                        // The body is read in full; a body without "status" makes getString throw,
                        // which is caught, and the flag is not set.
                        String data = response.body().string();
                        JSONObject resultJson = new JSONObject(data);
                        String status = resultJson.getString("status");
                        // Only the status "1" marks the report as done; any other value allows a
                        // retry.
                        if ("1".equals(status)) {
                            PreferenceHelper.putBoolean(context, postActedKey, true);
                            // If the offset is still unset after the NTP attempt, the response is
                            // passed to NtpClient.syncFromResponse.
                            if (AiolosConstants.timeOffset == Long.MAX_VALUE) {
                                NtpClient.syncFromResponse(context, response, null);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AiolosConstants.VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the original checked exception is
        // thrown without being declared or wrapped.
        throw (T) thrown;
    }
}
