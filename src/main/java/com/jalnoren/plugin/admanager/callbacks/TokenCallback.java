package com.jalnoren.plugin.admanager.callbacks;

/**
 * Token 获取回调接口。
 * <p>用于接收从服务器获取 Token 的结果，包括成功获取 Token 信息以及获取失败等回调。</p>
 */
public interface TokenCallback {
    /**
     * Token 获取成功回调。
     *
     * @param tokenValue     Token 值
     * @param sessionIdValue 会话 ID
     * @param keyValue       密钥
     */
    void onSuccess(String tokenValue, String sessionIdValue, String keyValue);

    /**
     * Token 获取失败回调。
     *
     * @param error 错误描述信息
     */
    void onFailure(String error);
}
