/*
 * Keeps OtherScoreBean entries (packName, time, updateTime) in a list held in otherScores and
 * stored as JSON under DATA_OTHERSCORE. loadOtherScores refreshes the field from storage and
 * shortens long lists. recordOtherScore loads only while the field is null, then appends an entry.
 * It saves the full list through saveOtherScores, which also sets the field.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.bean.OtherScoreBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * @des 其它得分记录
 */
object OtherScoreCache : KeyChainCache("os.b") {

    /**
     * 其他分数列表
     */
    private var otherScores: MutableList<OtherScoreBean>? = null

    fun getOtherScores(): MutableList<OtherScoreBean>? {
        return otherScores
    }

    fun setOtherScores(otherScores: MutableList<OtherScoreBean>?) {
        this.otherScores = otherScores
    }

    fun loadOtherScores(): MutableList<OtherScoreBean> {
        if (!App.get().isOneRunBabyApp) {
            initialize()
        }
        val itemType = object : TypeToken<MutableList<OtherScoreBean>>() {}.type
        val json = getValue("DATA_OTHERSCORE", "")
        otherScores = if (!TextUtils.isEmpty(json)) {
            Gson().fromJson<MutableList<OtherScoreBean>>(json, itemType)
        } else null
        when {
            otherScores == null -> {
                otherScores = mutableListOf()
            }
            //超过300条时只保留最近的200条
            otherScores!!.size > 300 -> {
                // For example, 301 entries give i = 101 and keep the last 200. Only the field is
                // shortened here; storage changes on the next save.
                val i = otherScores!!.size - 200
                otherScores = otherScores!!.subList(i, otherScores!!.size)
            }
        }
        return otherScores!!
    }

    /**
     * 保存其它的分数记录
     */
    fun saveOtherScores(list: MutableList<OtherScoreBean>?) {
        // The field takes the caller's list itself, so later records append to that same list.
        otherScores = list
        setValue("DATA_OTHERSCORE", if (list != null) Gson().toJson(list) else "")
    }

    /**
     * 记录其他的分数
     */
    fun recordOtherScore(appName: String, time: Long) {
        // Storage is read only while the field is null; after that the in-memory list is used as
        // it is.
        if (otherScores == null) {
            //初始化
            loadOtherScores()
        }
        val otherScoreBean = OtherScoreBean().apply {
            updateTime = System.currentTimeMillis()
            packName = appName
            this.time = time
        }
        // Safe to dereference because loadOtherScores never leaves otherScores null.
        otherScores!!.add(otherScoreBean)
        saveOtherScores(otherScores)
    }
}
