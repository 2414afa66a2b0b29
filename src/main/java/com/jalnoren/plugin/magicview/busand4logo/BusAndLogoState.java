package com.jalnoren.plugin.magicview.busand4logo;

/**
 * 巴士与 Logo 动画的状态：播放中时小伙伴只播 idle
 */
public class BusAndLogoState {

    /**
     * Static, so the flag is shared across the app. It starts as false.
     */
    public static boolean playing;
}
