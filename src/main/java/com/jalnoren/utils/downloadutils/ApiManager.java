/*
 * Holds two cached Retrofit setups on the current server base URL, one plain and one that also
 * returns raw strings. Each is rebuilt when the base changes. Every request passes an OkHttp
 * interceptor that sends any URL not already under the base through UrlUtil.mapHost, so absolute
 * @Url calls reach the same server. Callbacks arrive on the main thread, and service methods may
 * return Call or rx.Observable.
 */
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
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 接口：服务器地址下的 Retrofit（Gson 解析，接口可返回 Call 或 rx.Observable）
 */
public class ApiManager {

    private static ApiManager instance;
    private static ApiManager stringInstance;

    private final String baseUrl;
    private final Retrofit retrofit;

    /** string：返回内容为 String 的接口按原样交出 */
    private ApiManager(String baseUrl, boolean string) {
        this.baseUrl = baseUrl;
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit uses the first converter factory that accepts a type, so putting scalars ahead
        // of Gson makes it take String and primitive bodies.
        if (string) {
            builder.addConverterFactory(ScalarsConverterFactory.create());
        }
        // Retrofit requires the base URL to end in a slash, and relative paths resolve under it.
        retrofit = builder
                .baseUrl(baseUrl + "/")
                .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 代码里直接写出的主机（@Url）换成服务器地址
                        Request request = chain.request();
                        String url = request.url().toString();
                        // Prefix test against the live base, so requests already aimed at the
                        // server pass unchanged.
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
        // A changed property gives a new instance. Services created from the old one keep using
        // the old base.
        if (instance == null || !instance.baseUrl.equals(UrlUtil.getBaseUrl())) {
            instance = new ApiManager(UrlUtil.getBaseUrl(), false);
        }
        return instance;
    }

    public static synchronized ApiManager getStringInstance() {
        if (stringInstance == null || !stringInstance.baseUrl.equals(UrlUtil.getBaseUrl())) {
            stringInstance = new ApiManager(UrlUtil.getBaseUrl(), true);
        }
        return stringInstance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
