/*
 * Carries a social result code and message and hands them to native code through SocialWrapper,
 * tagged with a path built from the listener's class name.
 */
package com.elravik.framework;

import android.util.Log;

// Helper Runnable 用于将回调放到主线程执行
public final class SocialCallbackRunnable implements Runnable {
    final SocialListener socialListener;
    final int resultCode;
    final String resultMessage;

    SocialCallbackRunnable(SocialListener socialListener, int resultCode, String resultMessage) {
        this.socialListener = socialListener;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    @Override
    public final void run() {
        Log.i("SocialWrapper", "call back invoked on main thread");
        // Here the appended digit is 6, so a listener class a.b.S gives the path a/b/S6.
        final String className = this.socialListener.getClass().getName() + 6;
        final String path = className.replace('.', '/');
        SocialWrapper.nativeOnSocialResult(path, this.resultCode, this.resultMessage);
    }
}
