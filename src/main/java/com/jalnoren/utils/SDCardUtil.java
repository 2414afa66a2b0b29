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

    public static boolean readSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
