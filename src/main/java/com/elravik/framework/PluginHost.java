/*
 * Stores the context statically for its tasks and posts unlock, achievement and message requests
 * to the main thread. Each new instance replaces that context.
 */
package com.elravik.framework;

import android.content.Context;

// 社交插件：成就解锁与成就信息
public class PluginHost {

    static Context context;

    public PluginHost(Context ctx) {
        context = ctx;
    }

    public void unlockAchievement() {
        MainThread.post(new ToastUnlockRunnable(this));
    }

    public void showAchievements() {
        MainThread.post(new AchievementRunnable(this));
    }

    // 标题与内容为字符串资源名
    static void showMessage(String titleKey, String messageKey) {
        MainThread.post(new SocialMessageRunnable(titleKey, messageKey));
    }
}
