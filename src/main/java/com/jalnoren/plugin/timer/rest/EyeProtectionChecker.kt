/*
 * Volatile, so a rest request set on any thread is seen by the timer's next check.
 */
package com.jalnoren.plugin.timer.rest

/**
 * 保护视力：要求休息后，计时系统在下一次检测时进入休息
 */
object EyeProtectionChecker {

    @Volatile
    var isRestRequested: Boolean = false
}
