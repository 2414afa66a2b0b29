/*
 * Keeps a list of LogBean entries (level, timestamp, message) as JSON under DATA_LEARNINGLOG.
 * addLog reads the list, appends one entry and writes the whole list back. The level getters
 * expose 0, 1 and 2 for callers.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.bean.LogBean
import com.jalnoren.utils.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * @des 日志缓存
 */
object LogCache : KeyChainCache("log.b") {

    /**
     * debug类型的log
     */
    private const val LOG_LEVEL_DEBUG = 0

    /**
     * info类型的log
     */
    private const val LOG_LEVEL_INFO = 1

    /**
     * error类型的log
     */
    private const val LOG_LEVEL_ERROR = 2

    fun getDebugLevel(): Int {
        return LOG_LEVEL_DEBUG
    }

    fun getInfoLevel(): Int {
        return LOG_LEVEL_INFO
    }

    fun getErrorLevel(): Int {
        return LOG_LEVEL_ERROR
    }

    fun getLogs(): MutableList<LogBean> {
        LogUtil.d("isOneRunBabyApp${App.get().isOneRunBabyApp}")
        // initialize() from KeyChainCache runs before each read unless App reports
        // isOneRunBabyApp.
        if (!App.get().isOneRunBabyApp) {
            initialize()
        }
        val itemType = object : TypeToken<MutableList<LogBean>>() {}.type
        val json = getValue("DATA_LEARNINGLOG", "")
        val logs = if (!TextUtils.isEmpty(json)) {
            Gson().fromJson<MutableList<LogBean>?>(json, itemType)
        } else null
        return when {
            logs == null -> {
                mutableListOf()
            }
            //超过500条时只保留最近的400条
            logs.size > 500 -> {
                // For example, 501 entries give subList(101, 501), which is the last 400. The
                // shortened list reaches storage only when it is saved, for example by addLog.
                logs.subList(logs.size - 400, logs.size)
            }
            else -> {
                logs
            }
        }
    }

    /**
     * A null list stores an empty string, which getLogs reads back as an empty list.
     */
    fun saveLogs(logs: List<LogBean>?) {
        setValue("DATA_LEARNINGLOG", if (logs != null) Gson().toJson(logs) else "")
    }

    fun addLog(level: Int, msg: String) {
        val logs = getLogs()
        val log = LogBean(level, System.currentTimeMillis(), msg)
        logs.add(log)
        saveLogs(logs)
    }
}
