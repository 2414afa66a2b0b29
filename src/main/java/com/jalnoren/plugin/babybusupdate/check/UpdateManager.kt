/*
 * Checks the server for a forced update, stores the first returned record as JSON in shared
 * preferences, downloads its prompt image into a folder under updateDir, and answers whether the
 * prompt should be shown. A request flows through UpdateInfoCallback into handleUpdateData, which
 * starts the image download and saves at once; ImageDownloadListener saves again when the download
 * ends. State is shared across the stored JSON, a stored folder time, the files in updateDir and
 * cachedUpdateData. Any network, status or empty-data failure ends in clearCache, and
 * goToUpdateLink needs hasUpdate to have filled the cache first.
 */
package com.jalnoren.plugin.babybusupdate.check

import android.graphics.Bitmap
import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.bean.BaseDownloadInfo
import com.jalnoren.listeners.DownloadListener
import com.jalnoren.plugin.babybusupdate.analytics.UpdateStateReporter
import com.jalnoren.plugin.babybusupdate.bean.UpdateDataBean
import com.jalnoren.plugin.babybusupdate.bean.UpdateInfoBean
import com.jalnoren.plugin.babybusupdate.api.UpdateApiProvider
import com.jalnoren.plugins.pao.DownloadManagerPao
import com.jalnoren.utils.BBFileUtil
import com.jalnoren.utils.BitmapUtil
import com.jalnoren.utils.BusinessMarketUtil
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.SpUtil
import com.jalnoren.utils.StringUtil
import com.jalnoren.utils.UrlUtil
import com.google.gson.Gson
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Description:检查更新
 */
object UpdateManager {

    private const val TAG = "PluginJalnorenUpdate"

    /**
     * Every image folder lives under this root, so clearCache removes all images by deleting it.
     */
    private val updateDir = C.Path.SELF_PATH + "/babybusupdate/"
    private const val UPDATE_DATA_KEY = "PLUGINBABYBUSUPDATE_UPDATEDATA"
    /**
     * Holds the image folder's last-modified time in seconds, EMPTY_VALUE, or "" after clearCache;
     * isImageStale compares it to the folder on disk.
     */
    private const val FILES_AGE_TIME_KEY = "PLUGINBABYBUSUPDATE_FILESAGETIME"
    /**
     * getFileModifiedTime returns only digits or "", so this marker never matches: stored data
     * with an image and this marker always counts as stale.
     */
    private const val EMPTY_VALUE = "EMPTY"

    /** 内存缓存 */
    private var cachedUpdateData: UpdateDataBean? = null

    /**
     * 检查强制更新
     */
    fun requestForceUpdate() {
        requestUpdateInfo(UrlUtil.getURL4JalnorenManager() + "api.php/v4/get_force_update")
    }

    private fun requestUpdateInfo(url: String) {
        if (!NetUtil.isNetActive()) {
            clearCache()
            return
        }
        val packageName = App.get().packageName
        val versionCode = App.get().versionCode.toString()
        val channelStr = App.get().channel
        // If getApi returns null, no request is sent and stored data stays as it was.
        UpdateApiProvider.getApi()?.checkUpdate(url, "2", packageName, versionCode, channelStr)?.enqueue(UpdateInfoCallback())
    }

    internal fun handleUpdateData(bean: UpdateDataBean) {
        LogUtil.e(TAG, bean.isUpdate.toString())
        if (bean.isUpdate) {
            // Unchanged data is skipped, so the same image isn't downloaded again on every check.
            if (isUpdateDataChanged(bean)) {
                // 保存更新数据
                if (!TextUtils.isEmpty(bean.image)) {
                    // downloadImage rewrites bean.image and bean.folderPath to local paths before
                    // the save below; if the folder doesn't exist yet, "" is stored as its time
                    // until the listener saves again.
                    downloadImage(bean)
                }
                saveUpdateData(bean)
            }
        } else {
            clearCache()
        }
    }

    /**
     * 更新数据是否变化
     */
    private fun isUpdateDataChanged(bean: UpdateDataBean): Boolean {
        val oldDataJson = SpUtil.getString(UPDATE_DATA_KEY, "")
        if (TextUtils.isEmpty(oldDataJson)) return true

        val oldData = Gson().fromJson(oldDataJson, UpdateDataBean::class.java)
        if (oldData == null) return true

        // E.g. a new imageUpdateTime or appUrl counts as a new update even when the image name is
        // the same.
        if (!isSameUpdate(bean, oldData)) {
            return true
        }
        if (!TextUtils.isEmpty(oldData.image)) {
            if (isImageStale(oldData)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否是同一个更新
     */
    private fun isSameUpdate(bean: UpdateDataBean, oldData: UpdateDataBean): Boolean {
        // The image field itself isn't compared; a new image shows up only through
        // imageUpdateTime.
        return bean.isUpdate == oldData.isUpdate &&
                bean.isForce == oldData.isForce &&
                bean.imageUpdateTime == oldData.imageUpdateTime &&
                oldData.appUrl == bean.appUrl
    }

    /**
     * 失效的图片
     */
    private fun isImageStale(oldData: UpdateDataBean): Boolean {
        val oldDataTime = SpUtil.getString(FILES_AGE_TIME_KEY, "")
        // E.g. stored "1700" while the folder now reports "1750" means the folder changed since
        // saving, so the image counts as stale.
        return oldDataTime != getFileModifiedTime(oldData.folderPath)
    }

    /**
     * 清除更新的缓存
     */
    internal fun clearCache() {
        // A prompt already shown keeps its link; hasUpdate answers false from now on.
        cachedUpdateData?.isUpdate = false
        SpUtil.putString(UPDATE_DATA_KEY, "")
        SpUtil.putString(FILES_AGE_TIME_KEY, "")
        // Wiping both keys makes hasUpdate and isUpdateDataChanged treat the next record as new.
        BBFileUtil.removeDirectory(updateDir)
    }

    /**
     * 下载图片更新弹框图片
     */
    private fun downloadImage(bean: UpdateDataBean) {
        val url = UrlUtil.getUrl4ResourceUrl() + bean.image
        val folderName = StringUtil.getFileNameWithOutExtension(bean.image)
        bean.folderPath = updateDir + folderName
        val filePath = updateDir + folderName + "/" + StringUtil.getFileName(bean.image)
        // From here on, the stored JSON and getUpdateImage point at the local file, not the server
        // path.
        bean.image = filePath
        DownloadManagerPao.startSimpleDownload(url, filePath, false, ImageDownloadListener(bean))
    }

    /**
     * 保存更新数据
     */
    private fun saveUpdateData(bean: UpdateDataBean) {
        SpUtil.putString(UPDATE_DATA_KEY, Gson().toJson(bean))
        SpUtil.putString(
            FILES_AGE_TIME_KEY,
            if (TextUtils.isEmpty(bean.image) || TextUtils.isEmpty(bean.folderPath)) EMPTY_VALUE else getFileModifiedTime(bean.folderPath)
        )
    }

    /**
     * 更新图片下载失败的时候，更新数据保存下来
     */
    private fun saveUpdateDataOnly(bean: UpdateDataBean) {
        SpUtil.putString(UPDATE_DATA_KEY, Gson().toJson(bean))
        // After a failed download, bean.image still holds the local path, so the EMPTY_VALUE
        // marker makes hasUpdate return false and the next check download again.
        SpUtil.putString(FILES_AGE_TIME_KEY, EMPTY_VALUE)
    }

    /**
     * 获取文件的修改时间
     */
    private fun getFileModifiedTime(path: String): String {
        val file = File(path)
        // lastModified is in milliseconds; dividing by 1000 stores whole seconds.
        return if (file.exists()) (file.lastModified() / 1000).toString() else ""
    }

    fun hasUpdate(): Boolean {
        // The first call loads from storage; a stale image returns false without caching, so the
        // next call reads storage again.
        if (cachedUpdateData == null) {
            val oldDataJson = SpUtil.getString(UPDATE_DATA_KEY, "")
            if (TextUtils.isEmpty(oldDataJson)) return false
            val oldData = Gson().fromJson(oldDataJson, UpdateDataBean::class.java)
            if (oldData == null) return false
            if (!TextUtils.isEmpty(oldData.image)) {
                if (isImageStale(oldData)) {
                    return false
                }
            }
            cachedUpdateData = oldData
            return true
        }
        // Once cached, storage is no longer read; only clearCache can turn this to false.
        return cachedUpdateData!!.isUpdate
    }

    fun goToUpdateLink() {
        // Throws if hasUpdate has never returned true, because cachedUpdateData is still null.
        BusinessMarketUtil.updateLink(UpdateStateReporter.buildOpenAppBean(cachedUpdateData!!.appUrl))
    }

    fun isForceUpdate(): Boolean {
        return cachedUpdateData?.isForce ?: false
    }

    fun getUpdateImage(): Bitmap? {
        val path: String? = cachedUpdateData?.image
        // Returns null when no data is cached, the path is empty or the file check fails.
        return if (!TextUtils.isEmpty(path) && BBFileUtil.checkFile(path)) BitmapUtil.getBitmapFromPath(path) else null
    }

    private class UpdateInfoCallback : Callback<UpdateInfoBean> {
        override fun onResponse(
            call: Call<UpdateInfoBean>?,
            response: Response<UpdateInfoBean>?
        ) {
            val body = response?.body()
            // Only status "1" with a non-empty list counts; just its first record is used.
            if (body != null && "1" == body.status) {
                if (body.data != null && body.data?.isNotEmpty() == true) {
                    handleUpdateData(body.data!![0])
                } else {
                    clearCache()
                }
            } else {
                clearCache()
            }
        }

        override fun onFailure(call: Call<UpdateInfoBean>?, t: Throwable?) {
            LogUtil.e(TAG, call.toString())
            clearCache()
        }

    }

    private class ImageDownloadListener(private val bean: UpdateDataBean) : DownloadListener {

        override fun onStart(downloadInfo: BaseDownloadInfo?) {
        }

        override fun onDownloading(downloadInfo: BaseDownloadInfo?) {
        }

        override fun onPause(downloadInfo: BaseDownloadInfo?) {
        }

        override fun onCompleted(downloadInfo: BaseDownloadInfo?) {
            // Saving again now records the real folder time, replacing the "" written before the
            // download finished.
            saveUpdateData(bean)
        }

        override fun onFailed(downloadInfo: BaseDownloadInfo?, errorCode: Int, message: String?) {
            saveUpdateDataOnly(bean)
        }
    }
}
