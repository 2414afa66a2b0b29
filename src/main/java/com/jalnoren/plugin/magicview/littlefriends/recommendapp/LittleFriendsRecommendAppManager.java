/*
 * Picks the app to recommend by scanning the icon directory for PNG files, each named after an app
 * key. It returns the first one, in sorted order, that is not installed.
 */
package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

import com.jalnoren.app.C;
import com.jalnoren.utils.ApkUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 小伙伴推荐的应用：图标库（C.Path.ICON_PATH 中的 appKey.png）里第一个未安装的应用
 */
public class LittleFriendsRecommendAppManager {

    private static LittleFriendsRecommendAppManager instance;

    public static synchronized LittleFriendsRecommendAppManager getInstance() {
        if (instance == null) {
            instance = new LittleFriendsRecommendAppManager();
        }
        return instance;
    }

    public boolean shouldRecommend() {
        return getRecommendApp() != null;
    }

    public LittleFriendsRecommendAppBean getRecommendApp() {
        // File.list returns null when the directory is missing or unreadable; that case and a
        // fully installed list both give null.
        String[] icons = new File(C.Path.ICON_PATH).list((dir, name) -> name.endsWith(".png"));
        if (icons == null) {
            return null;
        }
        // Sorting makes the choice repeatable, because File.list gives no fixed order.
        Arrays.sort(icons);
        for (String icon : icons) {
            // Drops the four characters of ".png": "com.a.b.png" gives "com.a.b".
            String appKey = icon.substring(0, icon.length() - 4);
            if (!ApkUtil.isInstalled(appKey)) {
                return new LittleFriendsRecommendAppBean(appKey, 0);
            }
        }
        return null;
    }
}
