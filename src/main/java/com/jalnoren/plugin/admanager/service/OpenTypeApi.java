/*
 * Declares a Retrofit endpoint that posts form-encoded app and device fields to a full URL given
 * at call time.
 */
package com.jalnoren.plugin.admanager.service;

import com.jalnoren.plugin.admanager.bean.OpenTypeBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface OpenTypeApi {

    @FormUrlEncoded
    @POST
    Call<OpenTypeBean> postOpenType(@Url String url,
                                    @Field("platform") String platform,
                                    @Field("channel") String channel,
                                    @Field("app_key") String app_key,
                                    @Field("lang") String lang,
                                    @Field("manufacturer") String manufacturer,
                                    @Field("versioncode") String versioncode);

}
