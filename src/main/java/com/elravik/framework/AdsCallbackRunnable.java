/*
 * Carries an ads result code and message and, when run, forwards them to native code through
 * AdsWrapper, tagged with a path built from the listener's class name.
 */
package com.elravik.framework;

import android.util.Log;

// Helper Runnable 用于将回调放到主线程执行
public final class AdsCallbackRunnable implements Runnable {
    final AdsListener adsListener;
    final int resultCode;
    final String resultMessage;

    AdsCallbackRunnable(AdsListener adsListener, int resultCode, String resultMessage) {
        this.adsListener = adsListener;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    @Override
    public final void run() {
        Log.i("AdsWrapper", "call back invoked on main thread");
        // The digit 1 is appended before dots become slashes, so a listener class a.b.Ads yields
        // the path a/b/Ads1.
        final String className = this.adsListener.getClass().getName() + 1;
        final String path = className.replace('.', '/');
        AdsWrapper.nativeOnAdsResult(path, this.resultCode, this.resultMessage);
    }
}
