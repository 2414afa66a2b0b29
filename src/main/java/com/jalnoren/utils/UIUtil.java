/*
 * Mixed UI helpers built on the application context and a main-thread Handler. They run work on
 * the main thread, start activities from the current Activity, overlay a splash image, load
 * drawables from assets or files, and read device and locale facts.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.ralbetec.jalnoren.R;

import java.io.InputStream;
import java.util.Locale;

/**
 * UI 相关
 */
public class UIUtil {

    /**
     * Bound to the main Looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** 在主线程执行：已在主线程时立即执行 */
    public static void postTaskSafely(Runnable task) {
        // Runs inline when already on the main thread, keeping the task in order with the caller's
        // own code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        // Always queues, even from the main thread.
        HANDLER.postDelayed(task, delayMillis);
    }

    /**
     * 由当前 Activity 启动
     */
    public static void startActivityForResult(Intent intent) {
        Activity activity = App.get().getCurrentAct();
        if (activity != null) {
            // Every launch uses request code 0, so onActivityResult cannot tell these starts apart
            // by code.
            activity.startActivityForResult(intent, 0);
        } else {
            // Without an Activity, the app context starts it. That requires NEW_TASK, and no
            // result can come back.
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
        // addContentView lays the image over the existing content, filling it. Nothing here
        // removes it, so it lasts as long as the Activity.
        activity.addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static String getString(int resId) {
        return App.get().getString(resId);
    }

    public static void drawWithDrawable(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static int dip2Px(int dip) {
        // Adding 0.5 before truncating rounds the result: 10 dip at density 2.625 is 26.25 + 0.5 =
        // 26.75, which gives 26 px.
        return (int) (dip * App.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 最小宽度不小于 600dp */
    public static boolean isTablet() {
        return App.get().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void drawBackgroundWithId(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /** assets 中的图片，读不出时为 null */
    public static Drawable getDrawableWithAssets(String path) {
        try (InputStream in = App.get().getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static void drawWithDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** 文件中的图片作背景；文件读不出时背景不变 */
    public static void drawBackgroundWithPath(View view, String path) {
        Drawable drawable = Drawable.createFromPath(path);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /** 设备号：与统计的设备 id 相同（ANDROID_ID，没有时为保存的随机号） */
    public static String getDsn() {
        return AiolosAnalytics.get().getAndroidId(App.get());
    }

    /** 语言：1 中文，2 英文，3 其他 */
    public static int getLanguageInt() {
        String language = Locale.getDefault().getLanguage();
        // Only the language code counts, so both zh_CN and zh_TW give 1.
        return "zh".equals(language) ? 1 : "en".equals(language) ? 2 : 3;
    }
}
