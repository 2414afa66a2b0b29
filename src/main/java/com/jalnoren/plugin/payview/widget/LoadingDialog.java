/*
 * Gives the pay plugin its own name for the account plugin's loading dialog, adding no behaviour.
 */
package com.jalnoren.plugin.payview.widget;

import android.content.Context;

import com.jalnoren.plugin.account.dialogs.LoadDialog;

/**
 * 加载中弹窗（即账号插件的 LoadDialog）
 */
public class LoadingDialog extends LoadDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
