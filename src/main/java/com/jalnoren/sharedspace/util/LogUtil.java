/*
 * Writes a debug line to logcat at error level when SharedSpaceConfig.enabled is set, tagged with
 * a fixed prefix plus the module name; a null or empty module or info skips logging.
 */
package com.jalnoren.sharedspace.util;

import android.util.Log;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Describe: 日志工具类.
 */
public class LogUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static void log(String module, String info) {
        if (PatchProxy.proxy(new Object[]{module, info}, null, changeQuickRedirect, true, "a(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(module, info))
            return;

        if (SharedSpaceConfig.enabled) {
            // The message is prefixed with stack frame 3 of the current thread, so the text it
            // shows depends on the call depth below log.
            Log.e("===sharedSpace===" + module, Thread.currentThread().getStackTrace()[3] + " " + info);
        }
    }
}
