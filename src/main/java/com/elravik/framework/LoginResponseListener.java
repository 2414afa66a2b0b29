/*
 * Parses the HTTP login response and passes the outcome to the callback held by the LoginRequest:
 * status "ok" gives success with the ext text, anything else gives failure with code 5 and an
 * empty message.
 */
package com.elravik.framework;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.elravik.http.ResponseListener;

// 登录响应监听器
public class LoginResponseListener implements ResponseListener {
    final LoginRequest loginResponseHolder;

    LoginResponseListener(LoginRequest that) {
        loginResponseHolder = that;
    }

    // 登录请求失败
    @Override
    public void onFailure() {
        // A failed request reports the same code and empty message as a rejected login.
        loginResponseHolder.loginCallback.onLoginFailure(5, "");
    }

    // 登录请求成功
    @Override
    public void onSuccess(String response) {
        Log.d("onResponse", response);
        try {
            // Invalid JSON or a missing status key throws JSONException, which lands in the catch
            // and counts as a failure.
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");

            if (status != null && status.equals("ok")) {
                // 登录成功，获取用户扩展信息
                String ext = json.optString("ext");
                if (ext == null) {
                    ext = "";
                }
                // For example {"status":"ok","ext":"u1"} calls onLoginSuccess(2, "u1").
                loginResponseHolder.loginCallback.onLoginSuccess(2, ext);
            } else {
                // 登录失败
                loginResponseHolder.loginCallback.onLoginFailure(5, "");
            }
        } catch (JSONException e) {
            // JSON 解析异常，视为登录失败
            loginResponseHolder.loginCallback.onLoginFailure(5, "");
        }
    }
}
