package com.jalnoren.plugin.babybusad.api;

import com.jalnoren.bean.IconLibBean;
import com.jalnoren.plugin.babybusad.bean.OppoOpenMarketBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Description:广告API服务
 */
public interface AdApiService {

    /**
     * 请求OPPO商店详情
     * 
     * @param url 请求URL
     * @param packageName md5字段
     * @return OPPO商店详情响应
     */
    @FormUrlEncoded
    @POST
    Call<OppoOpenMarketBean> fetchOppoMarketInfo(
            @Url String url,
            @Field("md5") String packageName
    );

    /**
     * 获取图标库列表
     * 
     * @param url 请求URL
     * @param lang 语言标识
     * @return 图标库数据响应
     */
    @FormUrlEncoded
    @POST
    Call<IconLibBean> fetchIconLibrary(
            @Url String url,
            @Field("lang") String lang
    );
}
