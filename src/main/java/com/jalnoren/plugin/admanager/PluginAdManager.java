/*
 * Forwards host lifecycle events to the AdManager singleton: setup at init, banner creation at
 * start, and showing and hiding on resume and pause. Each ad call is keyed by the simple class
 * name of the app's main activity and is skipped while no main activity is set.
 */
package com.jalnoren.plugin.admanager;

import android.app.Activity;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.admanager.core.AdManager;

/**
 * 广告管理插件：应用启动时初始化广告（Token、开关、广告配置）；主界面显示时展示 Banner（已有时不再创建），
 * 随界面暂停、恢复
 */
public class PluginAdManager extends BasePlugin {

    @Override
    public void init() {
        AdManager.getInstance().init();
    }

    @Override
    public void onStart() {
        String name = mainName();
        if (name != null) {
            AdManager.getInstance().showBanner(0, name);
        }
    }

    @Override
    public void onResume() {
        String name = mainName();
        if (name != null) {
            AdManager.getInstance().showAd(name);
        }
    }

    @Override
    public void onPause() {
        String name = mainName();
        if (name != null) {
            AdManager.getInstance().hideAd(name);
        }
    }

    private static String mainName() {
        Activity main = App.get().mainActivity;
        return main == null ? null : main.getClass().getSimpleName();
    }
}
