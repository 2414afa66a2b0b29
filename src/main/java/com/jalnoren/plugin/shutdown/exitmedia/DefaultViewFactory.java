/*
 * Builds the fallback shutdown dialog from a layout with a close area and an exit image. Each tap
 * is reported to ShutdownAnalytics with the bean before the dialog acts on it.
 */
package com.jalnoren.plugin.shutdown.exitmedia;

import android.content.Context;
import android.view.View;

import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.shutdown.R;
import com.jalnoren.plugin.shutdown.analytics.ShutdownAnalytics;

/**
 * 没有退屏数据时的默认退屏弹窗：只有关闭与退出
 */
public class DefaultViewFactory {

    public static class DefaultView extends BaseExitDialog {

        public DefaultView(Context context) {
            super(context, R.style.Dialog);
        }

        /**
         * build must run before show, because it sets the content view and wires both buttons. It
         * returns this so the caller can chain.
         */
        public BaseExitDialog build(final ADMediaBean bean) {
            setContentView(R.layout.dialog_exit_default);
            findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShutdownAnalytics.reportClick(bean, "关闭");
                    dismiss();
                }
            });
            findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShutdownAnalytics.reportClick(bean, "退出");
                    // Dismissing first fires the base class's close callback before exitApp runs.
                    dismiss();
                    exitApp();
                }
            });
            return this;
        }
    }
}
