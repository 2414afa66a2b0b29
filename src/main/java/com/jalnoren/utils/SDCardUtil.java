package com.jalnoren.utils;

import android.os.Environment;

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
        return new File(path).delete();
    }

    public static boolean readSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
