/*
 * Success is an exact string match on A00000, so a null or any other code counts as failure.
 */
package com.bralatec.sdk.core.client.base;

/**
 * 服务器返回码判断
 */
public class ApiResultChecker {

	// 成功的返回码
	private static final String SUCCESS_CODE = "A00000";

	public static boolean isSuccess(String errorCode) {
		return SUCCESS_CODE.equals(errorCode);
	}
}
