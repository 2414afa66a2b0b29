package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

/**
 * 小伙伴推荐应用的开关
 */
public class LittleFriendsRecommendAppConfig {

    /** 为 true 时点击小伙伴不推荐应用 */
    public static boolean disabled;
}
