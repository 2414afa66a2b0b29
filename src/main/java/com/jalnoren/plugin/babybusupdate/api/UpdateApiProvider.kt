/*
 * Lazily creates and keeps two UpdateApi implementations: getStringApi() builds one from
 * ApiManager.getStringInstance(), and getApi() builds one from ApiManager.get(). Each is created
 * on first use inside a lock on the UpdateApiProvider class and reused afterward. The second null
 * check stops a thread that waited on the lock from creating another.
 */
package com.jalnoren.plugin.babybusupdate.api

import com.jalnoren.utils.downloadutils.ApiManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object UpdateApiProvider {
	
	@JvmField
	var changeQuickRedirect: ChangeQuickRedirect? = null
	private var stringApi: UpdateApi? = null
	private var api: UpdateApi? = null
	
	/**
	 * 获取ApiImpl的实现类
	 */
	
	fun getStringApi(): UpdateApi? {
        // When PatchProxy reports isSupported, its result is returned and stringApi is neither
        // read nor created.
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0),this,changeQuickRedirect,false,"do()",arrayOfNulls<Class<*>>(0), UpdateApi::class.java)
        if (result.isSupported) {
            return result.result as UpdateApi?
		}
		if (stringApi == null) {
			synchronized(UpdateApiProvider::class.java) {
				if (stringApi == null) {
					stringApi = ApiManager.getStringInstance().create(UpdateApi::class.java)
				}
			}
		}
		return stringApi
	}
	
	fun getApi(): UpdateApi? {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0),this,changeQuickRedirect,false,"if()",arrayOfNulls<Class<*>>(0), UpdateApi::class.java)
        if (result.isSupported) {
            return result.result as UpdateApi?
		}
		if (api == null) {
			synchronized(UpdateApiProvider::class.java) {
				if (api == null) {
					api = ApiManager.get().create(UpdateApi::class.java)
				}
			}
		}
		return api
	}
}
