/*
 * Records a play session for one app: a start time used as its key, app and age details, and lists
 * that each start and end time is appended to.
 */
package com.jalnoren.plugin.parentcenter.bean

/** 一次游戏：开始时间为键，记下每次开始与结束的时间 */
class GameTime {
    var startTime: Long = 0
    var appKey: String? = null
    var appName: String? = null
    var age: String? = null
    var startTimes: MutableList<Long> = mutableListOf()
    var endTimes: MutableList<Long> = mutableListOf()

    fun addStartTime(time: Long) {
        startTimes.add(time)
    }

    fun addEndTime(time: Long) {
        endTimes.add(time)
    }
}
