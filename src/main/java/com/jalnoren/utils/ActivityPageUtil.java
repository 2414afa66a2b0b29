/*
 * Counts the current screen toward use time only when it is the very same object as the app's main
 * activity; a null current activity never counts.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 界面相关
 */
public class ActivityPageUtil {

    /** 当前界面计入使用时间：主界面（游戏界面）在前台 */
    public static boolean isUseTimeAct() {
        App app = App.get();
        return app.curActivity != null && app.curActivity == app.mainActivity;
    }
}
