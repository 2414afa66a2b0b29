/*
 * Treats parental verification as passed at once by reporting RESULT_OK with no data for
 * requestCode through both PluginManager result paths; kind, place and orientation are not read.
 */
package com.jalnoren.plugins.pao;

import android.app.Activity;

import com.jalnoren.app.App;
import com.jalnoren.managers.PluginManager;

/**
 * 家长验证插件（Verify）的访问入口；插件不在应用内，不显示验证界面，直接把验证通过的结果交给等待它的插件。
 */
public class VerifyPao {

    public static void showVerify(int kind, int requestCode, String place, int orientation) {
        // Both onActivityResult overloads get the same requestCode and RESULT_OK: the first
        // without an activity, the second with the current one.
        PluginManager.get().onActivityResult(requestCode, Activity.RESULT_OK, null);
        PluginManager.get().onActivityResult(App.get().curActivity, requestCode, Activity.RESULT_OK, null);
    }
}
