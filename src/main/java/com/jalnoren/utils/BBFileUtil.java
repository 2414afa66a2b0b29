package com.jalnoren.utils;

import java.io.File;

/**
 * 文件操作
 */
public class BBFileUtil {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
