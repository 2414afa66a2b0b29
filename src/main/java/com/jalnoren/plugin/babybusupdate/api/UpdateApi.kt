package com.jalnoren.plugin.babybusupdate.api

import com.jalnoren.plugin.babybusupdate.bean.UpdateInfoBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Retrofit service; checkUpdate posts a form-encoded body to the full URL passed in, so no base
 * path is added to it.
 */
interface UpdateApi {
	/**
	 * Each parameter is sent as a form field under the name in its annotation, e.g. appKey goes as
	 * app_key, not under the Kotlin name.
	 */
	@FormUrlEncoded
	@POST
	fun checkUpdate(@Url url: String, @Field("platform") platform: String,
	                @Field("app_key") appKey: String, @Field("version") currentVersion: String,
	                @Field("channel") channel: String): Call<UpdateInfoBean>
}
