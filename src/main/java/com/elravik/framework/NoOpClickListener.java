/*
 * Button listener for SocialMessageRunnable's dialog that does nothing, leaving the dialog to
 * close on its own.
 */
package com.elravik.framework;

import android.content.DialogInterface;

// 无操作点击监听器
public class NoOpClickListener implements DialogInterface.OnClickListener {
    final SocialMessageRunnable owner;

    NoOpClickListener(SocialMessageRunnable that) {
        owner = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 无操作
    }
}
