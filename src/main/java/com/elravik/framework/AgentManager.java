/*
 * Drives the payment flow through shared static state and main-thread tasks. payForProduct shows a
 * confirmation dialog; confirmPay stores the product map and pay type and posts a verification
 * task. createOrder and payForOrder queue requests through RequestQueue, and payResult reports the
 * outcome through IAPWrapper. Constructing an instance replaces the static context and instance
 * that every helper uses, so the most recently constructed manager is the one results go to.
 */
package com.elravik.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.elravik.a.RequestQueue;
import com.jalnoren.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 支付插件：初始化、确认支付、登录、下单、支付；结果经 IAPWrapper 交给游戏
public class AgentManager implements PayTarget {

    static AgentManager instance;
    static Context context;
    static boolean initialized;
    static String serverUrl;
    static String uapiKey;
    static String uapiSecret;
    static String orderId;
    static Map<String, String> productInfo;
    private static int payType;

    public AgentManager(Context ctx) {
        context = ctx;
        instance = this;
    }

    public void init() {
        MainThread.post(new InitTask(this));
    }

    // 先显示支付确认对话框
    public void payForProduct(Map<String, String> info, int type) {
        MainThread.post(new PayDialogRunnable(info, type));
    }

    // 标题与内容为字符串资源名
    public void showAlert(String titleKey, String messageKey) {
        MainThread.post(new ShowAlertTask(titleKey, messageKey));
    }

    static void payResult(int code, String msg) {
        IAPWrapper.onPayResult(instance, code, msg);
    }

    static void confirmPay(Map<String, String> info, int type) {
        // Stored statically because createOrder later reads payType when it builds its
        // OrderCallback.
        productInfo = info;
        payType = type;
        MainThread.post(new VerifyTask(instance));
    }

    static void createOrder(Map<String, String> info) {
        // Builds the flat name, value list that RequestQueue expects: uapi_key comes first, then
        // each map entry, so {price=6} gives uapi_key, uapiKey, price, 6.
        List<String> form = new ArrayList<String>();
        form.add("uapi_key");
        form.add(uapiKey);
        for (Map.Entry<String, String> entry : info.entrySet()) {
            form.add(entry.getKey());
            form.add(entry.getValue());
        }
        // The target is PayUrls.orderIdUrl, not an address built from serverUrl.
        RequestQueue.sendOrderRequest(context, new OrderCallback(payType), form.toArray(new String[0]));
    }

    static void payForOrder(String id, int type) {
        RequestQueue.sendPayRequest(context, serverUrl + "/Order/pay/", new ResultCallback(),
                "uapi_key", uapiKey, "order_id", id, "pay_type", String.valueOf(type));
    }

    static void logResponse(String response) {
        Log.d("AgentManager", response);
    }

    static int getResourceId(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    void login(String username, String password, LoginCallback.Result callback) {
        // PayLoginRequest holds the result callback, and PayLoginResponseListener receives the
        // queued response.
        RequestQueue.sendUserRequest(context, serverUrl + "/User/login/", new PayLoginResponseListener(new PayLoginRequest(callback)),
                "uapi_key", uapiKey, "username", username, "password", password);
    }

    boolean isNetworkAvailable() {
        // Any network string other than NONE counts as available.
        return !"NONE".equals(NetUtil.getNetString());
    }

    // 与用户插件共用登录状态
    boolean isLoggedIn() {
        return LoginState.loggedIn;
    }

    void showLoginDialog() {
        View view = LayoutInflater.from(context).inflate(getResourceId("plugin_login", "layout"), null);
        // One listener serves both buttons. The dialog cannot be cancelled, so only a button press
        // closes it.
        LoginClickListener listener = new LoginClickListener(this, view);
        new AlertDialog.Builder(context)
                .setTitle(getResourceId("plugin_login_title", "string"))
                .setView(view)
                .setPositiveButton(getResourceId("plugin_login", "string"), listener)
                .setNegativeButton(getResourceId("plugin_cancel", "string"), listener)
                .setCancelable(false)
                .show();
    }
}
