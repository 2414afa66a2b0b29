package com.ralbetec.jalnoren;

import android.os.Bundle;

import com.jalnoren.app.App;

/**
 * 主界面（游戏界面）
 */
public class Main extends PluginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.get().mainActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (App.get().mainActivity == this) {
            App.get().mainActivity = null;
        }
    }
}
