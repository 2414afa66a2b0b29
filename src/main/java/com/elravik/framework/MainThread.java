/*
 * Routes every plugin task through UIUtil.postTaskSafely.
 */
package com.elravik.framework;

import com.jalnoren.utils.UIUtil;

// 放到主线程执行
public final class MainThread {

    public static void post(Runnable runnable) {
        UIUtil.postTaskSafely(runnable);
    }
}
