package com.jalnoren.analytics;

import com.jalnoren.utils.LogUtil;

/**
 * 自有统计（Aiolos）的访问入口
 */
public class AiolosAnalytics {

    private static final String TAG = "AiolosAnalytics";
    private static AiolosAnalytics instance;

    public static synchronized AiolosAnalytics get() {
        if (instance == null) {
            instance = new AiolosAnalytics();
        }
        return instance;
    }

    public void recordEvent(String eventId, String value) {
        LogUtil.d(TAG, eventId + " " + value);
    }

    /** 公共参数（如登录用户） */
    public void setCS(String key, String value) {
        LogUtil.d(TAG, "cs " + key + " " + value);
    }
}
