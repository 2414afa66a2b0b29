/*
 * Score record for another app: its package name, an update time and a time value, unset by
 * default.
 */
package com.jalnoren.plugin.parentcenter.bean

/** 其它应用的得分记录 */
class OtherScoreBean {
    var updateTime: Long = 0
    var packName: String? = null
    var time: Long = 0
}
