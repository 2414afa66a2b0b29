/*
 * Enables night rest and initialises TimerSystem in init. It then starts and stops the rest timer
 * through NightRestChecker as the screen resumes and pauses.
 */
package com.jalnoren.plugin.timer;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.timer.rest.NightRestChecker;
import com.jalnoren.plugin.timer.rest.TimerSystem;

/**
 * 休息计时插件：应用启动时初始化计时系统，界面显示时开始计时，离开时停止
 */
public class PluginTimer extends BasePlugin {

    @Override
    public void init() {
        NightRestChecker.getInstance().nightRestEnabled = true;
        TimerSystem.getInstance().init();
    }

    @Override
    public void onResume() {
        NightRestChecker.getInstance().startTimerIfAllowed();
    }

    @Override
    public void onPause() {
        NightRestChecker.getInstance().stopTimerIfAllowed();
    }
}
