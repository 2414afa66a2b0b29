/*
 * Holds process-wide static settings read across the library: the shared directory path, this
 * app's package identity, a context and handler, and the enabled and ready flags.
 */
package com.jalnoren.sharedspace.base;

import android.content.Context;
import android.os.Handler;

/**
 * Describe:共享空间的一些配置项
 */
public class SharedSpaceConfig {
    public static String spacePath = "";
    public static int maxCount = 3;
    public static Handler handler;
    public static String packageName;
    public static Context context;

    /**
     * 是否可用
     */
    public static boolean enabled = false;

    /**
     * 配置完毕
     */
    public static boolean ready = false;


}
