/*
 * Keeps a context and hands dialog building to ExitMediaDialog.Builder; SuperAppView itself is not
 * a dialog.
 */
package com.jalnoren.plugin.shutdown.exitmedia;

import android.content.Context;

import com.jalnoren.bean.ADMediaBean;

/**
 * 超级应用的退屏弹窗：超级应用的图片，点击打开（未安装时到市场）超级应用
 */
public class SuperAppViewFactory {

    public static class SuperAppView {
        private final Context context;

        public SuperAppView(Context context) {
            this.context = context;
        }

        public BaseExitDialog build(ADMediaBean bean) {
            return new ExitMediaDialog.Builder(context).build(bean);
        }
    }
}
