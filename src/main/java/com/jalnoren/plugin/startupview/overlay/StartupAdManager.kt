/*
 * Parses startup position 1's ad data into an ADMediaBean with Gson and reads the media startup
 * switch through AdManagerPao.
 */
package com.jalnoren.plugin.startupview.overlay

import com.jalnoren.bean.ADMediaBean
import com.jalnoren.plugins.pao.AdManagerPao
import com.jalnoren.plugins.pao.BBAdSystemPao
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * 自媒体开屏数据：自有广告系统开屏位（"1"）当前的广告
 */
object StartupAdManager {

    /**
     * Gson yields null for an empty string, so no ad and malformed JSON both give null.
     */
    fun getMediaBean(): ADMediaBean? = try {
        Gson().fromJson(BBAdSystemPao.getADData("1"), ADMediaBean::class.java)
    } catch (e: JsonSyntaxException) {
        null
    }

    fun hasMediaData(): Boolean = getMediaBean() != null

    fun isMediaSwitchClosed(): Boolean = !AdManagerPao.isMediaStartUpOpen()
}
