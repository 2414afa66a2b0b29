/*
 * Drives a banner's timed reloads on a main-thread Handler. loadAd resets the timer, the success
 * and failure callbacks schedule the next load according to their flags, and pause and resume hold
 * or restart the wait.
 */
package com.jalnoren.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.jalnoren.utils.LogUtil;

/**
 * Banner 广告视图基类：startLogic 时加载广告；加载成功后按间隔再加载（setRepeate），失败后按间隔重试
 * （setReloadWhenError）；界面暂停时不计时，恢复后重新计时
 */
public abstract class BaseBanner extends RelativeLayout {

    /** 再加载的间隔 */
    private static final long RELOAD_MILLIS = 30 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper and goes through loadAd, so subclasses request the next ad the same
     * way as the first.
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            LogUtil.ad("banner reload:" + activityName, 3);
            loadAd();
        }
    };
    private boolean repeat;
    private boolean reloadWhenError;
    private boolean paused;
    /** 有一次再加载在等待 */
    private boolean pending;
    private String activityName;

    public BaseBanner(Context context) {
        super(context);
    }

    public void setRepeate(boolean repeat) {
        this.repeat = repeat;
    }

    public void setReloadWhenError(boolean reloadWhenError) {
        this.reloadWhenError = reloadWhenError;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void startLogic() {
        loadAd();
    }

    /** 子类在此请求广告，先调用 super */
    public void loadAd() {
        // Dropping any queued reload and the pending mark here keeps at most one reload waiting,
        // whoever starts the load.
        handler.removeCallbacks(reload);
        pending = false;
    }

    public void loadAdSuccess() {
        if (repeat) {
            scheduleReload();
        }
    }

    public void loadAdFail(String msg) {
        if (reloadWhenError) {
            scheduleReload();
        }
    }

    private void scheduleReload() {
        // Set even while paused, so that onResume knows a reload is owed.
        pending = true;
        if (!paused) {
            handler.postDelayed(reload, RELOAD_MILLIS);
        }
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(reload);
    }

    public void onResume() {
        paused = false;
        if (pending) {
            handler.removeCallbacks(reload);
            // The full 30 seconds restart on resume. Example: success at 0 s, pause at 10 s and
            // resume at 50 s put the reload at 80 s, not at 30 s.
            handler.postDelayed(reload, RELOAD_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the callback once the view leaves the window. pending is kept, so a later onResume
        // would post the reload again.
        handler.removeCallbacks(reload);
        super.onDetachedFromWindow();
    }
}
