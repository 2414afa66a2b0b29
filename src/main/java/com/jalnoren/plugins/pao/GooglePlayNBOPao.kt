package com.jalnoren.plugins.pao

/**
 * Google Play NBO 插件（GooglePlayNBO）的访问入口；插件不在应用内时不是 NBO 应用，检查直接通过。
 */
object GooglePlayNBOPao {

    fun isNBOApp(): Boolean = false

    /**
     * next runs synchronously on the caller's thread before check returns.
     */
    fun check(next: Runnable) {
        next.run()
    }
}
