/*
 * Singleton that stamps each launch into the shared key chain.
 */
package com.jalnoren.managers;

import com.jalnoren.app.App;
import com.jalnoren.utils.KeyChainUtil;

/**
 * 应用启动记录：每次启动把本应用的启动时间写入共用钥匙串
 */
public class AppKeyManager {

    private static AppKeyManager instance;

    public static synchronized AppKeyManager get() {
        if (instance == null) {
            instance = new AppKeyManager();
        }
        return instance;
    }

    public void startUp() {
        // The key is the package name plus "_start"; the value is the current epoch milliseconds
        // as text.
        KeyChainUtil.get().setKeyChain(App.get().packName + "_start", "" + System.currentTimeMillis());
    }
}
