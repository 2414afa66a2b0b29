/*
 * Forwards each activity lifecycle step, activity result and permission result to PluginManager,
 * so plugins follow this activity. On top of FrameworkActivity's setup, it counts visible
 * activities in App.get().curShowActNum, incremented in onStart and decremented in onStop. Plugins
 * are also paused when the screen turns off or a call rings, and resumed when the user unlocks or
 * the call line becomes idle. Screen-on and off-hook only delegate to super. Uninstall outcomes
 * are reported back to the game through GameCallbackManager.
 */
package com.ralbetec.jalnoren;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.managers.AppKeyManager;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.GameCallbackManager;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.MediaPlayerUtil;
import com.jalnoren.utils.downloadutils.InstallUtil;
import com.jalnoren.utils.permissionsutils.RequestPermissionResultManager;

/**
 * Activity插件类
 * <p/>
 * <p/>
 * 1、插件的生命周期，由Activity来控制。
 * 2、供Activity与插件通信。
 * 3、因为插件功能多样，不太固定。所以在给插件添加功能时候，需要给与新的功能标记。
 * 4、不要把过多的无关功能加入到这个类里面来。
 */
 public class PluginActivity extends FrameworkActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginManager.get().onCreate();
        //初始化各种管理类
        initManagers();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the decrement in onStop.
        App.get().curShowActNum++;
        PluginManager.get().onStart();
    }

    @Override
    public void onResume() {
        // The key chain, plugins and media player resume before super.onResume, which hides
        // navigation and may change the user timeout in FrameworkActivity.
        updateKeyChain();
        //插件租赁的管理器,需要在Activity恢复的时候，同时恢复。
        resumePlugins();
        MediaPlayerUtil.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Plugins and the media player pause before the superclass runs its own onPause.
        pausePlugins();
        MediaPlayerUtil.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        App.get().curShowActNum--;
        stopPlugins();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Plugin and media teardown run before super.onDestroy, which unregisters InstallUtil in
        // FrameworkActivity.
        destoryPlugins();
        MediaPlayerUtil.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plugins see the result before the superclass and before the uninstall check below.
        // PluginManager receives it twice, once without and once with this activity.
        onActivityResultPlugins(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 回调卸载结果给游戏
         */
        try {
            // For request code 8402, with a package name recorded in App.get().uninstallApk, the
            // game gets UNINSTALL_CALLBACK with "0" if the package is still installed and "1" if
            // it is gone. For example, a package still present after the request yields "0". An
            // empty name sends nothing.
            if (requestCode == 8402) {
                if (!TextUtils.isEmpty(App.get().uninstallApk)) {
                    if (ApkUtil.isInstalled(App.get().uninstallApk)) {
                        GameCallbackManager.gameCallback("UNINSTALL_CALLBACK", "UNINSTALL_OK", "0");
                    } else {
                        GameCallbackManager.gameCallback("UNINSTALL_CALLBACK", "UNINSTALL_OK", "1");
                    }
                }
            } else if (requestCode == 8420) {
                // Request code 8420 only records an install-cancel analytics event; the result
                // code is not looked at.
                InstallUtil.get().analytics4InstallCancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        //插件租赁的管理器,需要在Activity finish的时候，同时结束掉。
        finishPlugins();
        // Plugins finish before super.finish, which unregisters InstallUtil in FrameworkActivity.
        super.finish();
    }

    /**
     * 屏幕变暗
     */
    @Override
    public void onActionScreenOff() {
        // Screen off pauses plugins. onActionScreenOn does not resume them; that happens in
        // onActionUserPresent.
        pausePlugins();
        super.onActionScreenOff();
    }

    /**
     * 屏幕亮了
     */
    @Override
    public void onActionScreenOn() {
        super.onActionScreenOn();
    }

    /**
     * 手机解锁
     */
    @Override
    public void onActionUserPresent() {
        resumePlugins();
        super.onActionUserPresent();
    }

    /**
     * 电话通道空闲
     */
    @Override
    public void onCallStateIdle() {
        // An idle call line resumes plugins paused by onCallStateRinging, while onCallStateOffHook
        // leaves them as they are.
        resumePlugins();
        super.onCallStateIdle();
    }

    /**
     * 电话通道占线
     */
    @Override
    public void onCallStateOffHook() {
        super.onCallStateOffHook();
    }

    /**
     * 电话有来电，处于响铃状态。
     */
    @Override
    public void onCallStateRinging() {
        pausePlugins();
        super.onCallStateRinging();
    }

    /**
     * 初始化管理
     */
    private void initManagers() {
        // For ApkUtil.isLY builds, AppKeyManager is never started.
        if (ApkUtil.isLY()) {
            return;
        }
        AppKeyManager.get().startUp();
    }

    /**
     * 恢复插件
     */
    private void resumePlugins() {
        PluginManager.get().onResume();
    }

    /**
     * 暂停插件
     */
    private void pausePlugins() {
        PluginManager.get().onPause();
    }

    /**
     * 停止插件
     */
    private void stopPlugins() {
        PluginManager.get().onStop();
    }

    /**
     * 注销插件
     */
    private void destoryPlugins() {
        PluginManager.get().onDestroy();
    }

    /**
     * 分发ActivityForResult
     */
    private void onActivityResultPlugins(int requestCode, int resultCode, Intent data) {
        PluginManager.get().onActivityResult(requestCode, resultCode, data);
        PluginManager.get().onActivityResult(this, requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RequestPermissionResultManager receives only the permission names, while PluginManager
        // gets the request code and grant results as well.
        RequestPermissionResultManager.get().onRequestPermissionsResult(permissions);
        PluginManager.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 结束插件
     */
    private void finishPlugins() {
        PluginManager.get().onFinish();
    }

    private void updateKeyChain() {
        // Key chain failures are printed and swallowed, so onResume still goes on to resume
        // plugins.
        try {
            KeyChainUtil.get().init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
