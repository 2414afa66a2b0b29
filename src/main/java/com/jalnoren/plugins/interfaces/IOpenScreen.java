/*
 * Open-screen contract: checkOpenScreen filters configs and preloadOpenScreen starts loading.
 * isOpenScreenReady tells whether showOpenScreen can place a loaded ad into a container.
 */
package com.jalnoren.plugins.interfaces;

import android.view.ViewGroup;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;

/**
 * 提供开屏广告的插件：先预加载，加载好后展示到给定容器
 */
public interface IOpenScreen {

    boolean checkOpenScreen(AdConfigItemBean config);

    void preloadOpenScreen(AdConfigItemBean config, IPreloadOpenScreenCallback callback);

    boolean isOpenScreenReady();

    void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback);
}
