/*
 * Base for shutdown dialogs. A dismiss listener installed in the constructor forwards every
 * dismissal, however it happens, to the registered ShutdownCallback, and exitApp closes the whole
 * app through App.
 */
package com.jalnoren.plugin.shutdown.exitmedia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnoren.app.App;
import com.jalnoren.plugin.shutdown.callback.ShutdownCallback;
import com.jalnoren.utils.LogUtil;

/**
 * 退屏弹窗基类：关闭时通知回调；退出按钮退出应用
 */
public abstract class BaseExitDialog extends Dialog {

    private ShutdownCallback callback;

    public BaseExitDialog(Context context, int themeResId) {
        super(context, themeResId);
        // A Dialog holds one dismiss listener, so a subclass calling setOnDismissListener would
        // replace this one and stop the callback.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback may be set after construction or never; while null, dismissals
                // notify no one.
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    public void setCallback(ShutdownCallback callback) {
        this.callback = callback;
    }

    /**
     * 已跳到应用市场：弹窗留着，从市场回来时还可以退出或关闭
     */
    public void onMarketOpened() {
        LogUtil.d("Shutdown", "market opened, exit dialog kept");
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        App.get().exit();
    }
}
