package com.jalnoren.plugin.admanager.callbacks;

/**
 * 完成回调接口。
 * <p>用于表示异步操作已完成的简单回调，不传递操作结果。</p>
 * <p>使用场景：国内版广告列表请求完成后的后续处理。</p>
 */
public interface DoneCallback {
    /**
     * 操作完成回调方法。
     * <p>当异步操作完成时调用，不传递任何参数。</p>
     */
    void onDone();
}
