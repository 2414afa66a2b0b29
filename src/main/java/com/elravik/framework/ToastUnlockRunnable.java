/*
 * Shows a short toast with fixed unlock success text, using the context held statically in
 * PluginHost.
 */
package com.elravik.framework;

import android.widget.Toast;

// 显示解锁成功的 Toast
public class ToastUnlockRunnable implements Runnable {
    final PluginHost pluginHost;

    ToastUnlockRunnable(PluginHost that) {
        pluginHost = that;
    }

    @Override
    public void run() {
        Toast.makeText(PluginHost.context, "success to unlock", Toast.LENGTH_SHORT).show();
    }
}
