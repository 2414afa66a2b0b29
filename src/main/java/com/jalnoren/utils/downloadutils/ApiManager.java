package com.jalnoren.utils.downloadutils;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.utils.UrlUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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
                .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 代码里直接写出的主机（@Url）换成服务器地址
                        Request request = chain.request();
                        String url = request.url().toString();
                        if (!url.startsWith(UrlUtil.getBaseUrl())) {
                            request = request.newBuilder().url(UrlUtil.mapHost(url)).build();
                        }
                        return chain.proceed(request);
                    }
                }).build())
                // 回调在主线程（与 Android 上的 Retrofit 一致）
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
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
