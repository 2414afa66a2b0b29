/*
 * Gives plugins no-op callbacks, so a subclass overrides only the lifecycle, result and permission
 * events it needs.
 */
package com.jalnoren.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 插件基类
 * <p/>
 * 插件由 PluginManager 创建并按名字保存，Activity 的生命周期经 PluginManager 分发到每个插件。
 */
public abstract class BasePlugin {

    /** 应用启动时调用 */
    public void init() {
    }

    /** 插件是否可用 */
    public boolean check() {
        // A plugin counts as usable unless a subclass overrides this.
        return true;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onFinish() {
    }

    public void onKeyChainInit() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Overload that also passes the activity that received the result; both forms are empty here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
