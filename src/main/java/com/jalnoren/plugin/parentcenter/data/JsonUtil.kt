package com.jalnoren.plugin.parentcenter.data

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Json 相关工具类
 */
object JsonUtil {
    /**
     * Creates the Gson instance on first use rather than when the object loads. Kotlin's default
     * lazy is synchronized, so concurrent first calls share one instance.
     */
    private val gsonLazy = lazy { createGson() }
    private fun createGson(): Gson {
        return Gson()
    }


    /**
     * 使用Gson.toJson() 将对象转换为json格式
     *
     * @param src src 对象
     * @return String 对象的json格式
     */
    fun toJson(src: Any): String {
        return gson.toJson(src)
    }

    /**
     * 使用Gson.toJson() 将对象转换为json格式
     *
     * @param src src 对象
     * @return String 对象的json格式
     */
    fun toJsonType(src: Any, typeOfSrc: Type): String {
        return gson.toJson(src, typeOfSrc)
    }

    /**
     * 使用Gson.fromJson(),将json转换为对象
     *
     * @param json     字符串
     * @param classOfT 对象Class
     * @return T 对象
     */
    fun <T> fromJsonObject(json: JSONObject?, classOfT: Class<T>): T? {
        // A null JSONObject returns null without calling Gson.
        var result: T? = null
        var js: String? = null
        if (json != null) {
            js = json.toString()
            result = fromJson(js, classOfT)
        }
        return result
    }

    /**
     * 使用Gson.fromJson(),将json转换为对象
     *
     * @param json     字符串
     * @param classOfT 对象Class
     * @return T 对象
     */
    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        try {
            return gson.fromJson(json, classOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 使用Gson.fromJson(),将json转换为对象
     *
     * @param json     字符串
     * @param typeOfT 对象type (new TypeToken<Map<String, Object>>() {}.getType())
     * @return T 对象
     */
    fun <T> fromJsonType(json: String, typeOfT: Type): T? {
        try {
            // The result is cast without a check to the caller's T, so a type mismatch only fails
            // later, where the value is used.
            return gson.fromJson(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return null
    }

    private val gson: Gson
        get() = gsonLazy.value
}
