/*
 * Joining the QQ group does nothing; the call returns at once with no side effects.
 */
package com.jalnoren.plugins.pao;

/**
 * QQ 群插件（QQGroup）的访问入口；插件不在应用内，不加群。
 */
public class QQGroupPao {

    public static void joinQQGroup() {
    }
}
