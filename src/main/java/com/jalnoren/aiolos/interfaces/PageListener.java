package com.jalnoren.aiolos.interfaces;

/**
 * 会话变化监听（ReportManager 通知）
 */
public interface PageListener {

    /** 退到后台，duration 为本次会话时长（秒） */
    void onAppStateChanged(boolean isNewSession, long duration);

    /** 从后台回来，duration 为在后台的时长（秒） */
    void onSessionChanged(boolean isNewSession, long duration, String sessionId);

    /** 会话结束（停止或退出），duration 为会话时长（秒） */
    void onSessionEnd(long duration);
}
