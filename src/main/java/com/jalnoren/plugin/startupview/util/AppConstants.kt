/*
 * Holds shared string constants: three event GUIDs, of which GUID_OPEN is recorded on ad display,
 * and a channel code.
 */
package com.jalnoren.plugin.startupview.util

/**
 * 常量。
 */
object AppConstants{
    // 事件guid
    const val GUID_ONE = "EADB1E00-F54F-0A83-4C6E-4C1A400515AF"
    const val GUID_OPEN = "A4EE55F3-5AED-0F75-5DC5-86C7A5FA91F3"
    const val GUID_THREE = "4FC79383-302E-96AD-CAF6-848FEADB6468"

    // 渠道编号
    const val CHANNEL_CODE = "ZMT001"
}
