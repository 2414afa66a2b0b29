/*
 * Holds a learning course's id, name and age, which default to empty, plus a click time that
 * defaults to 0.
 */
package com.jalnoren.plugin.parentcenter.bean

/** 学习的课程 */
class LearningCourseBean {
    var id: String = ""
    var name: String = ""
    var age: String = ""
    var clickTime: Long = 0
}
