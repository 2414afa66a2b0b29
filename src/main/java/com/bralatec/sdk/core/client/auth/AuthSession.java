/*
 * Holds one access token, set once in the constructor and only read afterwards.
 */
package com.bralatec.sdk.core.client.auth;

/**
 * 授权信息 由调用方登录后得到的访问令牌
 */
public class AuthSession {

	private String accessToken;

	public AuthSession(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
