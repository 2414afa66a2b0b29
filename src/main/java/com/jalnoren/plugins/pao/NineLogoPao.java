/*
 * Back presses are never consumed here: the check always returns false, so callers handle the key
 * themselves.
 */
package com.jalnoren.plugins.pao;

/**
 * 九宫格 Logo 插件（NineLogo）的访问入口；插件不在应用内，返回键不被它消费。
 */
public class NineLogoPao {

    public static boolean isBackPressed() {
        return false;
    }
}
