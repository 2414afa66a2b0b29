/*
 * showHint ignores its tip type and has no effect.
 */
package com.jalnoren.plugins.pao;

/**
 * 宝宝闹钟插件（Alarm）的访问入口；插件不在应用内，不显示提示。
 */
public class AlarmPao {

    public static void showHint(String tipType) {
    }
}
