/*
 * Completes cache-frame creation at once by calling the listener's completion callback on the
 * caller's thread.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.listeners.CreateCacheFrameListener;

/**
 * 视频插件（VideoView）的访问入口；插件不在应用内时没有缓存帧要创建，直接回调完成。
 */
public class VideoViewPao {

    public static void createCacheFrame(CreateCacheFrameListener listener) {
        // A null listener throws NullPointerException here.
        listener.onCreateComplete();
    }
}
