/*
 * A lazily created singleton whose init and event calls write debug lines through LogUtil under
 * one tag, rather than sending events anywhere. Each sendEvent overload builds its message from
 * the event id, value, map key and value, and appends (now) when realTime is true.
 */
package com.jalnoren.umeng;

import com.jalnoren.utils.LogUtil;

/**
 * 友盟统计。友盟 SDK 不在应用内：事件写入日志。
 */
public class UmengAnalytics {

    private static final String TAG = "UmengAnalytics";
    private static UmengAnalytics instance;

    /**
     * synchronized makes the lazy creation happen once, even when several threads call get at the
     * same time.
     */
    public static synchronized UmengAnalytics get() {
        if (instance == null) {
            instance = new UmengAnalytics();
        }
        return instance;
    }

    public void init() {
        LogUtil.d(TAG, "init");
    }

    public void sendEvent(String eventId, String value) {
        // A null value is printed as the text null by string concatenation, with no exception.
        LogUtil.d(TAG, eventId + " " + value);
    }

    public void sendEvent(String eventId) {
        LogUtil.d(TAG, eventId);
    }

    /** realTime：立即上报 */
    public void sendEvent(String eventId, String value, boolean realTime) {
        LogUtil.d(TAG, eventId + " " + value + (realTime ? " (now)" : ""));
    }

    public void sendEventWithMap(String eventId, String key, String value) {
        LogUtil.d(TAG, eventId + " {" + key + "=" + value + "}");
    }

    public void sendEventWithMap(String eventId, String key, String value, boolean realTime) {
        LogUtil.d(TAG, eventId + " {" + key + "=" + value + "}" + (realTime ? " (now)" : ""));
    }
}
