/*
 * Performs blocking calls with a new DefaultHttpClient for each request and returns the raw
 * HttpResponse for the caller to read. POST sends the parameters as a UTF-8 form body; GET sends
 * no parameters of its own.
 */
package com.elravik.a;

import android.content.Context;

import com.jalnoren.utils.UrlUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// 网络请求：地址的主机换成应用的服务器设置（UrlUtil.mapHost）
public final class HttpUtil {

  public static HttpResponse post(Context context, String url, List<NameValuePair> params, int timeout) throws IOException {
    HttpPost post = new HttpPost(UrlUtil.mapHost(url));
    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    return newClient(timeout).execute(post);
  }

  public static HttpResponse get(Context context, String url, int timeout) throws IOException {
    return newClient(timeout).execute(new HttpGet(UrlUtil.mapHost(url)));
  }

  private static DefaultHttpClient newClient(int timeout) {
    HttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, timeout);
    // The same timeout, in milliseconds, bounds both connecting and each socket read.
    HttpConnectionParams.setSoTimeout(params, timeout);
    return new DefaultHttpClient(params);
  }
}
