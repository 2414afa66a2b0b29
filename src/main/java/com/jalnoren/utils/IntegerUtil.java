/*
 * Parses trimmed text as a base-10 int, so " 42 " gives 42. Null, non-numeric or out-of-range
 * input gives the default, which is 0 when none is passed.
 */
package com.jalnoren.utils;

/**
 * 字符串转整数
 */
public class IntegerUtil {

    public static int str2Int(String str) {
        return str2Int(str, 0);
    }

    /** 不是整数时返回 defValue */
    public static int str2Int(String str, int defValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
