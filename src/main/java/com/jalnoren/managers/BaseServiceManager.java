/*
 * Singleton holding the default third-party splash state and a cleanup for leftover temp files.
 */
package com.jalnoren.managers;

import com.jalnoren.app.App;

import java.io.File;

/**
 * 基础服务
 */
public class BaseServiceManager {

    private static BaseServiceManager instance;

    /** 第三方开屏开关（thirdad_startup_state）未取到时的值 */
    public String mDefaultStartupState = "1";

    public static synchronized BaseServiceManager get() {
        if (instance == null) {
            instance = new BaseServiceManager();
        }
        return instance;
    }

    /**
     * 清理上次运行留下的临时文件（*.tmp）
     */
    public void removeRubbish() {
        File[] files = App.get().getFilesDir().listFiles();
        // listFiles returns null when the directory cannot be listed, so there is nothing to
        // clean.
        if (files == null) {
            return;
        }
        // Only top-level regular files ending in .tmp are removed; subfolders are not searched.
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".tmp")) {
                file.delete();
            }
        }
    }
}
