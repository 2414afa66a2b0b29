/*
 * Sends blocking requests over HttpURLConnection and returns the response body as UTF-8 text. The
 * three public calls differ only in how parameters travel: as a form body, as a query string
 * beside a raw byte body, or as a query string on a GET. All of them go through execute, which
 * turns a non-200 status or an IOException into an UploadException with code C00001.
 */
package com.bralatec.sdk.core.client.http;

import com.bralatec.sdk.core.client.base.UploadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求 返回服务器应答的文本
 */
public class HttpClient {

	private static HttpClient instance;

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * 表单提交
	 */
	public String post(String url, List<BasicNameValuePair> params) throws UploadException {
		// The form body is the encoded pair string: [(a, "1 2"), (b, x)] becomes a=1+2&b=x.
		return execute(url, "application/x-www-form-urlencoded", encode(params).getBytes());
	}

	/**
	 * 提交数据 参数放在地址上
	 */
	public String post(String url, List<BasicNameValuePair> params, byte[] data) throws UploadException {
		// The parameters go on the URL so that the body can carry only the raw bytes.
		return execute(url + "?" + encode(params), "application/octet-stream", data);
	}

	public String get(String url, List<BasicNameValuePair> params) throws UploadException {
		// A null body leaves the method at its GET default; with an empty parameter list the URL
		// still ends in "?".
		return execute(url + "?" + encode(params), null, null);
	}

	private static String encode(List<BasicNameValuePair> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (BasicNameValuePair param : params) {
				// The separator goes before every pair except the first, and names and values are
				// UTF-8 URL-encoded, with spaces becoming "+".
				query.append(query.length() > 0 ? "&" : "")
						.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	private String execute(String url, String type, byte[] body) throws UploadException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", type);
				// Declares the exact length up front, so the body is streamed rather than buffered
				// in full before sending.
				connection.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// This is thrown inside the try but is not an IOException, so it reaches the
				// caller unchanged.
				throw new UploadException("网络错误 " + status, "C00001");
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					answer.write(buffer, 0, n);
				}
			}
			return answer.toString("UTF-8");
		} catch (IOException e) {
			throw new UploadException("网络错误 " + e.getMessage(), "C00001");
		}
	}
}
