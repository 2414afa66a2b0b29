package com.jalnoren.plugin.parentcenter.bean

/** 课程室 */
class CourseRoomBean(val id: String?, val name: String?)
