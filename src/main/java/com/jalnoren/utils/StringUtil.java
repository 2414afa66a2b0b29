/*
 * Extracts file names from paths or URLs by cutting at the first '?' and then taking what follows
 * the last '/'. A null path gives an empty string.
 */
package com.jalnoren.utils;

/**
 * 字符串
 */
public class StringUtil {

    /** 路径或地址的文件名（最后一个 "/" 之后，不含参数），如 "a/b.zip?x=1" 为 "b.zip" */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        String name = query < 0 ? path : path.substring(0, query);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** 不含扩展名的文件名，如 "a/b.zip" 为 "b" */
    public static String getFileNameWithOutExtension(String path) {
        String name = getFileName(path);
        // Uses the last dot only, so "a.tar.gz" gives "a.tar"; a name with no dot is kept whole.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
