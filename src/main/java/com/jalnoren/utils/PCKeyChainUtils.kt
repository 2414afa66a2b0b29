/*
 * Kotlin front for KeyChainUtil's default keychain: reads with a default, and writes straight
 * through to the file.
 */
package com.jalnoren.utils

/**
 * 家长中心的设置（钥匙串中保存）
 */
object PCKeyChainUtils {

    fun getValues(key: String, defValue: String): String = KeyChainUtil.get().getKeyChain(key, defValue)

    fun setKeyData(key: String, value: String) {
        KeyChainUtil.get().setKeyChain(key, value)
    }
}
