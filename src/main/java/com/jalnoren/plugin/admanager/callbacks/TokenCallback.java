package com.jalnoren.plugin.admanager.callbacks;

/**
 * Token 获取回调接口。
 * <p>用于接收从服务器获取 Token 的结果，包括成功获取 Token 信息以及获取失败等回调。</p>
 */
public interface TokenCallback {
    /**
     * Token 获取成功回调。
     *
     * @param token        Token 值
     * @param encryptedKey 加密的临时密钥
     * @param requestBody  广告列表请求数据
     */
    void onSuccess(String token, String encryptedKey, String requestBody);

    /**
     * Token 获取失败回调。
     *
     * @param error 错误描述信息
     */
    void onFailure(String error);
}
