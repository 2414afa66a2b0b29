package com.jalnoren.utils.downloadutils;

import com.jalnoren.utils.UrlUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口：服务器地址下的 Retrofit（Gson 解析，接口可返回 Call 或 rx.Observable）
 */
public class ApiManager {

    private static ApiManager instance;

    private final String baseUrl;
    private final Retrofit retrofit;

    private ApiManager(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /** 服务器地址改变时重新创建 */
    public static synchronized ApiManager get() {
        if (instance == null || !instance.baseUrl.equals(UrlUtil.getBaseUrl())) {
            instance = new ApiManager(UrlUtil.getBaseUrl());
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
