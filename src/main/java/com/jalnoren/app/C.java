/*
 * Holds shared path constants built from the app's files directory and the external storage root
 * that SDCardUtil reports.
 */
package com.jalnoren.app;

import com.jalnoren.utils.SDCardUtil;

import java.io.File;

/**
 * 常量
 */
public class C {

    /**
     * 路径：SELF_PATH 应用自己的文件目录（结尾无 "/"），PUBLIC_PATH 外部存储上各应用共用的目录（结尾有 "/"）
     */
    public static class Path {
        /**
         * Computed when Path is first used. That must happen after App.onCreate, because App.get()
         * is null before it.
         */
        public static final String SELF_PATH = App.get().getFilesDir().getAbsolutePath();
        public static final String PUBLIC_PATH = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/";
        /** 外部存储根目录（结尾无 "/"） */
        public static final String SD_PATH = new File(SDCardUtil.getSDPATH()).getAbsolutePath();
        /** 应用图标库（appKey.png）与下载的安装包（包名.apk） */
        public static final String ICON_PATH = PUBLIC_PATH + "icons";
        /**
         * Like ICON_PATH, this has no trailing "/", so callers add the separator before a file
         * name.
         */
        public static final String APK_PATH = PUBLIC_PATH + "apk";
        /** 游戏下载的应用安装包 */
        public static final String WONDERLAND_APK_PATH = PUBLIC_PATH + "wonderland/apk";
    }
}
