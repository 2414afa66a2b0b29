/*
 * Builds a dialog from the string resources named by titleKey and messageKey, looked up by name in
 * the app's own package. It has a literal Ok button handled by NoOpClickListener.
 */
package com.elravik.framework;

import android.app.AlertDialog;

// 显示社交插件的消息对话框
final class SocialMessageRunnable implements Runnable {
    final String titleKey;
    final String messageKey;

    SocialMessageRunnable(String titleKey, String messageKey) {
        this.titleKey = titleKey;
        this.messageKey = messageKey;
    }

    @Override
    public void run() {
        // A name with no matching string resource resolves to id 0.
        String pkg = PluginHost.context.getPackageName();
        new AlertDialog.Builder(PluginHost.context)
                .setTitle(PluginHost.context.getResources().getIdentifier(titleKey, "string", pkg))
                .setMessage(PluginHost.context.getResources().getIdentifier(messageKey, "string", pkg))
                .setPositiveButton("Ok", new NoOpClickListener(this))
                .create()
                .show();
    }
}
