/*
 * Holds the user plugin's shared static state and posts each public action to the main thread as a
 * task. Login and logout go through RequestQueue.sendUserRequest against serverUrl, and their
 * responses go to LoginResponseListener and LogoutResponseListener. setLoggedIn updates loggedIn,
 * which AgentManager.isLoggedIn also reads. Constructing an instance replaces the static context
 * and instance.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.a.RequestQueue;

// 用户插件：初始化、登录、登出、退出与消息对话框；结果经 UserWrapper 交给游戏
public class LoginState implements UserListener {

    static LoginState instance;
    static Context context;
    static boolean initialized;
    static boolean loggedIn;
    static String serverUrl;
    static String uapiKey;
    static String uapiSecret;

    public LoginState(Context ctx) {
        context = ctx;
        instance = this;
    }

    public void init() {
        MainThread.post(new InitDelayRunnable(this));
    }

    public void showLoginDialog() {
        MainThread.post(new LoginDialogRunnable(this));
    }

    public void requestLogout() {
        MainThread.post(new LogoutRunnable(this));
    }

    public void exit() {
        MainThread.post(new ExitDialogRunnable(this));
    }

    // 标题与内容为字符串资源名
    public void showMessage(String titleKey, String messageKey) {
        MainThread.post(new MessageDialogRunnable(titleKey, messageKey));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    void login(String username, String password, LoginCallback callback) {
        RequestQueue.sendUserRequest(context, serverUrl + "/User/login/", new LoginResponseListener(new LoginRequest(callback)),
                "uapi_key", uapiKey, "username", username, "password", password);
    }

    void logout() {
        // Logout sends only the uapi_key field.
        RequestQueue.sendUserRequest(context, serverUrl + "/User/logout/", new LogoutResponseListener(this), "uapi_key", uapiKey);
    }

    static int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    static void logMessage(String msg) {
        Log.d("LoginState", msg);
    }

    static void setLoggedIn(boolean value) {
        loggedIn = value;
    }
}
