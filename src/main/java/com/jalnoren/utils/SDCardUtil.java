/*
 * Helpers for primary external storage: its root path with a trailing slash, file existence and
 * deletion, mount state, and byte counts read through StatFs at that root.
 */
package com.jalnoren.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 外部存储（SD 卡）
 */
public class SDCardUtil {

    /** 外部存储根目录，结尾有 "/" */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean checkFileExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /** 删除目录与其中的一切 */
    public static void deleteDir4SDCard(String path) {
        BBFileUtil.removeDirectory(path);
    }

    public static boolean deleteFile4SDCard(String path) {
        // File.delete removes a file or an empty directory only, and returns false when nothing
        // was removed.
        return new File(path).delete();
    }

    public static boolean readSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 外部存储的总字节数 */
    public static long getSDTotalSize() {
        return new StatFs(getSDPATH()).getTotalBytes();
    }

    /** 外部存储的可用字节数 */
    public static long getSDAvailableSize() {
        return new StatFs(getSDPATH()).getAvailableBytes();
    }

    /** 游戏可用的字节数：可用字节数留出 reserve 之后，不足时为 0 */
    public static long getGameSDAvailableSizeByte(long reserve) {
        // Clamped at 0: with 500 bytes free and a reserve of 800, the result is 0, not -300.
        return Math.max(0, getSDAvailableSize() - reserve);
    }
}
