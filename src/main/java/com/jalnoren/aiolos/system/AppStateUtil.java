package com.jalnoren.aiolos.system;

import android.content.Context;

/**
 * 应用前后台状态，由 Aiolos 按 Activity 生命周期维护
 */
public class AppStateUtil {

    /** 1 前台，0 后台，-1 新会话开始（尚未回到前台） */
    public static int state = -1;
    /** 处于 resumed 状态的 Activity 数 */
    public static int resumed;

    /**
     * context is unused; only the counter decides.
     */
    public static boolean isForeground(Context context) {
        return resumed > 0;
    }

    /**
     * 恢复之前是否在后台
     */
    public static boolean isBackground(Context context) {
        return state != 1;
    }

    /**
     * 自首次启动起使用的天数
     */
    public static long getUsageDays(Context context) {
        long now = TimeUtils.currentTimeSeconds();
        // Falls back to now, so 0 days before the start time is stored. Example: 200000 s / 86400
        // gives 2 days, truncated.
        return (now - PreferenceHelper.getLong(context, PreferenceHelper.operationDaysTimeKey, now)) / (24 * 3600);
    }
}
