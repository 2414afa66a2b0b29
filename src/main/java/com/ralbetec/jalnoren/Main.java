/*
 * Game screen activity. It records itself as App's main activity before the base onCreate runs,
 * and on destroy clears that only if it is still the recorded one.
 */
package com.ralbetec.jalnoren;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.ShutdownPao;

/**
 * 主界面（游戏界面）
 */
public class Main extends PluginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.get().mainActivity = this;
        super.onCreate(savedInstanceState);
    }

    /** 返回键退出应用：先显示退屏界面；跳转启动时直接返回 */
    @Override
    public void onBackPressed() {
        // Without the jump extra, back opens the shutdown screen rather than closing the activity.
        if (TextUtils.isEmpty(getIntent().getStringExtra(IS_JUMP_ROTOR_PACKAGE))) {
            ShutdownPao.showShutdown();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps a newer Main's registration intact when an older instance is destroyed
        // after it.
        if (App.get().mainActivity == this) {
            App.get().mainActivity = null;
        }
    }
}
