/*
 * Starts every tracking module from one init call, records custom events, and follows the activity
 * lifecycle through a callbacks object that init registers last. init first configures
 * AiolosConfig and fills the shared AiolosConstants fields that later records read. On a first
 * launch it then stores the start time, after which it initializes the modules in a fixed order
 * and calls TrackLogic.uploadIfOnline. recordEvent builds an EventRecord stamped with the time in
 * seconds, the current session id and the region, and hands it to EventLogic's queue.
 */
package com.jalnoren.aiolos;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.jalnoren.aiolos.data.EventRecord;
import com.jalnoren.aiolos.event.AppTraceManager;
import com.jalnoren.aiolos.event.DeviceIdManager;
import com.jalnoren.aiolos.event.DeviceInfoCollector;
import com.jalnoren.aiolos.event.EventLogic;
import com.jalnoren.aiolos.event.ModuleLogic;
import com.jalnoren.aiolos.event.PageTracker;
import com.jalnoren.aiolos.event.ReportManager;
import com.jalnoren.aiolos.event.SwitchManager;
import com.jalnoren.aiolos.event.TrackLogic;
import com.jalnoren.aiolos.system.AppStateUtil;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.aiolos.system.TimeUtils;

import java.util.Locale;

/**
 * 自有统计（Aiolos）入口
 * <p/>
 * 1、初始化各业务模块（开关、设备信息、事件、页面、模块、轨迹、跳转追踪、崩溃），并做一次激活上报。
 * 2、按 Activity 生命周期开始、结束会话，应用退到后台时上报。
 * 3、记录自定义事件。
 */
public class Aiolos {

    private static final Aiolos instance = new Aiolos();

    public static synchronized Aiolos getInstance() {
        return instance;
    }

    public void init(Application app, String appKey, String channel, boolean debug) {
        AiolosConfig.getInstance().init(app, appKey, channel, debug);
        String packageName = app.getPackageName();
        // Stays empty if the package lookup fails, and that empty version is then passed to the
        // module inits below.
        String version = "";
        try {
            version = app.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AiolosConstants.packageName = packageName;
        AiolosConstants.appVersion = version;
        AiolosConstants.region = Locale.getDefault().getCountry();
        DeviceIdManager.getInstance().getDeviceId(app);

        // 首次启动：记下使用起始时间（"sty"）与首次启动时间，标记有效时长用户
        if (PreferenceHelper.getLong(app, PreferenceHelper.operationDaysTimeKey, -1) == -1) {
            PreferenceHelper.putLong(app, PreferenceHelper.operationDaysTimeKey, TimeUtils.currentTimeSeconds());
            AppTraceManager.getInstance().saveFirstStartupTime(app);
            TrackLogic.getInstance().markStartupDone(app);
            ReportManager.getInstance().setContext(app);
        }

        SwitchManager.getInstance().init(app, appKey, version);
        DeviceInfoCollector.getInstance().init(app, version, packageName);
        ReportManager.getInstance().init(app, appKey, channel);
        PageTracker.getInstance().init(app, packageName, appKey);
        // Added after PageTracker.init, so the listener comes from an initialized tracker.
        ReportManager.getInstance().addListener(PageTracker.getInstance().getPageListener());
        ModuleLogic.getInstance().init(app, appKey, channel);
        TrackLogic.getInstance().init(app, appKey, channel);
        AppTraceManager.getInstance().init(app, version, packageName);
        CrashManager.get().init();
        TrackLogic.getInstance().uploadIfOnline();
        // Registered last, so lifecycle events only reach modules that init has already set up.
        app.registerActivityLifecycleCallbacks(lifecycle);
    }

    public boolean isDebug() {
        return AiolosConfig.getInstance().isDebug();
    }

    public void recordEvent(String eventId) {
        recordEvent(eventId, null, null);
    }

    public void recordEvent(String eventId, String value) {
        recordEvent(eventId, value, null);
    }

    public void recordEvent(String eventId, String value, String extra) {
        EventRecord event = new EventRecord();
        event.setEventId(eventId);
        // The event time is in seconds, stored as a string.
        event.setEventTime(TimeUtils.currentTimeSeconds() + "");
        // Takes whatever session id AiolosConstants holds at the time of the call.
        event.setSessionId(AiolosConstants.sessionId);
        event.setValue(value);
        event.setExtra(extra);
        event.setSignal("1");
        event.setRegion(AiolosConstants.region);
        EventLogic.getInstance().enqueue(event);
        if (isDebug()) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】recordEvent:" + eventId + "," + value + "," + extra);
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // resumed counts activities in the resumed state; onActivityPaused decrements it.
            AppStateUtil.resumed++;
            ModuleLogic.getInstance().onFrontView();
            ReportManager.getInstance().onResume();
            AppStateUtil.state = 1;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppStateUtil.resumed--;
            // Pending track and trace records are flushed on every pause, before the module and
            // report managers are told.
            TrackLogic.getInstance().flushRecords();
            AppTraceManager.getInstance().flushRecords();
            ModuleLogic.getInstance().onBackground();
            ReportManager.getInstance().onPause();
            // state goes to 0 only when AppStateUtil.isForeground returns false for this activity.
            if (!AppStateUtil.isForeground(activity)) {
                AppStateUtil.state = 0;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!AppStateUtil.isForeground(activity)) {
                // ReportManager.onStop runs only when AppStateUtil judges that the app has left
                // the foreground.
                ReportManager.getInstance().onStop();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
