/*
 * Treats the DRM check as passed by going straight to the engine screen's root-view setup, but
 * only when the current activity is the engine activity.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.app.App;
import com.ralbetec.jalnoren.EngineActivity;

/**
 * 华为 DRM 插件（HuaweiDrm）的访问入口；插件不在应用内时视为校验通过，继续设置游戏界面。
 */
public class HuaweiDrmPao {

    public static void check() {
        // Any other current activity, or a null one, fails instanceof, so setRootView is skipped
        // with no error.
        if (App.get().curActivity instanceof EngineActivity) {
            ((EngineActivity) App.get().curActivity).setRootView();
        }
    }
}
