/*
 * Sends form-encoded POST requests asynchronously through one shared OkHttpClient. Callers get the
 * result only through the OkHttp Callback they pass in.
 */
package com.jalnoren.aiolos.net;

import com.jalnoren.utils.UrlUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 统计请求：异步表单 POST。代码里写明的主机经 UrlUtil.mapHost 换成服务器地址
 */
public class HttpManager {

    private static final HttpManager instance = new HttpManager();

    /**
     * One client serves every request, so connections and threads are reused. The 10-second
     * connect and read timeouts make a stalled server end in onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpManager getInstance() {
        return instance;
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        postWithHeader(url, params, callback, null);
    }

    /**
     * @param version SDK 版本，放在请求头 version
     */
    public void postWithHeader(String url, Map<String, String> params, Callback callback, String version) {
        // URLs already under the base URL are sent as given. Any other URL goes through
        // UrlUtil.mapHost first.
        if (!url.startsWith(UrlUtil.getBaseUrl())) {
            url = UrlUtil.mapHost(url);
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are skipped because FormBody does not accept them, so their keys are
            // left out of the body entirely.
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (version != null) {
            request.header("version", version);
        }
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request.build()).enqueue(callback);
    }
}
