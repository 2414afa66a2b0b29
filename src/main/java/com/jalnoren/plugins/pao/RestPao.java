/*
 * All three rest entry points (story download, showing rest and first rest) do nothing.
 */
package com.jalnoren.plugins.pao;

/**
 * 休息插件（Rest）的访问入口；插件不在应用内，不下载故事、不显示休息界面。
 */
public class RestPao {

    public static void downloadStory() {
    }

    public static void showRest() {
    }

    public static void firstToRest() {
    }
}
