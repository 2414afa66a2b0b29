/*
 * Retrofit interface for the rest-list POST, where the caller supplies the full URL and the
 * request body.
 */
package com.jalnoren.plugin.timer.pay;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.timer.bean.RestBean;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PayService {
    /**
     * @param url  请求地址
     * @param body 请求体
     */
    @POST
    Call<BaseRespBean<List<RestBean>>> postRestList(@Url String url, @Body RequestBody body);
}
