package com.jalnoren.plugin.payview.callback;

/**
 * 支付状态回调接口
 */
public interface PayCallback {

    /**
     * 支付成功
     */
    void onPaySuccess();

    /**
     * 支付失败,由各支付工具实现类获取支付状态码
     * @param state 支付状态码
     */
    void onPayFailed(String state);

    /**
     * 支付错误
     * @param message 错误信息
     */
    void onPayError(String message);

    /**
     * 下单失败
     * @param message 错误信息
     */
    void onOrderFailed(String message);
}
