/*
 * Pass-through to ApiResponse.parse: it returns a non-null response or throws with code C00003.
 */
package com.bralatec.sdk.core.client.model;

import com.bralatec.sdk.core.client.base.UploadException;

/**
 * 读取服务器应答
 */
public class ResponseReader {

	public static ApiResponse read(String body) throws UploadException {
		return ApiResponse.parse(body);
	}
}
