/*
 * Schedules InitConfigRunnable one second later unless LoginState is already initialized.
 */
package com.elravik.framework;

import android.os.Handler;

// 未初始化时，延迟 1 秒后执行初始化
public class InitDelayRunnable implements Runnable {
    final LoginState initManager;

    InitDelayRunnable(LoginState that) {
        initManager = that;
    }

    @Override
    public void run() {
        // Once InitConfigRunnable has set the flag, further runs schedule nothing.
        if (LoginState.initialized) {
            return;
        }
        // 延迟 1 秒再读取配置
        new Handler().postDelayed(new InitConfigRunnable(this), 1000);
    }
}
