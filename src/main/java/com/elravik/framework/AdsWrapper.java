/*
 * Hands ad results and earned points to the engine. The public methods post runnables to the main
 * thread, and the package-private native methods call PluginCallbacks.onResult with a callback
 * name and a class name.
 */
package com.elravik.framework;

import com.jalnoren.engine.PluginCallbacks;

// 广告插件的结果与积分交给游戏引擎（原生层）
public class AdsWrapper {

    public static void onAdsResult(AdsListener listener, int code, String msg) {
        MainThread.post(new AdsCallbackRunnable(listener, code, msg));
    }

    public static void onPlayerGetPoints(AdsListener listener, int points) {
        MainThread.post(new PointsCallbackRunnable(listener, points));
    }

    static void nativeOnAdsResult(String className, int code, String msg) {
        PluginCallbacks.onResult("nativeOnAdsResult", className, code, msg);
    }

    static void nativeOnPlayerGetPoints(String className, int points) {
        // The points travel in the code slot, with no message.
        PluginCallbacks.onResult("nativeOnPlayerGetPoints", className, points, null);
    }
}
