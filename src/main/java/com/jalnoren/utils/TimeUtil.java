/*
 * Formats the current time in the device's default time zone as yyyy-MM-dd HH:mm:ss, using the US
 * locale so the digits stay ASCII.
 */
package com.jalnoren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间
 */
public class TimeUtil {

    /** 当前时间，yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
