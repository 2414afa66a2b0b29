/*
 * Tracks app sessions from activity lifecycle calls and uploads the cached analytics data.
 * onResume decides from the paused gap whether a new session starts; if one does, it makes a
 * session id, records a start event and passes the stored last-use total to a listener. onPause,
 * onStop and onExit measure seconds since sessionStartTime, add them to a total kept in
 * preferences, notify PageListeners and queue one finished session record. upload builds a JSON
 * payload from cached events, app and device info and stored user attributes, encrypts and gzips
 * it, posts it, and clears the caches when the server returns status "1". Type 3 is the exit path:
 * a 3-second handler message and the HTTP callback both call the exit listener.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.CrashManager;
import com.jalnoren.aiolos.stat.StatLogger;
import com.jalnoren.aiolos.crypto.AesUtil;
import com.jalnoren.aiolos.ntp.NtpClient;
import com.jalnoren.aiolos.data.AppInfo;
import com.jalnoren.aiolos.data.DeviceInfo;
import com.jalnoren.aiolos.data.EventRecord;
import com.jalnoren.aiolos.data.UploadData;
import com.jalnoren.aiolos.interfaces.IGetAppLastUseDurationListener;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.aiolos.interfaces.PageListener;
import com.jalnoren.aiolos.net.HttpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.jalnoren.aiolos.system.AppStateUtil;
import com.jalnoren.aiolos.system.EncryptedConfig;
import com.jalnoren.aiolos.system.GzipEncoder;
import com.jalnoren.aiolos.system.NetworkUtils;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.aiolos.system.TimeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One eagerly created instance holds all session timing, so every caller shares the same fields.
 */
public class ReportManager {

    /**
     * Set by init or setContext. Every preference and network call here passes it on, so one of
     * those must run before any lifecycle or upload method.
     */
    private Context context;
    private String appKey;
    private String channel;
    /**
     * Start, in seconds, of the current foreground stretch. onResume resets it after each counted
     * pause.
     */
    private long sessionStartTime;
    /**
     * Seconds when the app last left the foreground. Zero acts as a flag meaning no pause has been
     * counted since the last resume.
     */
    private long pauseTime;
    /**
     * Gap in seconds between the last pause and resume. It keeps its value until the next counted
     * pause.
     */
    private long backgroundDuration;
    private long currentTime;
    /**
     * True after init or after a long background gap. onResume clears it once the new-session work
     * is done.
     */
    private boolean isNewSession;
    /**
     * Set only by setContext and never cleared here; it gates markEffectiveUser.
     */
    private boolean isFirstLaunch;

    private String sendTimeKey = "eventlogic_sendtime";
    /**
     * Preference key for the accumulated seconds of use. The total is read and zeroed when a new
     * session starts.
     */
    private String lastUseDurationKey = "aiolos_last_use_duration";
    /**
     * "0" means no current id; generateSessionId replaces only that value.
     */
    private String sessionId = "0";

    /**
     * Stored by onExit and called by the timeout message or by the upload callback.
     */
    private IOnExitListener exitListener;

    /**
     * Keyed by listener class name, so a second listener of the same class replaces the first.
     */
    private Map<String, PageListener> listeners = new HashMap<>();
    private IGetAppLastUseDurationListener durationListener;

    /**
     * Created on resume. The first of onPause, onStop or onExit to find it fills it, queues it and
     * sets it to null, so each foreground stretch queues at most one record.
     */
    private SessionRecord currentSession;

    private static final ReportManager instance = new ReportManager();

    private ReportManager() {
    }

    public static synchronized ReportManager getInstance() {
        return instance;
    }

    //上传超时监听
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (exitListener != null) {
                exitListener.onExit();
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * 初始化
     *
     * @param context
     * @param appKey
     * @param channel
     */
    public void init(Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
        // Marks a new session so the first onResume records the start event. sessionId is still
        // "0" here, so generateSessionId creates a fresh id.
        this.isNewSession = true;
        this.generateSessionId();
        // A failing time-client setup is caught so init still completes.
        try {
            NtpClient.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity.onResume 触发
     */
    public void onResume() {
        currentTime = TimeUtils.currentTimeSeconds();
        // Thirty seconds by default; in mode "3" onResume raises it to 1800.
        long timeThreshold = 30;
        // pauseTime is nonzero only after a pause that left the foreground, or after onStop or
        // onExit, so the first resume after init skips this block.
        if (pauseTime != 0) {
            sessionStartTime = currentTime;
            // backgroundDuration is the gap in seconds spent paused. For example, paused at 1000
            // and resumed at 1050 gives 50.
            backgroundDuration = sessionStartTime - pauseTime;
            pauseTime = 0;
            if ("3".equals(AiolosConstants.mode)) {
                timeThreshold = 30 * 60;
            }
            // Example: paused at 1000 and resumed at 1040 gives 40, which exceeds 30, so the id is
            // reset and a new session starts. In mode "3", 40 is under 1800 and the session
            // continues.
            if (backgroundDuration > timeThreshold) {
                // Resetting to "0" is what allows generateSessionId to create a new id below.
                sessionId = "0";
                isNewSession = true;
                AppStateUtil.state = -1;
            }
        }

        // 上报新会话事件
        if (isNewSession) {
            generateSessionId();
            Aiolos.getInstance().recordEvent("app-83453d9998a24a0f821b456ecb907b78");
            // A flush failure is caught so the rest of the resume still runs.
            try {
                EventLogic.getInstance().flushEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //触发获取上次使用时长方法
            long duration = PreferenceHelper.getLong(context, lastUseDurationKey, 0L);
            if (duration > 0 && durationListener != null) {
                durationListener.receive(duration);
            }
            if (duration > 0)
                PreferenceHelper.putLong(context, lastUseDurationKey, 0L);
        }

        // The first resume after init never passes the pause branch, so the start time is set
        // here.
        if (sessionStartTime == 0) {
            sessionStartTime = currentTime;
        }
        if (currentSession == null) {
            currentSession = new SessionRecord();
        }
        // backgroundDuration is not recomputed on a resume without a counted pause, so listeners
        // then receive the previous gap.
        if (AppStateUtil.isBackground(context)) {
            notifyUsage(backgroundDuration);
        }
        // Cleared only after the notifications above, so listeners still see true for a new
        // session.
        isNewSession = false;
    }

    private void generateSessionId() {
        if (!TextUtils.equals("0", sessionId)) {//已经设置过了就不生成了
            return;
        }
        // The id is also published to AiolosConstants.sessionId, which the tag and token arrays
        // send as "eud".
        sessionId = "" + UUID.randomUUID();
        AiolosConstants.sessionId = sessionId;
    }

    /**
     * Activity.onPause 触发
     */
    public void onPause() {
        // An exit since the last resume has already set pauseTime and added this session's time
        // to the total.
        boolean counted = pauseTime != 0;
        // Cleared before the foreground check. If another activity keeps the app in the
        // foreground, pauseTime stays 0 and the next onStop measures time again.
        pauseTime = 0;
        if (!AppStateUtil.isForeground(context)) {
            try {
                // session duration
                pauseTime = TimeUtils.currentTimeSeconds();
                // Example: start 1000 and pause 1300 give 300 seconds.
                long duration = pauseTime - sessionStartTime;
                notifySessionDuration(duration);
                long lastUseDuration = PreferenceHelper.getLong(context, lastUseDurationKey, 0L);
                // When an earlier exit already counted this stretch, nothing is added, so the
                // total is not doubled.
                lastUseDuration += counted ? 0 : duration;
                PreferenceHelper.putLong(context, lastUseDurationKey, lastUseDuration);
                if (currentSession != null) {
                    currentSession.setStartTime(sessionStartTime);
                    currentSession.setSessionId(sessionId);
                    currentSession.setEventName("app-234e475b42244c488f7b7c6c6a16dc6c");
                    currentSession.setDuration(duration);
                    // Runs before the record is queued. It can only write its flag after
                    // setContext has been called.
                    markEffectiveUser(duration);
                    currentSession.setFinished(true);
                    // uploadSession queues only finished records, so the flag must be set first.
                    uploadSession();
                    // Nulling the record makes a following onStop or onExit skip queuing it again.
                    currentSession = null;
                }
                // Type 2 sends normally; only types 3 and 4 trigger extra callbacks in the
                // response handler.
                upload(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Activity.onStop 触发
     */
    public void onStop() {
        // A pause that left the foreground has already set pauseTime and added this session's
        // time to the total.
        boolean counted = pauseTime != 0;
        // Keeps the time set by onPause, so the duration ends at the pause rather than at the
        // stop.
        if (!counted) {
            pauseTime = TimeUtils.currentTimeSeconds();
        }
        // Example: start 1000, pause at 1300, stop at 1320 gives 300, which onPause already added,
        // so 0 is added here.
        long duration = pauseTime - sessionStartTime;
        notifyDurationUpdate(duration);
        long lastUseDuration = PreferenceHelper.getLong(context, lastUseDurationKey, 0L);
        lastUseDuration += counted ? 0 : duration;
        PreferenceHelper.putLong(context, lastUseDurationKey, lastUseDuration);
        // Non-null only if no pause that left the foreground has already sent this stretch's
        // record.
        if (currentSession != null) {
            currentSession.setStartTime(sessionStartTime);
            currentSession.setSessionId(sessionId);
            currentSession.setEventName("app-234e475b42244c488f7b7c6c6a16dc6c");
            currentSession.setDuration(duration);
            markEffectiveUser(duration);
            currentSession.setFinished(true);
            uploadSession();
            currentSession = null;
        }
    }

    public void onExit(IOnExitListener onExitListener) {
        try {
            // Unlike onPause and onStop, this path does not check for an earlier count. pauseTime
            // becomes now and the full time since sessionStartTime is added.
            pauseTime = TimeUtils.currentTimeSeconds();
            long duration = pauseTime - sessionStartTime;
            notifyDurationUpdate(duration);
            long lastUseDuration = PreferenceHelper.getLong(context, lastUseDurationKey, 0L);
            lastUseDuration += duration;
            PreferenceHelper.putLong(context, lastUseDurationKey, lastUseDuration);
            if (currentSession != null) {
                currentSession.setStartTime(sessionStartTime);
                currentSession.setSessionId(sessionId);
                currentSession.setEventName("app-234e475b42244c488f7b7c6c6a16dc6c");
                currentSession.setDuration(duration);
                markEffectiveUser(duration);
                currentSession.setFinished(true);
                uploadSession();
                currentSession = null;
            }
            // Stored before uploading so both the 3-second timeout and the HTTP callback can reach
            // it.
            this.exitListener = onExitListener;
            // With a network and a device id, upload(3) arms the timeout, so the listener is
            // reached even when there are no cached events to send. Otherwise it is called at
            // once.
            if (NetworkUtils.isNetworkAvailable(context) && DeviceIdManager.getInstance().hasDeviceId()) {
                upload(3);
            } else {
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PageListener 回调
     *
     * @param duration
     */
    public void notifyUsage(long duration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, PageListener> m : listeners.entrySet()) {
                // Each listener gets the new-session flag, the background gap and the current
                // session id.
                m.getValue().onSessionChanged(isNewSession, duration, sessionId);
            }
        }
    }

    /**
     * Called from onPause with the session length. isNewSession is normally false by then, because
     * onResume clears it.
     */
    public void notifySessionDuration(long duration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, PageListener> m : listeners.entrySet()) {
                m.getValue().onAppStateChanged(isNewSession, duration);
            }
        }
    }

    /**
     * Called from onStop and onExit with the time since sessionStartTime.
     */
    private void notifyDurationUpdate(long duration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, PageListener> m : listeners.entrySet()) {
                m.getValue().onSessionEnd(duration);
            }
        }
    }

    public void setDurationListener(IGetAppLastUseDurationListener listener) {
        this.durationListener = listener;
    }

    public void addListener(PageListener listener) {
        // A null listener throws here. Listeners of the same class overwrite one another.
        String key = listener.getClass().getName();
        listeners.put(key, listener);
    }

    private void uploadSession() {
        // Only finished sessions are queued. EventRecord fields carry the event name, start
        // time, session id and duration as strings, with signal "10".
        if (currentSession != null && currentSession.isFinished() == true) {
            EventRecord object = new EventRecord();
            object.setEventId(currentSession.getEventName());
            object.setEventTime(currentSession.getStartTime() + "");
            object.setSessionId(currentSession.getSessionId());
            object.setValue(currentSession.getDuration() + "");
            object.setSignal("10");
            object.setRegion(AiolosConstants.region);
            // Queued and then flushed at once. Flush errors are caught, so the lifecycle method
            // that called this still clears currentSession.
            EventLogic.getInstance().enqueue(object);
            try {
                EventLogic.getInstance().flushEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one foreground stretch's values until uploadSession turns them into an EventRecord.
     */
    class SessionRecord {
        private String eventName;
        private long startTime;
        private long duration;
        private boolean finished;
        private String sessionId;

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }


        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public void setContext(Context context) {
        this.context = context;
        // The only place isFirstLaunch becomes true; init alone leaves markEffectiveUser inactive.
        isFirstLaunch = true;
    }

    //  标记使用时长超过10秒的用户
    private void markEffectiveUser(long duration) {
        // Example: with isFirstLaunch true, a duration of 11 stores "1" under tenKey, while 10
        // stores nothing. buildPayload sends the value as "ten".
        if (isFirstLaunch && duration > 10) {
            PreferenceHelper.putString(context, tenKey, "1");
        }
    }

    /**
     * These keys hold the user attributes sent as yea, mon, bsx, bag, ten and uct. tafKey holds a
     * JSON array of tag names, and tokenKey holds a JSON array of push-token preference keys.
     */
    private String yearKey = "base_u_y";
    private String monthKey = "base_u_m";
    private String bsxKey = "base_u_s";
    private String bagKey = "base_u_g";
    private String tafKey = "base_u_t";
    private String tokenKey = "base_u_token";
    private String tenKey = "base_u_n";//有效时长用户
    private String uctKey = "base_u_c";

    public void upload(final int type) {
        // Without a network nothing is sent and nothing is scheduled; cached data waits for a
        // later call.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // Long.MAX_VALUE marks an unsynced clock. A sync is tried first, and the upload proceeds
        // whether or not it succeeds.
        if (AiolosConstants.timeOffset == Long.MAX_VALUE) {
            NtpClient.syncTime(context, new NtpClient.NtpListener() {
                @Override
                public void onSuccess() {
                    doUpload(type);
                }

                @Override
                public void onFailure() {
                    doUpload(type);
                }
            });
        } else {
            doUpload(type);
        }
    }

    private void doUpload(int type) {
        try {
            // Without a device id nothing happens, and for type 3 no timeout is armed.
            if (DeviceIdManager.getInstance().hasDeviceId()) {
                StatLogger.log("开始");
                // 设置上传超时时间为3S
                if (type == 3 && handler != null) {
                    // An empty message with a 3000 ms delay; handleMessage ignores its contents
                    // and calls the exit listener.
                    handler.sendMessageDelayed(new android.os.Message(), 3000);
                }
                sendReport(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendReport(final int type) throws JSONException {
        // Returns with no callback when there is no upload URL or no cached event. In that case
        // type 4 never reaches onCrashUploadEnd from here.
        if (TextUtils.isEmpty(NtpClient.getUploadUrl())) {
            return;
        }
        List<String> events = EventLogic.getInstance().getCachedEvents();
        if (events != null && events.size() > 0) {
            AppInfo appInfo = AppInfoCollector.getInstance().getAppInfo();
            DeviceInfo deviceInfo = DeviceInfoCollector.getInstance().collectDeviceInfo();
            UploadData uploadData = new UploadData();
            uploadData.setAppInfo(appInfo);
            uploadData.setDeviceInfo(deviceInfo);
            uploadData.setEvents(events);
            // Any JSONException from building the payload leaves this method and is caught in
            // doUpload, so nothing is posted.
            String enData = buildEncryptedBody(uploadData);
            Map<String, String> map = new HashMap<>();
            map.put("data", enData);
            HttpManager.getInstance().postWithHeader(NtpClient.getUploadUrl(), map,
                    new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Types 3 and 4 still get their end callbacks after a network failure,
                            // so callers waiting on them are released.
                            StatLogger.logError("1004", e.getMessage());
                            if (type == 3) {
                                if (exitListener != null) {
                                    exitListener.onExit();
                                }
                            } else if (type == 4) {
                                CrashManager.get().onCrashUploadEnd();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                if (response.isSuccessful()) {
                                    // A missing "status" field makes getString throw; the catch
                                    // below logs it under 1006 and keeps the caches.
                                    String res = response.body().string();
                                    JSONObject jObject = new JSONObject(res);
                                    String status = jObject.getString("status");
                                    // Only status "1" clears the caches. Any other value is logged
                                    // and the data stays cached for the next upload.
                                    if ("1".equals(status)) {
                                        //上报成功后，清理数据，删除临时文件
                                        EventLogic.getInstance().clearEvents();
                                        ModuleLogic.getInstance().clearCache();
                                        AccountCache.getInstance().clearCache();
                                        TrackLogic.getInstance().clearCacheFile();
                                        AppTraceManager.getInstance().clearCache();
                                        PageTracker.getInstance().clearCache();
                                        CrashManager.get().clearCrashCache();
                                        if (AiolosConfig.getInstance().isDebug()) {
                                            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】" + "upload success!");
                                        }
                                        if (type == 3) {
                                            if (exitListener != null) {
                                                exitListener.onExit();
                                            }
                                        } else if (type == 4) {
                                            CrashManager.get().onCrashUploadEnd();
                                        }
                                        StatLogger.log("成功");

                                        // A clock still unsynced after the upload is synced from
                                        // this response.
                                        if (AiolosConstants.timeOffset == Long.MAX_VALUE) {
                                            NtpClient.syncFromResponse(context, response, null);
                                        }
                                    }else{
                                        StatLogger.logError("1007", String.valueOf(status));
                                    }
                                } else {
                                    // On a non-2xx code the caches are kept and no type 3 or type
                                    // 4 callback runs here. For exits, only the timeout then calls
                                    // the listener.
                                    StatLogger.logError("1005", String.valueOf(response.code()));
                                    response.close();
                                }
                            } catch (Exception e) {
                                StatLogger.logError("1006", e.getMessage());
                                e.printStackTrace();
                            }

                        }
                    }, AiolosConstants.VERSION);
        }
    }

    /**
     * 构建并加密上传数据
     *
     * @param uploadData
     * @return
     */
    private String buildEncryptedBody(UploadData uploadData) throws JSONException {
        // The steps run in order: the JSON text is encrypted with the key from EncryptedConfig,
        // then the result is gzipped. Reading it back means decompressing before decrypting.
        JSONObject j = buildPayload(uploadData);
        if (AiolosConfig.getInstance().isDebug()) {
            Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】" + "j:" + j.toString());
        }
        String secKey = EncryptedConfig.decrypt();
        String enData = AesUtil.encrypt(j.toString(), secKey);
        enData = GzipEncoder.compress(enData);
        if (AiolosConfig.getInstance().isDebug()) {
            Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】" + "enData:" + enData);
        }
        return enData;
    }

    private JSONObject buildPayload(UploadData uploadData) throws JSONException {
        AppInfo appInfo = uploadData.getAppInfo();
        DeviceInfo deviceInfo = uploadData.getDeviceInfo();
        List<String> events = uploadData.getEvents();
        JSONObject j = new JSONObject();
        // Mode "2" adds hardware ids only when legacyIds is set, and mode "3" adds the game id.
        // Other modes add neither. A null mode throws.
        if (AiolosConstants.mode.equals("2")) {
            if (AiolosConstants.legacyIds) {
                j.put("ime", deviceInfo.getImei());
                j.put("mac", deviceInfo.getMac());
                j.put("aid", deviceInfo.getAndroidId());
                j.put("bti", deviceInfo.getBtId());
            }
        } else if (AiolosConstants.mode.equals("3")) {
            j.put("gid", AiolosConstants.gameId);
        }
        j.put("aky", appInfo.getAppKey());
        j.put("did", deviceInfo.getDeviceId());
        j.put("bid", deviceInfo.getBundleId());
        j.put("dtp", deviceInfo.getDeviceType());
        j.put("dbr", deviceInfo.getBrand());
        j.put("dla", deviceInfo.getLocale());
        j.put("dre", deviceInfo.getResolution());
        j.put("dve", deviceInfo.getOsVersion());
        j.put("dvt", deviceInfo.getPlatformType());
        j.put("apk", appInfo.getPackageName());
        j.put("ave", appInfo.getAppVersion());
        j.put("ach", appInfo.getChannelId());
        // "sty" is sent only once an operation-days time has been stored; the -1 default means
        // none was.
        long operationDays = PreferenceHelper.getLong(context, PreferenceHelper.operationDaysTimeKey, -1);
        if (operationDays != -1)
            j.put("sty", AppStateUtil.getUsageDays(context));
        JSONArray st = new JSONArray();
        if (events != null && events.size() > 0) {
            for (String e : events) {
                // Each cached event must be JSON object text. One malformed entry throws and
                // cancels the whole upload.
                st.put(new JSONObject(e));
            }
        }
        j.put("data", st);
        //上传指定的账号信息
        JSONArray accounts = AccountCache.getInstance().getAccounts();
        if (accounts != null) {
            JSONObject account = new JSONObject();
            account.put("data", accounts);
            j.put("account", account);
        }
        //上传模块信息
        JSONArray modules = ModuleLogic.getInstance().readCachedModules();
        if (modules != null) {
            JSONObject parent = new JSONObject();
            parent.put("data", modules);
            j.put("parent", parent);
        }
        JSONArray flow = TrackLogic.getInstance().readRecords();
        if (flow != null) {
            j.put("flow", flow);
        }
        JSONArray utm = AppTraceManager.getInstance().loadRecords();
        if (utm != null && utm.length() > 0) {
            j.put("utm", utm);
        }
        //utm来源
        Map<String, String> m = AppTraceManager.getInstance().buildTrackMap();
        if (m != null && m.size() > 0) {
            for (Map.Entry<String, String> item : m.entrySet()) {
                j.put(item.getKey(), item.getValue());
            }
        }
        // Remote switches decide whether page, crash and extra collected data go into the payload.
        if (SwitchManager.getInstance().getSwitches().pageTrackingSwitch) {
            //页面停留时长
            JSONArray pageTracks = PageTracker.getInstance().loadRecords();
            if (pageTracks != null && pageTracks.length() > 0) {
                j.put("page", pageTracks);
            }
        }
        if (SwitchManager.getInstance().getSwitches().crashSwitch) {
            //Crash日志
            JSONArray crash = CrashManager.get().readCrashDataFromCache();
            if (crash != null && crash.length() > 0) {
                j.put("crash", crash);
            }
        }
        if (SwitchManager.getInstance().getSwitches().appInfoCollectSwitch) {
            //额外收集数据
            JSONObject collect = CollectDataManager.getInstance().getCollectData();
            if (collect != null) {
                j.put("collect", collect);
            }
        }
        JSONArray mArray = buildTagArray();
        if (mArray != null && mArray.length() != 0) {
            j.put("taf", mArray);
        }
        JSONArray tokens = buildTokenArray();
        if (tokens != null && tokens.length() != 0) {
            j.put("tof", tokens);
        }

        // Unset values default to empty strings, so these six keys are always present.
        j.put("yea", PreferenceHelper.getString(context, yearKey, ""));
        j.put("mon", PreferenceHelper.getString(context, monthKey, ""));
        j.put("bsx", PreferenceHelper.getString(context, bsxKey, ""));
        j.put("bag", PreferenceHelper.getString(context, bagKey, ""));
        j.put("ten", PreferenceHelper.getString(context, tenKey, ""));
        j.put("uct", PreferenceHelper.getString(context, uctKey, ""));
        j.put("ntp", NtpClient.getNtpTime());//ntp时间戳

        j.put("sve", AiolosConstants.VERSION);
        return j;
    }

    //自定义标签
    private JSONArray buildTagArray() {
        // Each stored tag name is itself a preference key holding the tag's value. Example: names
        // ["vip"] with "gold" stored under "vip" give {"tag":"vip-gold","eud":sessionId}. Names
        // with empty values are skipped, which can leave an empty array; buildPayload then omits
        // it. A parse error returns whatever was built, or null.
        String s = PreferenceHelper.getString(context, tafKey, "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        JSONArray ja = null;
        try {
            JSONArray array = new JSONArray(s);
            if (array.length() == 0) {
                return null;
            }
            ja = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = new JSONObject();
                String userInfo = PreferenceHelper.getString(context, array.getString(i), "");
                if (TextUtils.isEmpty(userInfo)) {
                    continue;
                }
                j.put("tag", array.getString(i) + "-" + userInfo);
                j.put("eud", AiolosConstants.sessionId);
                ja.put(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * 设置自定义标签
     *
     * @param t     自定义标签
     * @param value 标签值
     */
    public void addTafTag(String t, String value) {
        try {
            // The value is stored under the tag name itself, and the name is then added to the
            // tafKey list once. Repeating a name only updates its value.
            PreferenceHelper.putString(context, t, value);
            String s = PreferenceHelper.getString(context, tafKey, "");
            JSONArray ja;
            if (TextUtils.isEmpty(s)) {
                ja = new JSONArray();
            } else {
                ja = new JSONArray(s);
            }
            // The list only grows here. clearUserInfo("tag") empties it but leaves the stored
            // values.
            if (ja.length() == 0) {
                ja.put(t);
                PreferenceHelper.putString(context, tafKey, ja.toString());
            } else {
                boolean isExist = false;
                for (int i = 0; i < ja.length(); i++) {
                    if (TextUtils.equals(t, ja.getString(i))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    ja.put(t);
                    PreferenceHelper.putString(context, tafKey, ja.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 标记推送token，无论是哪种sdk推送，都可以适用
     *
     * @param tpId
     * @param token
     */
    public void addPushToken(String tpId, String token) {
        try {
            // The prefix marks the key. buildTokenArray strips it again to recover the type id, so
            // addPushToken("x", "t1") is later sent as {"top":"x","tok":"t1"}.
            String _token = "push_token_" + tpId;
            PreferenceHelper.putString(context, _token, token);
            String s = PreferenceHelper.getString(context, tokenKey, "");
            JSONArray ja;
            if (TextUtils.isEmpty(s)) {
                ja = new JSONArray();
            } else {
                ja = new JSONArray(s);
            }
            // The key is appended only if absent; a repeat call just overwrites the stored token.
            if (ja.length() == 0) {
                ja.put(_token);
                PreferenceHelper.putString(context, tokenKey, ja.toString());
            } else {
                boolean isExist = false;
                for (int i = 0; i < ja.length(); i++) {
                    if (TextUtils.equals(_token, ja.getString(i))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    ja.put(_token);
                    PreferenceHelper.putString(context, tokenKey, ja.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray buildTokenArray() {
        // Tokens stored as empty strings are skipped. A JSON parse error returns the partial
        // array, or null.
        String s = PreferenceHelper.getString(context, tokenKey, "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        JSONArray ja = null;
        try {
            JSONArray array = new JSONArray(s);
            if (array.length() == 0) {
                return null;
            }
            ja = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = new JSONObject();
                String token = PreferenceHelper.getString(context, array.getString(i), "");
                if (TextUtils.isEmpty(token)) {
                    continue;
                }
                j.put("top", array.getString(i).replace("push_token_", ""));
                j.put("tok", token);
                j.put("eud", AiolosConstants.sessionId);
                ja.put(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * 设置用户信息
     *
     * @param k
     * @param v
     */
    public void setUserInfo(String k, String v) {
        // Null or empty values are ignored, and others are trimmed. A null key throws in the
        // switch.
        if (v == null || "".equals(v)) {
            return;
        }
        String _v = v.trim();
        switch (k) {
            // Expects a year-month value joined by "-". "1990-05" stores "1990" and "05", parts
            // after the second are ignored, and a value with no "-" stores nothing.
            case "bym":
                String[] ds = _v.split("-");
                if (ds.length > 1) {
                    String y = ds[0];
                    String m = ds[1];
                    PreferenceHelper.putString(context, yearKey, y);
                    PreferenceHelper.putString(context, monthKey, m);
                }
                break;
            case "bsx":
                PreferenceHelper.putString(context, bsxKey, _v);
                break;
            case "bag":
                PreferenceHelper.putString(context, bagKey, _v);
                break;
            case "uct":
                PreferenceHelper.putString(context, uctKey, _v);
                // Unknown keys fall through without storing anything; "ten" cannot be set here.
                break;
        }
    }

    /**
     * 清除用户信息
     *
     * @param k
     */
    public void clearUserInfo(String k) {
        // Clears values by writing empty strings, which buildPayload then sends as empty fields.
        // "tag" empties the name list but not the values stored under each name.
        switch (k) {
            case "bym":
                PreferenceHelper.putString(context, yearKey, "");
                PreferenceHelper.putString(context, monthKey, "");
                break;
            case "bsx":
                PreferenceHelper.putString(context, bsxKey, "");
                break;
            case "bag":
                PreferenceHelper.putString(context, bagKey, "");
                break;
            case "tag":
                PreferenceHelper.putString(context, tafKey, "");
                break;
            case "uct":
                PreferenceHelper.putString(context, uctKey, "");
                break;
        }
    }

    public void reset() {

    }
}
