/*
 * Marks the plugin initialized, copies the server URL and the API key and secret from ConfigStore
 * into LoginState, and reports the init result through UserWrapper.
 */
package com.elravik.framework;

// 初始化配置 Runnable
public class InitConfigRunnable implements Runnable {
    final InitDelayRunnable initTask;

    InitConfigRunnable(InitDelayRunnable that) {
        initTask = that;
    }

    @Override
    public void run() {
        // 标记已初始化
        LoginState.initialized = true;

        // 从配置中读取认证参数
        LoginState.serverUrl = (String) ConfigStore.getConfig().get("server_url");
        LoginState.uapiKey = (String) ConfigStore.getConfig().get("uapi_key");
        LoginState.uapiSecret = (String) ConfigStore.getConfig().get("uapi_secret");

        // 如果全部为 null，初始化失败
        if (LoginState.serverUrl == null
                && LoginState.uapiKey == null
                && LoginState.uapiSecret == null
                && ConfigStore.getConfig().get("private_key") == null) {
            // Code 1 is sent only when all four values are null, so a config holding only
            // private_key still reaches the code 0 report. The initialized flag is already set at
            // this point, so a failed init is not retried by InitDelayRunnable.
            UserWrapper.onActionResult(LoginState.instance, 1, "fail to  call init of AgentManager");
            return;
        }

        // 初始化成功
        UserWrapper.onActionResult(LoginState.instance, 0, null);
    }
}
