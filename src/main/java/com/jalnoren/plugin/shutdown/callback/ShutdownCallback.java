/*
 * Callback that BaseExitDialog invokes each time the dialog is dismissed.
 */
package com.jalnoren.plugin.shutdown.callback;

/**
 * 退屏弹窗关闭的回调
 */
public interface ShutdownCallback {

    void onClose();
}
