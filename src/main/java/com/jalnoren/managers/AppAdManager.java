/*
 * Starts in-house ads once per instance. startUp replays the cached data for each listed position
 * in array order. requestGetSwitchWithV4 calls startUp after the switch request ends, whether it
 * succeeded or failed.
 */
package com.jalnoren.managers;

import com.jalnoren.plugin.admanager.banner.SwitchRepository;
import com.jalnoren.plugin.admanager.callbacks.ResultCallback;
import com.jalnoren.plugins.pao.BBAdSystemPao;

/**
 * 自有广告的启动
 */
public class AppAdManager {

    /** 自有广告的广告位：开屏、关屏、插屏、欢迎页、MV 贴片、Banner、MV 推荐 */
    private static final String[] POSITIONS = {"1", "2", "3", "4", "16", "17", "22"};

    private static AppAdManager instance;
    private boolean started;

    public static synchronized AppAdManager get() {
        if (instance == null) {
            instance = new AppAdManager();
        }
        return instance;
    }

    /** 各广告位先用已缓存的数据（只做一次） */
    public void startUp() {
        // The flag makes every call after the first do nothing, for example when both a switch
        // result and a direct call arrive.
        if (started) {
            return;
        }
        started = true;
        for (String position : POSITIONS) {
            BBAdSystemPao.handleLocalData(position);
        }
    }

    /** LY 包：开关取到后（成功或失败）启动自有广告 */
    public void requestGetSwitchWithV4() {
        SwitchRepository.getInstance().requestSwitch(new ResultCallback() {
            @Override
            public void onSuccess() {
                startUp();
            }

            // A failure still starts ads, so the cached data is used even without the switch.
            @Override
            public void onFailure(String message) {
                startUp();
            }
        });
    }
}
