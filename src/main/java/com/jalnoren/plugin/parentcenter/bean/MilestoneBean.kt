package com.jalnoren.plugin.parentcenter.bean

/** 里程碑 */
class MilestoneBean(val name: String?, val time: Long)
