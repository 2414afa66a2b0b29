/*
 * Answers build and channel questions from manifest metadata and the channel field on App. It
 * checks installed and downloaded packages through PackageManager, and starts launch, install and
 * uninstall intents. Install and uninstall use startActivityForResult on the current activity with
 * request codes 8420 and 8402, and uninstall records the target package in App.uninstallApk before
 * opening the system screen.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jalnoren.app.App;

import java.io.File;

/**
 * 应用类型（渠道、构建）与安装包相关
 */
public class ApkUtil {

    /** 国际版：manifest meta-data IS_INTERNATIONAL_APP */
    public static boolean isInternationalApp() {
        // A missing metadata key reads as false, so a build without the flag is treated as not
        // international; the other flag checks behave the same way.
        return App.get().METADATA.getBoolean("IS_INTERNATIONAL_APP", false);
    }

    /** Google Play 渠道包 */
    public static boolean isGoogleChannelApp() {
        return "Google".equals(App.get().channel);
    }

    /** LY 构建：manifest meta-data IS_LY */
    public static boolean isLY() {
        return App.get().METADATA.getBoolean("IS_LY", false);
    }

    /** 国内渠道的国际版：manifest meta-data IS_DOMESTIC_CHANNEL_INTERNATIONAL_APP */
    public static boolean isDomesticChannelInternationalApp() {
        return App.get().METADATA.getBoolean("IS_DOMESTIC_CHANNEL_INTERNATIONAL_APP", false);
    }

    /** 联运包：manifest meta-data IS_COMBINED_TRANSPORT */
    public static boolean isCombinedTransport() {
        return App.get().METADATA.getBoolean("IS_COMBINED_TRANSPORT", false);
    }

    /** 超级应用：manifest meta-data IS_SUPER_APP */
    public static boolean isSuperApp() {
        return App.get().METADATA.getBoolean("IS_SUPER_APP", false);
    }

    /** OPPO 渠道的包名（.nearme.gamecenter 结尾）换成应用本来的包名 */
    public static String dealPackageName(String packageName) {
        // A null name gives an empty string, and the suffix is removed wherever it appears: for
        // example, com.x.nearme.gamecenter becomes com.x.
        return packageName == null ? "" : packageName.replace(".nearme.gamecenter", "");
    }

    /** 安装包完整（系统能读出其包信息） */
    public static boolean apkIsComplete(String apkPath) {
        // Flags 0 ask only for basic info; a missing or truncated file returns null, which counts
        // as incomplete.
        return App.get().getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    public static boolean isInstalled(String packageName) {
        // An empty or null name skips the lookup and counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only the thrown NameNotFoundException separates an absent package from an installed
            // one; the returned info is not used.
            App.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 打开已安装的应用，参数作为 LAUNCH_APP_PARAMS（编码后）交给它的启动界面 */
    public static void launchSuperAppWithParams(String packageName, String params) {
        Intent intent = App.get().getPackageManager().getLaunchIntentForPackage(packageName);
        // A null intent means the package is not installed or has no launcher entry, and the call
        // returns quietly.
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(params)) {
            // Uri.encode percent-escapes the params, so the receiving app must decode them.
            intent.putExtra("LAUNCH_APP_PARAMS", Uri.encode(params));
        }
        // NEW_TASK is needed because the application context, not an activity, starts the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().startActivity(intent);
    }

    /** 应用名称 */
    public static String getAppName() {
        return App.get().getApplicationInfo().loadLabel(App.get().getPackageManager()).toString();
    }

    /** 安装包已下载完整（PathUtil.getApkPath） */
    public static boolean isDownloaded(String appKey) {
        String path = PathUtil.getApkPath(appKey);
        // The isFile check runs first, so PackageManager is never asked to parse a path that does
        // not exist.
        return new File(path).isFile() && apkIsComplete(path);
    }

    /** 打开已安装的应用；exit 时随后退出本应用 */
    public static void launchApp(String packageName, boolean exit) {
        Intent intent = App.get().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        App.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (exit) {
            // The exit runs right after the other app is started, without waiting for it to open.
            App.get().exit();
        }
    }

    /** 安装已下载的安装包（系统安装界面，结果回到当前界面的 8420） */
    public static void installApk(String appKey) {
        installApk(new File(PathUtil.getApkPath(appKey)));
    }

    public static void installApk(File apk) {
        // The URI comes from the FileProvider authority packName.fileprovider, which must match
        // one declared in the manifest; the read grant lets the installer open the file.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(App.get(), App.get().packName + ".fileprovider", apk),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = App.get().getCurrentAct();
        // With no current activity, the application context starts the installer in a new task,
        // and no result comes back.
        if (activity != null) {
            activity.startActivityForResult(intent, 8420);
        } else {
            App.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** 卸载应用（系统卸载界面，结果回到当前界面的 8402） */
    public static void uninstallApk(String packageName) {
        // The package is stored on App before the delete screen opens.
        App.get().uninstallApk = packageName;
        App.get().getCurrentAct().startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)), 8402);
    }
}
