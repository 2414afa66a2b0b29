package com.jalnoren.plugin.parentcenter.bean

/** 应用的课程信息 */
class AppCourseInfoBean(val app_key: String, val course: String?)
