/*
 * Mutable Gson target with defaults, so missing keys mean no update, not forced, and an empty link
 * and folder.
 */
package com.jalnoren.plugin.babybusupdate.bean

/**
 * 更新信息：有无更新、是否强制、提示图（下载后为本地路径）与其更新时间、更新链接；folderPath 为提示图所在目录
 */
class UpdateDataBean {
    var isUpdate: Boolean = false
    var isForce: Boolean = false
    var imageUpdateTime: String? = null
    var appUrl: String = ""
    var image: String? = null
    var folderPath: String = ""
}
