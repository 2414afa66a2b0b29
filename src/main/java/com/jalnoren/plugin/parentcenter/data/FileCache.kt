/*
 * Keeps string key-value maps, one per file name, in an in-memory cache backed by files on disk.
 * Each file holds a map serialized to JSON with Gson and then Base64-encoded. Reads load a file
 * only on a cache miss or when forced, and every write saves the whole map again. The directory is
 * picked once, when the object is created, so all later reads and writes use that same directory.
 */
package com.jalnoren.plugin.parentcenter.data

import android.util.Base64
import com.jalnoren.app.C
import com.jalnoren.utils.SDCardUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

object FileCache {
    private val selfDir = C.Path.SELF_PATH + "/"

    const val PREFIX = "aif"

    private val publicDir = C.Path.PUBLIC_PATH + "keyChain/"

    /**
     * Starts as publicDir, but the init block below always replaces it.
     */
    private var currentDir = publicDir

    /**
     * Keyed by fileName. It holds the same map instance that later writes change in place.
     */
    private val cache = mutableMapOf<String, MutableMap<String, String>?>()

    // 初始化当前目录
    init {
        // SDCardUtil.readSDCard() is checked only once, so a later change in storage state does
        // not move the cache to the other directory.
        currentDir = if (isPublicDirAvailable()) {
            publicDir
        } else {
            selfDir
        }
    }

    const val ID1 = "0001"
    const val ID2 = "0002"
    const val ID3 = "0003"

    // 读取String
    fun getString(fileName: String, key: String) =
        getStringOrDefault(fileName, key, "")

    // 读取String
    fun getStringOrDefault(fileName: String, key: String, default: String) =
        readStringOrDefault(false, fileName, key, default)

    // 读取String，forceReload 为 true 时重新读取磁盘数据，为空时返回默认值
    fun readStringOrDefault(
        forceReload: Boolean, fileName: String,
        key: String, default: String,
    ): String {
        val text = readString(forceReload, fileName, key)
        // An empty stored value gives the default as well, so putString(f, k, "") followed by
        // getStringOrDefault(f, k, "x") returns "x".
        return if (text.isNullOrEmpty()) {
            default
        } else {
            text
        }
    }

    // 读取String，forceReload 为 true 时重新读取磁盘数据，不存在时返回空串
    fun readString(forceReload: Boolean, fileName: String, key: String): String {
        val fileMap = loadFileMap(forceReload, fileName)
        return fileMap[key] ?: ""
    }

    // 写入String
    fun putString(fileName: String, key: String, content: String) {
        writeString(false, fileName, key, content)
    }

    // 写入String
    fun writeString(forceReload: Boolean, fileName: String, key: String, content: String) {
        val fileMap = loadFileMap(forceReload, fileName)
        fileMap[key] = content
        // Stores the map again even though loadFileMap has already stored it, then saves the full
        // map, not only the changed key.
        cache[fileName] = fileMap
        writeFileMap(fileName, fileMap)
    }

    // 加载数据源
    private fun loadFileMap(forceReload: Boolean, fileName: String): MutableMap<String, String> {
        // 检查缓存
        var fileMap = cache[fileName]
        // 是否强制重新读取磁盘数据
        if (forceReload) {
            // A forced reload drops any cached entries that were never written to disk.
            fileMap = readFileMap(fileName)
        } else {
            if (fileMap == null) {
                fileMap = readFileMap(fileName)
            }
        }
        // A missing or unreadable file is cached as an empty map, so later reads of it skip the
        // disk.
        cache[fileName] = fileMap ?: mutableMapOf()
        return cache[fileName] ?: mutableMapOf()
    }

    /**
     * 是否可用外部目录
     *
     */
    private fun isPublicDirAvailable() = SDCardUtil.readSDCard()

    // 读取文件数据
    private fun readFileMap(fileName: String): MutableMap<String, String>? {
        var fileMap: MutableMap<String, String>? = null
        try {
            val file = File("$currentDir$fileName")
            if (file.exists()) {
                val content = file.readBytes()
                try {
                    val type: Type = object : TypeToken<MutableMap<String, String>>() {

                    }.type
                    fileMap = Gson().fromJson(
                        String(
                            Base64.decode(
                                content,
                                Base64.DEFAULT
                            )
                        ), type
                    )
                } catch (e: Exception) {
                    // A file that fails Base64 or JSON decoding is deleted, so the next write
                    // starts it again from an empty map.
                    deleteFile(fileName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fileMap
    }

    // 写入文件数据
    private fun writeFileMap(fileName: String, map: MutableMap<String, String>?) {
        try {
            // Write errors are silently ignored, so the cache can end up ahead of the file on
            // disk.
            map ?: return
            getCacheFile(fileName).writeBytes(
                Base64.encodeToString(
                    Gson().toJson(map).toByteArray(),
                    Base64.DEFAULT,
                ).toByteArray()
            )
        } catch (ignored: Exception) {
        }
    }

    // 获取本地文件
    private fun getCacheFile(fileName: String): File {
        // fileName is joined straight onto the directory, so a name like "a/b" creates the
        // subdirectory "a".
        val file = File("$currentDir$fileName")
        if (file.exists()) {
            return file
        } else {
            val fileParent = file.parentFile
            if (fileParent != null && !fileParent.exists()) {
                fileParent.mkdirs()
            }
            file.createNewFile()
            return file
        }
    }

    // 删除本地缓存
    fun deleteFile(fileName: String) {
        File("$currentDir$fileName").apply {
            // Removes only regular files. Directories are left in place.
            if (isFile && exists()) {
                absoluteFile.delete()
            }
        }
    }
}
