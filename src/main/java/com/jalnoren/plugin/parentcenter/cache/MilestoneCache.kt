/*
 * Stores a string-keyed map of MilestoneBean values as JSON under DATA_MILESTONE_V1. Saving null
 * writes an empty string.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.plugin.parentcenter.bean.MilestoneBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * @des 里程碑缓存
 */
object MilestoneCache : KeyChainCache("dis.b") {

    /**
     * Returns null when nothing is stored.
     */
    fun getMilestones(): Map<String, MilestoneBean>? {
        val itemType = object : TypeToken<Map<String?, MilestoneBean?>?>() {}.type
        val json: String? = getValue("DATA_MILESTONE_V1", "")
        return if (!TextUtils.isEmpty(json)) {
            // Each call parses a new map; the empty string saved for null reads back as null.
            Gson().fromJson(json, itemType)
        } else null
    }

    fun saveMilestones(map: Map<String?, MilestoneBean?>?) {
        setValue("DATA_MILESTONE_V1", if (map != null) Gson().toJson(map) else "")
    }
}
