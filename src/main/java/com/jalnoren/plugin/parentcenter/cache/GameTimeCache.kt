/*
 * Records play sessions of the running app as GameTime objects in a map keyed by session start
 * millis, stored as JSON under DATA_GAMETIMES. It also keeps AppCourseInfoBean entries keyed by
 * app_key under DATA_APP_COURSE_INFO. currentGameTime holds the active session in memory.
 * recordTime creates a session if there is none, appends a start or end timestamp, and rewrites
 * the whole map. Reads call the inherited initialize() first unless App reports isOneRunBabyApp.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.bean.AppCourseInfoBean
import com.jalnoren.plugin.parentcenter.bean.GameTime
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * @des 应用内时间缓存
 */
object GameTimeCache : KeyChainCache("gt.b") {

    /**
     * 开始时间
     */
    private const val TYPE_START = 0

    /**
     * 结束时间
     */
    private var TYPE_END = 1

    /**
     * 当前游戏时间，为空则标识未激活
     */
    private var currentGameTime: GameTime? = null
    /**
     * recordTime compares against these two values: 0 appends a start time and 1 appends an end
     * time.
     */
    fun getStartType(): Int {
        return TYPE_START
    }

    fun getEndType(): Int {
        return TYPE_END
    }

    fun setCurrentGameTime(currentGameTime: GameTime?) {
        this.currentGameTime = currentGameTime
    }

    fun getCurrentGameTime(): GameTime? {
        return currentGameTime
    }

    /**
     * 读取游戏内时间记录
     */
    fun getGameTimes(): MutableMap<Long, GameTime> {
        if (!App.get().isOneRunBabyApp) {
            initialize()
        }
        // Gson stores the map keys as JSON strings and parses them back into Long keys, as this
        // TypeToken requires.
        val itemType = object : TypeToken<MutableMap<Long, GameTime>>() {}.type
        val json = getValue("DATA_GAMETIMES", "")
        val gameTimes = if (!TextUtils.isEmpty(json)) {
            Gson().fromJson<MutableMap<Long, GameTime>>(json, itemType)
        } else null
        // Never null: absent or empty data gives a new empty mutable map that callers can add to
        // directly.
        return gameTimes ?: mutableMapOf()
    }

    /**
     * 保存游戏内时间记录
     */
    fun saveGameTimes(map: Map<Long, GameTime>?) {
        // A null map stores an empty string, which getGameTimes reads back as an empty map.
        setValue("DATA_GAMETIMES", if (map != null) Gson().toJson(map) else "")
    }

    /**
     * 记录开始或结束时间
     */
    fun recordTime(type: Int) {
        val map = getGameTimes()
        //当前游戏时间为空时先创建
        if (currentGameTime == null) {
            createGameTime()
        }
        // Any other type value adds no timestamp but still writes the session entry back.
        if (type == TYPE_START) {
            currentGameTime!!.addStartTime(System.currentTimeMillis())
        } else if (type == TYPE_END) {
            currentGameTime!!.addEndTime(System.currentTimeMillis())
        }
        // The entry is keyed by currentGameTime.startTime, so a later call with the same startTime
        // replaces this entry instead of adding one.
        map[currentGameTime!!.startTime] = currentGameTime!!
        saveGameTimes(map)
    }

    /**
     * 激活，产生当前游戏进行中数据
     */
    fun createGameTime() {
        LogUtil.d("pc", "创建游戏时长")
        // APP_AGE comes from the app metadata and defaults to 0, which gives the string "0".
        currentGameTime = GameTime().apply {
            startTime = System.currentTimeMillis()
            appKey = App.get().packageName
            appName = ApkUtil.getAppName()
            age = (App.get().METADATA.getInt("APP_AGE", 0)).toString()
        }
    }

    /**
     * 删除游戏时间记录
     */
    fun removeGameTimes(subTimes: List<Long>) {
        // An empty list returns before anything is read or written.
        if (subTimes.isEmpty()) {
            return
        }
        val map = getGameTimes()
        // Start times that are not in the map are ignored.
        for (startTime in subTimes) {
            map.remove(startTime)
        }
        saveGameTimes(map)
    }

    /**
     * 获取该应用的课程信息
     */
    fun getAppCourseInfo(appKey: String): AppCourseInfoBean? {
        // Each lookup parses the full stored map; it returns null when appKey has no entry.
        return getAppCourseInfos()[appKey]
    }

    /**
     * 获取应用的课程内容
     */
    fun getAppCourseInfos(): MutableMap<String, AppCourseInfoBean> {
        val itemType = object : TypeToken<MutableMap<String, AppCourseInfoBean>>() {}.type
        val json = getValue("DATA_APP_COURSE_INFO", "")
        val appCourseInfos = if (!TextUtils.isEmpty(json)) {
            Gson().fromJson<MutableMap<String, AppCourseInfoBean>>(json, itemType)
        } else null
        return appCourseInfos ?: mutableMapOf()
    }

    /**
     * 保存应用的课程内容
     */
    fun saveAppCourseInfo(bean: AppCourseInfoBean?) {
        if (bean == null) {
            return
        }
        val map = getAppCourseInfos()
        // One entry is kept per app_key, and a newer bean replaces an older one.
        map[bean.app_key] = bean
        setValue("DATA_APP_COURSE_INFO", if (map != null) Gson().toJson(map) else "")
    }
}
