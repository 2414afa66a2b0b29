/*
 * Wraps java.io.File for deleting, checking and creating paths. The relative checks join
 * C.Path.SD_PATH or C.Path.SELF_PATH to the given path with no separator added between them.
 */
package com.jalnoren.utils;

import com.jalnoren.app.C;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作
 */
public class BBFileUtil {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** 外部存储根目录下的相对路径是否存在 */
    public static boolean checkFileInSdcardDir(String relativePath) throws IOException {
        // getCanonicalFile resolves .. and symbolic links, and it can throw IOException, which is
        // passed up to the caller.
        return new File(C.Path.SD_PATH + relativePath).getCanonicalFile().exists();
    }

    /** 应用文件目录下的相对路径是否存在 */
    public static boolean checkFileInFilesDir(String relativePath) throws IOException {
        return new File(C.Path.SELF_PATH + relativePath).getCanonicalFile().exists();
    }

    /** 文件存在（不是目录） */
    public static boolean checkFile(String path) {
        return new File(path).isFile();
    }

    /** 删除目录与其中的一切 */
    public static void removeDirectory(String path) {
        // listFiles returns null for a plain file or an unreadable directory, so the recursion
        // stops there and only that entry is deleted.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                removeDirectory(file.getPath());
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; any
        // failed delete is ignored.
        new File(path).delete();
    }

    public static boolean createFileToSdcardDir(String dirPath) {
        // mkdirs returns false when the directory already exists, so false does not always mean
        // failure; the same holds for the files-dir variant.
        return new File(dirPath).mkdirs();
    }

    public static boolean createFileToFilesDir(String dirPath) {
        return new File(dirPath).mkdirs();
    }
}
