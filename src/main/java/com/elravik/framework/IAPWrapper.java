/*
 * Posts pay results to the main thread. nativeOnPayResult passes a class name, code and message to
 * PluginCallbacks.onResult under the nativeOnPayResult name.
 */
package com.elravik.framework;

import com.jalnoren.engine.PluginCallbacks;

// 支付插件的结果交给游戏引擎（原生层）
public class IAPWrapper {

    public static void onPayResult(PayTarget target, int code, String msg) {
        MainThread.post(new NativeResultTask(target, code, msg));
    }

    static void nativeOnPayResult(String className, int code, String msg) {
        PluginCallbacks.onResult("nativeOnPayResult", className, code, msg);
    }
}
