/*
 * The hot-fix info request does nothing, and the patch path is always empty, so no patch location
 * is ever reported.
 */
package com.jalnoren.plugins.pao;

/**
 * 热更新插件（HotFix）的访问入口；插件不在应用内，不请求更新信息，没有游戏补丁（路径为 ""）。
 */
public class HotFixPao {

    public static void startRequestServiceHotFixInfo() {
    }

    public static String getGamePatchPath() {
        return "";
    }
}
