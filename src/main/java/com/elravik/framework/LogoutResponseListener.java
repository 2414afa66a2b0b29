/*
 * Parses the HTTP logout response: an errMsg of "success" clears loggedIn and reports code 7,
 * while any other value, a missing key, bad JSON or a failed request reports code 8.
 */
package com.elravik.framework;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.elravik.http.ResponseListener;

// 登出响应监听器
public class LogoutResponseListener implements ResponseListener {
    final LoginState manager;

    LogoutResponseListener(LoginState that) {
        manager = that;
    }

    // 登出请求失败
    @Override
    public void onFailure() {
        // A failed request leaves loggedIn unchanged.
        UserWrapper.onActionResult(LoginState.instance, 8, "");
    }

    // 登出请求成功
    @Override
    public void onSuccess(String response) {
        Log.d("onResponse", response);
        try {
            JSONObject json = new JSONObject(response);
            // getString throws when errMsg is absent, so such a response ends in the catch branch.
            String errMsg = json.getString("errMsg");

            if (errMsg != null && errMsg.equals("success")) {
                // 登出成功
                LoginState.loggedIn = false;
                UserWrapper.onActionResult(LoginState.instance, 7, "");
            } else {
                // 登出失败
                UserWrapper.onActionResult(LoginState.instance, 8, "");
            }
        } catch (JSONException e) {
            // JSON 解析异常，视为登出失败
            UserWrapper.onActionResult(LoginState.instance, 8, "");
        }
    }
}
