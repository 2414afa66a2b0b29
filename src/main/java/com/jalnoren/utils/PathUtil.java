/*
 * Builds per-package file paths: package p maps to C.Path.ICON_PATH/p.png and
 * C.Path.APK_PATH/p.apk. File.length() is 0 for a missing file, so a missing icon counts as
 * incomplete.
 */
package com.jalnoren.utils;

import com.jalnoren.app.C;

import java.io.File;

/**
 * 应用图标与安装包的路径
 */
public class PathUtil {

    public static String getIconPath(String packageName) {
        return C.Path.ICON_PATH + "/" + packageName + ".png";
    }

    public static String getApkPath(String packageName) {
        return C.Path.APK_PATH + "/" + packageName + ".apk";
    }

    /** 图标已下载完整（文件存在且不为空） */
    public static boolean iconIsComplete(String packageName) {
        return new File(getIconPath(packageName)).length() > 0;
    }
}
