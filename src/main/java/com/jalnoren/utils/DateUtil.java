/*
 * Formats the current time as a 24-hour HH:mm:ss string in the default time zone, and tells
 * whether today is Saturday or Sunday from the default calendar.
 */
package com.jalnoren.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期
 */
public class DateUtil {

    /** 当前时刻，HH:mm:ss */
    public static String getCurHHmmss() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** 今天是周六或周日 */
    public static boolean todayIsWeekend() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK values do not depend on which day the locale treats as first, so this check
        // holds in every locale.
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
