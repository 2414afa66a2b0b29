package com.jalnoren.plugin.admanager.callbacks;

/**
 * 结果回调接口。
 * <p>用于接收异步操作（如网络请求）的结果，区分成功和失败两种结果。</p>
 * <p>使用场景：开关配置请求。</p>
 */
public interface ResultCallback {
    /**
     * 请求成功回调。
     * <p>当异步操作成功完成时调用。</p>
     */
    void onSuccess();

    /**
     * 请求失败回调。
     *
     * @param s 错误描述信息
     */
    void onFailure(String s);
}
