/*
 * Reads the parental rest settings as strings of minutes. Each getter passes one key and its
 * default to get, which picks the source from the caller's login flag. An absent key falls back to
 * daily mode on, 20 minutes of use and 3 minutes of rest.
 */
package com.jalnoren.managers

import com.jalnoren.utils.PCKeyChainUtils
import com.jalnoren.utils.SpUtil

/**
 * 家长中心的休息设置（分钟）：登录时取钥匙串中的设置，未登录时取本地设置；
 * 每日统一设置（PC_TSDaily 为 "1"）或平日、周末分开设置
 */
object RestTimeHelper {

    /**
     * Logged-in reads go to PCKeyChainUtils and others go to SpUtil; both use the same key and
     * default.
     */
    private fun get(isLogin: Boolean, key: String, defValue: String): String =
        if (isLogin) PCKeyChainUtils.getValues(key, defValue) else SpUtil.getString(key, defValue)

    fun isTSDaily(isLogin: Boolean): Boolean = "1" == get(isLogin, "PC_TSDaily", "1")

    fun getDailyUseTime(isLogin: Boolean): String = get(isLogin, "PC_DailyUseTime", "20")

    fun getDailyRestTime(isLogin: Boolean): String = get(isLogin, "PC_DailyRestTime", "3")

    fun getWeekdayUseTime(isLogin: Boolean): String = get(isLogin, "PC_WeekdayUseTime", "20")

    fun getWeekdayRestTime(isLogin: Boolean): String = get(isLogin, "PC_WeekdayRestTime", "3")

    fun getWeekendUseTime(isLogin: Boolean): String = get(isLogin, "PC_WeekendUseTime", "20")

    fun getWeekendRestTime(isLogin: Boolean): String = get(isLogin, "PC_WeekendRestTime", "3")
}
