/*
 * Keeps process-wide flags for account prompts and sync steps, and derives the baby's age and a
 * login label from AccountManager's user and baby info. resetFlags clears the flags, but it clears
 * the birthday pair only while a user is logged in. getAgeYearsCapped and getLoginLabel both read
 * the birthday as seconds and pass milliseconds to calculateAge, which counts whole years against
 * the current Calendar time.
 */
package com.jalnoren.plugin.parentcenter.account

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import java.util.Calendar
import java.util.Date

/**
 * A Kotlin object, so every caller reads and writes the same flag values.
 */
object AccountFlags {

    /**
     * --- 状态追踪变量 ---
     */
    // 是否显示过年龄限制提示
    var ageTipShown: Boolean = false

    // 是否显示过家长守护引导
    var parentGuideShown: Boolean = false

    // 是否显示过绑定/登录前的提示
    var bindPromptShown: Boolean = false

    // 登录提示是否显示过
    var loginTipShown: Boolean = false

    // 是否已经完成登录验证
    var loginVerified: Boolean = false

    // 是否已经完成宝宝信息同步
    var babyInfoSynced: Boolean = false

    // 是否已经完成用户中心同步
    var ucenterSynced: Boolean = false

    // VIP提示显示状态
    var vipTipShown: Boolean = false

    // 资料不完整提示显示状态
    var profileTipShown: Boolean = false

    // 生日提示显示状态
    var birthdayTipShown: Boolean = false

    // 生日是否被修改过
    var birthdayChanged: Boolean = false

    // 最后一次同步时间戳
    var lastSyncTime: Long = 0L

    fun resetFlags() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "this()", arrayOf<Class<*>?>(),
                Void.TYPE).isSupported){
            return
        }
        // 1. 刷新登录标签
        getLoginLabel()

        // 2. 重置标记
        if (ageTipShown) {
            ageTipShown = false
        }
        if (parentGuideShown) {
            parentGuideShown = false
        }

        if (bindPromptShown) {
            bindPromptShown = false
        }
        if (loginTipShown) {
            loginTipShown = false
        }
        if (loginVerified) {
            loginVerified = false
        }
        if (babyInfoSynced) {
            babyInfoSynced = false
        }
        if (ucenterSynced) {
            ucenterSynced = false
        }
        if (vipTipShown) {
            vipTipShown = false
        }

        // The birthday flags keep their values through a reset while logged out; lastSyncTime is
        // not touched here.
        if (AccountManager.isLoggedIn()) {
            if (birthdayChanged) {
                birthdayChanged = false
            }
            if (birthdayTipShown) {
                birthdayTipShown = false
            }
        }
        if (profileTipShown) {
            profileTipShown = false
        }
    }

    // 获取宝宝年龄，最大为6；未登录或无宝宝信息时为-1
    fun getAgeYearsCapped(): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "void()", arrayOf<Class<*>?>(),
                Int::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Int
        }
        // -1 marks no logged-in user or no baby info; it differs from 0, which a zero or negative
        // birthday or a future birth time gives.
        var age = -1
        if (AccountManager.isLoggedIn()) {
            var babyInfo = AccountManager.getBabyInfo()
            if (babyInfo != null) {
                var years = 0
                if (babyInfo.birthday > 0) {
                    // The value is converted with toLong before multiplying by 1000, so the
                    // millisecond value cannot overflow Int.
                    years = calculateAge(babyInfo.birthday.toLong() * 1000)
                }
                // 年龄上限为6
                age = if (years > 6) {
                    // Example: an age of 8 from calculateAge gives 6, while 4 stays 4.
                    6
                } else years
            }
        }
        return age
    }

    // 获取登录标签名称
    fun getLoginLabel(): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "break()", arrayOf<Class<*>?>(),
                String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        // Example labels: not logged in keeps this value, logged in without baby info gives 登录未填,
        // age 3 gives 登录_3岁, and any age above 6 gives 登录_6+岁.
        var labelName = "未登录"
        if (AccountManager.isLoggedIn()) { // 已经登录
            var babyInfo = AccountManager.getBabyInfo()
            if (babyInfo != null) {
                // A non-positive birthday leaves age 0, so the label reads 登录_0岁.
                var age = 0
                if (babyInfo.birthday > 0) {
                    age = calculateAge(babyInfo.birthday.toLong() * 1000)
                }
                labelName = if (age > 6) {
                    "登录_6+岁"
                } else {
                    "登录_" + age + "岁"
                }
            } else {
                labelName = "登录未填"
            }
        }
        return labelName
    }

    // 根据毫秒时间戳计算年龄
    fun calculateAge(timeInMillis: Long): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(timeInMillis), this, changeQuickRedirect, false, "if(long)",
                arrayOf<Class<*>?>(Long::class.javaPrimitiveType), Int::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Int
        }
        val birthDate = Date(timeInMillis)
        // Calendar.getInstance uses the default time zone, so near midnight the day compared
        // depends on it.
        val today = Calendar.getInstance()
        // A birth time after now returns 0 rather than a negative age.
        if (today.time.before(birthDate)) {
            return 0
        }
        // Today's fields must be read before today.time is overwritten with the birth date,
        // because the same Calendar is reused for both.
        val yearNow = today.get(Calendar.YEAR)
        val monthNow = today.get(Calendar.MONTH)
        val dayOfMonthNow = today.get(Calendar.DAY_OF_MONTH)
        today.time = birthDate
        val yearBirth = today.get(Calendar.YEAR)
        val monthBirth = today.get(Calendar.MONTH)
        val dayOfMonthBirth = today.get(Calendar.DAY_OF_MONTH)
        // Counts calendar years first; the checks below subtract one when this year's birthday is
        // still ahead.
        var age = yearNow - yearBirth
        // 如果尚未过生日，则年龄减一
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // Example: same month, day 10 now versus day 15 at birth, with four years between
                // them, gives 3; from day 15 on it gives 4.
                if (dayOfMonthNow < dayOfMonthBirth) age--
            } else {
                // A current month earlier than the birth month also means the birthday has not
                // come yet.
                age--
            }
        }
        return age
    }

    /** 记录 Robust 自动注入生成的补丁信息。 */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
}
