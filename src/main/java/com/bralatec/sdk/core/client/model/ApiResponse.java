/*
 * Maps a JSON reply onto errorCode and md5 through Gson, and parse either returns an object or
 * throws. Malformed JSON and input that yields no object both end as an UploadException with code
 * C00003.
 */
package com.bralatec.sdk.core.client.model;

import com.bralatec.sdk.core.client.base.UploadException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * 服务器应答 {"error_code": "...", "md5": "..."}
 */
public class ApiResponse {

	@SerializedName("error_code")
	private String errorCode;
	private String md5;

	public static ApiResponse parse(String body) throws UploadException {
		ApiResponse response = null;
		try {
			response = new Gson().fromJson(body, ApiResponse.class);
		} catch (JsonParseException e) {
			// 下面按数据错误处理
		}
		if (response == null) {
			throw new UploadException("返回数据错误", "C00003");
		}
		return response;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMd5() {
		return md5;
	}
}
