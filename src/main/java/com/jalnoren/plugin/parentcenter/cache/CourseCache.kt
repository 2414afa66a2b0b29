/*
 * Caches course data as Gson JSON strings under fixed keys through the inherited getValue and
 * setValue: the course-room list, course lists grouped by age, the last course learned per age,
 * and the last clicked course. An empty stored string reads back as null. lastLearningCourses is
 * an in-memory copy of the per-age map, and getLastLearningCourse reads only that copy. So
 * loadLastLearningCourses or recordLearningCourse must run before it can see stored data.
 * recordLearningCourse reloads the map, replaces the entry for its age, writes the map back, and
 * then also writes the single last-click record.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.plugin.parentcenter.bean.CourseBean
import com.jalnoren.plugin.parentcenter.bean.CourseRoomBean
import com.jalnoren.plugin.parentcenter.bean.LearningCourseBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * @des 课程内容的一些数据
 */
object CourseCache : KeyChainCache("cr.b") {

    /**
     * 最后一次点击的记录 <年龄，课程内容>
     */
    private var lastLearningCourses: MutableMap<String, LearningCourseBean>? = null

    fun getLastLearningCourses(): MutableMap<String, LearningCourseBean>? {
        return lastLearningCourses
    }

    fun setLastLearningCourses(lastLearningCourses: MutableMap<String, LearningCourseBean>?) {
        this.lastLearningCourses = lastLearningCourses
    }

    fun getCourseRooms(): List<CourseRoomBean>? {
        // The anonymous TypeToken keeps the generic element type, so Gson builds CourseRoomBean
        // objects rather than plain maps.
        val itemType = object : TypeToken<List<CourseRoomBean?>?>() {}.type
        val json = getValue("COURSE_ROOM_LIST", "")
        return if (!TextUtils.isEmpty(json)) {
            Gson().fromJson(json, itemType)
        } else null
    }

    fun saveCourseRooms(data: List<CourseRoomBean>) {
        setValue("COURSE_ROOM_LIST", Gson().toJson(data))
    }

    fun getCourseMap(): MutableMap<String, List<CourseBean>>? {
        val itemType = object : TypeToken<Map<String?, List<CourseBean?>?>?>() {}.type
        val json = getValue("COURSE_MAP", "")
        return if (!TextUtils.isEmpty(json)) {
            Gson().fromJson(json, itemType)
        } else null
    }

    /**
     * Each call parses the whole stored map again; it returns null when nothing is stored or the
     * age has no entry.
     */
    fun getCourses(age: String): List<CourseBean>? {
        return getCourseMap()?.get(age)
    }

    /**
     * A null list returns early and leaves the stored map unchanged.
     */
    fun saveCourses(age: String, courses: List<CourseBean>?) {
        if (courses == null) {
            return
        }
        //最新的课程内容按年龄保存起来
        val map: MutableMap<String, List<CourseBean>> = getCourseMap() ?: mutableMapOf()
        // The code reads, changes and writes back the map, so other ages keep their lists and only
        // this age's list is replaced.
        map[age] = courses
        setValue("COURSE_MAP", Gson().toJson(map))
    }

    /**
     * Storage content always overwrites the field, and the field becomes null when nothing is
     * stored.
     */
    fun loadLastLearningCourses(): MutableMap<String, LearningCourseBean>? {
        val itemType = object : TypeToken<MutableMap<String?, LearningCourseBean?>?>() {}.type
        val json = getValue("LAST_FOR_LEARNING_COURSE", "")
        lastLearningCourses = if (!TextUtils.isEmpty(json)) {
            Gson().fromJson(json, itemType)
        } else null
        return lastLearningCourses
    }

    fun getLastLearningCourse(age: String): LearningCourseBean? {
        return lastLearningCourses?.get(age)
    }

    /**
     * 记录学习的课程内容
     */
    fun recordLearningCourse(id: String, name: String, age: String) {
        val learningCourseBean = LearningCourseBean().apply {
            this.id = id
            this.name = name
            this.age = age
            clickTime = System.currentTimeMillis()
        }
        // Reloading first makes the write start from the stored map, so entries set only in memory
        // through setLastLearningCourses are replaced.
        if (loadLastLearningCourses() == null) {
            lastLearningCourses = mutableMapOf()
        }
        // The key is the age, so each age holds only its latest course.
        lastLearningCourses!![learningCourseBean.age] = learningCourseBean
        setValue("LAST_FOR_LEARNING_COURSE", Gson().toJson(lastLearningCourses))
        saveLastClickCourse(learningCourseBean)
    }

    /**
     * 保存最后一次点击的课程
     */
    fun saveLastClickCourse(data: LearningCourseBean) {
        // This record is separate from the per-age map, so getLastClickCourse returns the latest
        // click across all ages.
        setValue("LAST_CLICK_COURSE", Gson().toJson(data))
    }

    fun getLastClickCourse(): LearningCourseBean? {
        val itemType = object : TypeToken<LearningCourseBean?>() {}.type
        val json = getValue("LAST_CLICK_COURSE", "")
        return if (!TextUtils.isEmpty(json))
            Gson().fromJson(json, itemType) else null
    }

}
