/*
 * Starts the application process. onCreate publishes the instance for App.get(), loads the
 * manifest meta-data into METADATA and copies its switches into public fields and the shared
 * GameConf. It then registers an activity tracker and starts Once, analytics and the plugin
 * manager. The tracker keeps curActivity pointing at the latest created or resumed activity, while
 * mainActivity is set from outside and is what exit() finishes. PhoneConf and GameConf are static
 * singletons that other code reads through getPhoneConf and getGameConf, and dealInfo and
 * updateNotchHeighByGoogle refresh screen data when they are called.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugins.pao.StartupViewPao;
import com.jalnoren.sharedspace.SharedSpaceManager;
import com.jalnoren.utils.UIUtil;

import jonathanfinerty.once.Once;

/**
 * 应用入口
 * <p/>
 * 1、保存全局状态（当前Activity、主界面、渠道、包名、版本号）。
 * 2、读取 AndroidManifest 中的 meta-data 到 METADATA。
 * 3、创建插件管理器。
 */
public class App extends Application {

    /**
     * Set at the start of onCreate and null before that, so callers of App.get() must run after
     * the Application has been created.
     */
    private static App instance;
    private static PhoneConf phoneConf = new PhoneConf();
    private static GameConf gameConf = new GameConf();

    /** 是否可以写 SD 卡，权限结果到达后更新 */
    public static boolean writeSDCard;

    /**
     * Stays an empty Bundle when the package has no meta-data or the lookup fails, so every read
     * below falls back to its default.
     */
    public Bundle METADATA = new Bundle();
    public String channel = "";
    public String packName = "";
    public int versionCode;
    public boolean debug;
    public boolean u3d;
    public boolean isScreenVertical;
    public boolean isFromWonderland;
    public boolean isOneRunBabyApp;
    public int testEquipmentLevel;
    public int notchHeight;
    public int curShowActNum;
    public String uninstallApk;
    public Activity mainActivity;
    public Activity curActivity;

    public static App get() {
        return instance;
    }

    public static PhoneConf getPhoneConf() {
        return phoneConf;
    }

    public static GameConf getGameConf() {
        return gameConf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step so that SharedSpaceManager, analytics and the plugins
        // started below can already reach App.get().
        instance = this;
        // 共享空间在每个进程中初始化
        SharedSpaceManager.getInstance().init(this);
        packName = getPackageName();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packName, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                METADATA = info.metaData;
            }
            versionCode = getPackageManager().getPackageInfo(packName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        channel = METADATA.getString("CHANNEL", "");
        debug = METADATA.getBoolean("DEBUG", false);
        u3d = METADATA.getBoolean("U3D", false);
        isScreenVertical = METADATA.getBoolean("IS_SCREEN_VERTICAL", false);
        isOneRunBabyApp = METADATA.getBoolean("IS_ONE_RUN_BABY_APP", false);
        testEquipmentLevel = METADATA.getInt("TEST_EQUIPMENT_LEVEL", 0);
        // The default is true, so without an IS_CLOSE_ROTATE entry landscape apps get locked; only
        // an explicit false leaves rotation open.
        gameConf.closeRotate = METADATA.getBoolean("IS_CLOSE_ROTATE", true);
        // Application.onCreate runs before any activity is created, so registering the tracker
        // here lets it see the first activity.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        Once.initialise(this);
        AiolosAnalytics.get().init(this);
        PluginManager.get().init();
    }

    public Activity getCurrentAct() {
        return curActivity;
    }

    /**
     * 按名字（类名或 toString()）找在前台或主界面的 Activity
     */
    public Activity getActivityByString(String name) {
        // Checks curActivity before mainActivity, so when both match, the foreground one wins.
        // Matching is exact on the simple class name or on toString(), and null entries are
        // skipped.
        for (Activity activity : new Activity[]{curActivity, mainActivity}) {
            if (activity != null && (activity.getClass().getSimpleName().equals(name) || activity.toString().equals(name))) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 退出应用：统计数据上报结束（最多等 3 秒）后关闭主界面
     */
    public void exit() {
        // The finish runs only after analytics calls back, and then through UIUtil.postTaskSafely;
        // if mainActivity is null by then, nothing is closed.
        AiolosAnalytics.get().onExit(() -> UIUtil.postTaskSafely(() -> {
            if (mainActivity != null) {
                mainActivity.finish();
            }
        }));
    }

    /**
     * 主界面启动时添加闪屏（开屏）界面，由启动页插件负责
     */
    public void addSplashView(Activity activity) {
        StartupViewPao.INSTANCE.addSplashView(activity);
    }

    /**
     * 按当前屏幕方向记录屏幕尺寸
     */
    public void dealInfo() {
        // These are raw pixels in the current orientation, so width and height swap after a
        // rotation; the unit getters of PhoneConf hide that.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        phoneConf.width = metrics.widthPixels;
        phoneConf.height = metrics.heightPixels;
    }

    /**
     * 刘海屏高度（Android P 以上由系统给出）
     */
    public void updateNotchHeighByGoogle(Activity activity) {
        // Below Android P, notchHeight is left unchanged, which is 0 unless it was set elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // getRootWindowInsets is null while the decor view is not attached, and in that case
        // notchHeight stays as it was.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            // Takes the largest of the four safe insets so one value fits any orientation.
            // Example: top 80 with the others 0 gives 80, and the same cutout reported as left 80
            // in landscape also gives 80.
            notchHeight = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                    Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
        }
    }

    /**
     * Screen size last stored by dealInfo; both fields are zero until dealInfo has run.
     */
    public static class PhoneConf {
        public int width;
        public int height;

        /** 短边 */
        public int getWidthUnit() {
            // Example: 2340x1080 and 1080x2340 both give 1080 here and 2340 from getHeightUnit.
            return Math.min(width, height);
        }

        /** 长边 */
        public int getHeightUnit() {
            return Math.max(width, height);
        }
    }

    public static class GameConf {
        /**
         * Written only by App.onCreate from IS_CLOSE_ROTATE; Java lets the outer class reach this
         * private field.
         */
        private boolean closeRotate;

        public boolean isCloseRotate() {
            return closeRotate;
        }
    }

    /**
     * Keeps curActivity as the most recently created or resumed activity; start, pause, stop and
     * state saving leave it alone.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            curActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            curActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is still the current one, so destroying a
            // background activity keeps the foreground reference.
            if (curActivity == activity) {
                curActivity = null;
            }
        }
    }
}
