package com.jalnoren.plugin.parentcenter.bean

/** 课程 */
class CourseBean(val id: String?, val name: String?)
