/*
 * Reads the RUN_APP_ENJOY entry from AppRunStore's elist; it holds no state and writes nothing.
 */
package com.jalnoren.plugin.babybusad.localapk.record;

import com.jalnoren.plugin.babybusad.cache.AppRunStore;

/**
 * 应用运行记录：LocalApkManager 记在 elist 中的会玩应用（RUN_APP_ENJOY）
 */
public class RunCache {

    public String getData() {
        return AppRunStore.getInstance().getElistEntry("RUN_APP_ENJOY");
    }
}
