/*
 * Opens ShutdownActivity for a result, passing a kind code and the shutdown position's ad data as
 * extras.
 */
package com.jalnoren.plugin.shutdown;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.shutdown.activity.ShutdownActivity;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.UIUtil;

/**
 * 退屏插件：退出应用前的退屏界面
 */
public class PluginShutdown extends BasePlugin {

    /** 退屏广告位 */
    private static final String POSITION = "2";

    /**
     * 退出应用时：有退屏广告时为其应用链接弹窗，否则为默认弹窗
     */
    public void showShutdown() {
        // getADData returns an empty string when there is no ad or no ad plugin. Empty data
        // therefore picks kind 1, and any non-empty data picks kind 2.
        String data = BBAdSystemPao.getADData(POSITION);
        showShutdown(data.isEmpty() ? "1" : "2", data);
    }

    /**
     * 超级应用下游戏退出时：超级应用弹窗
     */
    public void exitGameForSuperApp() {
        // Always kind 3, with whatever data position 2 holds, which may be empty.
        showShutdown("3", BBAdSystemPao.getADData(POSITION));
    }

    private void showShutdown(String kind, String data) {
        Intent intent = new Intent(App.get(), ShutdownActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("data", data);
        UIUtil.startActivityForResult(intent);
    }
}
