/*
 * Exception that carries a string error code beside its message, read back through getCode.
 */
package com.bralatec.sdk.core.client.base;

/**
 * 上传异常 带错误码
 */
public class UploadException extends Exception {

	private String code;

	public UploadException(String msg, String code) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
