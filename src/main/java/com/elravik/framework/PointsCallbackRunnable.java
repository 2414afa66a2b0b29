/*
 * Forwards a points value to native code through AdsWrapper, tagged with a path derived from the
 * listener's class name.
 */
package com.elravik.framework;

import android.util.Log;

// Helper Runnable 用于将积分回调放到主线程执行
public final class PointsCallbackRunnable implements Runnable {
    final AdsListener adsListener;
    final int points;

    PointsCallbackRunnable(AdsListener adsListener, int points) {
        this.adsListener = adsListener;
        this.points = points;
    }

    @Override
    public final void run() {
        Log.i("AdsWrapper", "call back invoked on main thread");
        // Same path scheme as AdsCallbackRunnable: a listener class a.b.L becomes a/b/L1.
        final String className = this.adsListener.getClass().getName() + 1;
        final String path = className.replace('.', '/');
        AdsWrapper.nativeOnPlayerGetPoints(path, this.points);
    }
}
