package com.elravik.framework;

import com.jalnoren.utils.UIUtil;

// 放到主线程执行
public final class aj {

    public static void if__2(Runnable runnable) {
        UIUtil.postTaskSafely(runnable);
    }
}
