/*
 * Posts social results to the main thread. nativeOnSocialResult passes a class name, code and
 * message to PluginCallbacks.onResult under the nativeOnSocialResult name.
 */
package com.elravik.framework;

import com.jalnoren.engine.PluginCallbacks;

// 社交插件的结果交给游戏引擎（原生层）
public class SocialWrapper {

    public static void onSocialResult(SocialListener listener, int code, String msg) {
        MainThread.post(new SocialCallbackRunnable(listener, code, msg));
    }

    static void nativeOnSocialResult(String className, int code, String msg) {
        PluginCallbacks.onResult("nativeOnSocialResult", className, code, msg);
    }
}
