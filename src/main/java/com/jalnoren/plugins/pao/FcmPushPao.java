/*
 * Gives push callers an entry point whose splash-intent handler ignores the intent and does
 * nothing.
 */
package com.jalnoren.plugins.pao;

import android.content.Intent;

/**
 * 推送插件（FcmPush）的访问入口；插件不在应用内，启动页的推送参数无人处理。
 */
public class FcmPushPao {

    public static void startSplashAct(Intent intent) {
    }
}
