/*
 * Gives the app one object through which it starts statistics and forwards events, tracks, screen
 * views, user fields and exit handling to the Aiolos module's singletons. Methods such as setCS
 * reach code that reads the Context from AiolosConfig, which is null until init has run.
 */
package com.jalnoren.analytics;

import android.content.Context;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.event.AccountCache;
import com.jalnoren.aiolos.event.DeviceIdManager;
import com.jalnoren.aiolos.event.PageTracker;
import com.jalnoren.aiolos.event.ReportManager;
import com.jalnoren.aiolos.event.TrackLogic;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.app.App;

import java.util.Map;

/**
 * 自有统计（Aiolos）的访问入口
 */
public class AiolosAnalytics {

    private static AiolosAnalytics instance;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized AiolosAnalytics get() {
        if (instance == null) {
            instance = new AiolosAnalytics();
        }
        return instance;
    }

    /**
     * 应用创建时启动统计，appKey 为包名
     */
    public void init(App app) {
        Aiolos.getInstance().init(app, app.packName, app.channel, app.debug);
    }

    public void recordEvent(String eventId) {
        Aiolos.getInstance().recordEvent(eventId);
    }

    public void recordEvent(String eventId, String value) {
        Aiolos.getInstance().recordEvent(eventId, value);
    }

    public void recordEvent(String eventId, String value, String extra) {
        Aiolos.getInstance().recordEvent(eventId, value, extra);
    }

    /**
     * 轨迹（上报为 "flow"）
     */
    public void startTrack(String trackId, Map<String, String> params) {
        // An empty sub-position is used when none is given.
        startTrack(trackId, "", params);
    }

    public void startTrack(String trackId, String subPosition, Map<String, String> params) {
        TrackLogic.getInstance().addRecordWithParams(trackId, subPosition, params);
    }

    /**
     * 进入场景（页面停留统计）
     */
    public void viewActivating(String screenName) {
        PageTracker.getInstance().trackView(screenName, null);
    }

    /**
     * 用户字段 bym、bsx、bag、uct 存为用户信息，其余（账号、手机号等）存入账号信息，随下次上报发送
     */
    public void setCS(String key, String value) {
        // Calling equals on the literal means a null key does not throw; it falls through to the
        // account branch.
        if ("bym".equals(key) || "bsx".equals(key) || "bag".equals(key) || "uct".equals(key)) {
            ReportManager.getInstance().setUserInfo(key, value);
        } else {
            AccountCache.getInstance().putAccount(key, value);
        }
    }

    /**
     * 统计用的设备 id
     */
    public String getAndroidId(Context context) {
        // On the first call, when ANDROID_ID is unavailable, this may create and save a random id.
        // The value then stays the same across calls only through preferences.
        return DeviceIdManager.getInstance().getDeviceId(context);
    }

    /**
     * 退出：上报本次数据，结束（或 3 秒超时）后回调
     */
    public void onExit(IOnExitListener listener) {
        // The listener is called when the upload finishes or after the 3-second timeout, whichever
        // comes first.
        ReportManager.getInstance().onExit(listener);
    }
}
