package com.jalnoren.plugin.admanager.callbacks;

import com.jalnoren.bean.AdConfigItemBean;

import java.util.List;

/**
 * 广告配置回调接口。
 * <p>用于接收广告配置请求的结果，包括开屏配置解析成功、Banner 配置解析成功以及请求失败等回调。</p>
 */
public interface AdListCallback {
    /**
     * 开屏广告配置解析成功回调。
     *
     * @param list 广告配置列表
     */
    void onSuccess(List<AdConfigItemBean> list);

    /**
     * Banner 广告配置解析成功回调。
     *
     * @param list 广告配置列表，从中提取 Banner 广告配置
     */
    void onBannerLoaded(List<AdConfigItemBean> list);

    /**
     * 请求失败回调。
     *
     * @param s 错误描述信息
     */
    void onFailure(String s);
}
