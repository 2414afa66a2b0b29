/*
 * Posts user-plugin results to the main thread. nativeOnActionResult passes a class name, code and
 * message to PluginCallbacks.onResult under the nativeOnActionResult name.
 */
package com.elravik.framework;

import com.jalnoren.engine.PluginCallbacks;

// 用户插件的结果交给游戏引擎（原生层）
public class UserWrapper {

    public static void onActionResult(UserListener listener, int code, String msg) {
        MainThread.post(new UserCallbackRunnable(listener, code, msg));
    }

    static void nativeOnActionResult(String className, int code, String msg) {
        PluginCallbacks.onResult("nativeOnActionResult", className, code, msg);
    }
}
