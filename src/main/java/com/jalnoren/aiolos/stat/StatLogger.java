/*
 * Writes upload progress at debug level only when AiolosConfig's debug flag is on, while errors
 * are always logged under the same tag.
 */
package com.jalnoren.aiolos.stat;

import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;

/**
 * 上报过程的日志：过程在调试时输出，错误（错误码与原因）总是输出
 */
public class StatLogger {

    private static final String TAG = "jalnoren-aiolos-stat";

    public static void log(String msg) {
        if (AiolosConfig.getInstance().isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String code, String msg) {
        Log.e(TAG, code + ": " + msg);
    }
}
