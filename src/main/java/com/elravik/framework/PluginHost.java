package com.elravik.framework;

import android.content.Context;

// 社交插件：成就解锁与成就信息
public class PluginHost {

    static Context context;

    public PluginHost(Context ctx) {
        context = ctx;
    }

    public void unlockAchievement() {
        aj.if__2(new ToastUnlockRunnable(this));
    }

    public void showAchievements() {
        aj.if__2(new AchievementRunnable(this));
    }

    // 标题与内容为字符串资源名
    static void showMessage(String titleKey, String messageKey) {
        aj.if__2(new ClickOwner(titleKey, messageKey));
    }
}
