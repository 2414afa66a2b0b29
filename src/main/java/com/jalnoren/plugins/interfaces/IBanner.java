/*
 * checkBanner tells whether a config is supported; createBannerView then builds the banner view
 * wired to the callback.
 */
package com.jalnoren.plugins.interfaces;

import android.view.View;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;

/**
 * 提供 Banner 广告的插件
 */
public interface IBanner {

    /** 插件能否展示这条配置的 Banner */
    boolean checkBanner(AdConfigItemBean config);

    View createBannerView(AdConfigItemBean config, IBannerCallback callback);
}
