package com.jalnoren.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.ralbetec.jalnoren.R;

/**
 * UI 相关
 */
public class UIUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** 在主线程执行：已在主线程时立即执行 */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }

    /**
     * 由当前 Activity 启动
     */
    public static void startActivityForResult(Intent intent) {
        Activity activity = App.get().getCurrentAct();
        if (activity != null) {
            activity.startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }

    /**
     * 在界面上盖一层闪屏图，界面关闭时随之消失
     */
    public static void addSplashView(Activity activity) {
        ImageView splash = new ImageView(activity);
        splash.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        splash.setBackgroundResource(R.color.splash_background);
        splash.setImageResource(R.drawable.splash);
        activity.addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
