package com.jalnoren.plugin.parentcenter.bean

/** 学习日志 */
class LogBean(val level: Int, val time: Long, val msg: String)
