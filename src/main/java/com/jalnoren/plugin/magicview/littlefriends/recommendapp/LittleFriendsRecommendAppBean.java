/*
 * Holds a recommended app's package key and its recommend type, where 999 marks a super
 * recommendation.
 */
package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

/**
 * 小伙伴推荐的应用：recommendType 999 为超级推荐
 */
public class LittleFriendsRecommendAppBean {

    public String appKey;
    public int recommendType;

    public LittleFriendsRecommendAppBean(String appKey, int recommendType) {
        this.appKey = appKey;
        this.recommendType = recommendType;
    }
}
