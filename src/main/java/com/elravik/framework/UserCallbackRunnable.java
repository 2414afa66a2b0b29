/*
 * Carries a user action result code and message and passes them to native code through
 * UserWrapper, tagged with a path built from the listener's class name.
 */
package com.elravik.framework;

import android.util.Log;

// Helper Runnable 用于将回调放到主线程执行
public final class UserCallbackRunnable implements Runnable {
    final UserListener userListener;
    final int resultCode;
    final String resultMessage;

    UserCallbackRunnable(UserListener userListener, int resultCode, String resultMessage) {
        this.userListener = userListener;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    @Override
    public final void run() {
        Log.i("UserWrapper", "call back invoked on main thread");
        // The digit 5 is appended before dots become slashes, so a listener class a.b.U yields the
        // path a/b/U5.
        final String className = this.userListener.getClass().getName() + 5;
        final String path = className.replace('.', '/');
        UserWrapper.nativeOnActionResult(path, this.resultCode, this.resultMessage);
    }
}
