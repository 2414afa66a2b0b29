/*
 * Thin wrappers over android.util.Log that use the tag "Jalnoren" unless a tag is passed.
 * String.valueOf turns a null message into "null". Test and ad messages log at info level under
 * Jalnoren_T and Jalnoren_AD; ad messages are prefixed by their level, so level 2 with "shown"
 * logs "2 shown".
 */
package com.jalnoren.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "Jalnoren";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 测试日志 */
    public static void t(String msg) {
        Log.i(TAG + "_T", String.valueOf(msg));
    }

    /** 广告日志，level 为重要程度 */
    public static void ad(String msg, int level) {
        Log.i(TAG + "_AD", level + " " + msg);
    }
}
