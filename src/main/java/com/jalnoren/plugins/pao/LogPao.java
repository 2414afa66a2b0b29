/*
 * Both the game log and the ad log calls accept their arguments and record nothing.
 */
package com.jalnoren.plugins.pao;

/**
 * 日志插件（Log）的访问入口；插件不在应用内，不记录。
 */
public class LogPao {

    public static void addGameLog(String msg, String tag, int level) {
    }

    public static void addAdLog(String msg) {
    }
}
