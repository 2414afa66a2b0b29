/*
 * Base activity that applies shared window, audio and orientation setup for its subclasses and
 * intercepts the back key. onCreate reads the IS_JUMP_ROTOR_PACKAGE extra into isJumpLaunch, which
 * later decides both whether the splash view is added and whether back presses bypass the startup
 * and logo plugins. The navigation bar is kept hidden by reapplying immersive flags in init, in
 * onResume and whenever focus returns. InstallUtil is initialised at the end of onCreate and torn
 * down from both finish and onDestroy.
 */
package com.ralbetec.jalnoren;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalnoren.app.App;
import com.jalnoren.managers.BaseServiceManager;
import com.jalnoren.plugins.pao.HuaweiDrmPao;
import com.jalnoren.plugins.pao.NineLogoPao;
import com.jalnoren.plugins.pao.StartupViewPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.downloadutils.InstallUtil;

/**
 * Activity根类
 * <p/>
 * <p/>
 * 1、同样的代码封装
 * 2、供继承类使用。
 */
 public class FrameworkActivity extends EngineActivity  {

    /**
     * 是否带有 IS_JUMP_ROTOR_PACKAGE 参数启动
     */
    private boolean isJumpLaunch = false;
    /**
     * Intent extra key. SplashAct sets it to "1" when it was launched with LAUNCH_APP_PARAMS, and
     * any non-empty value counts as a jump launch here.
     */
    public static final String IS_JUMP_ROTOR_PACKAGE = "IS_JUMP_ROTOR_PACKAGE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Only a non-empty string counts, so a missing extra or an empty string leaves
            // isJumpLaunch false.
            if (!TextUtils.isEmpty(getIntent().getStringExtra(IS_JUMP_ROTOR_PACKAGE))){
                isJumpLaunch = true;
            }
        }
        // The splash view is skipped only for a jump launch while App.get().u3d is false. With u3d
        // true it is added either way.
        if (App.get().u3d || !isJumpLaunch)
            App.get().addSplashView(this);
        App.get().dealInfo();
        BaseServiceManager.get().removeRubbish();
        setScreenRotation();
        registerManagerStreamVolum();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When the manifest metadata flag IS_HUAWEI_DRM is true, setRootView is not called here
        // and HuaweiDrmPao.check runs instead.
        if (App.get().METADATA.getBoolean("IS_HUAWEI_DRM", false)) {
            HuaweiDrmPao.check();
        } else {
            setRootView();
        }

        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        //ui界面不跳出，不显示导航栏。
        hideNavigation();
        // The user timeout is changed here and restored in onPause, both under the same
        // international-app test, so the two calls stay paired.
        if (ApkUtil.isInternationalApp()) {
            changeUserTimeOut();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Called from both finish and onDestroy, so InstallUtil teardown runs on either exit path.
        unregisterReceiver();
        super.finish();
    }


    @Override
    public void init() {
        super.init();
        //ui界面不跳出，不显示导航栏。
        hideNavigation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Flags are reapplied each time the window regains focus, in addition to the calls in init
        // and onResume.
        if (hasFocus) {
            hideNavigation();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        if (ApkUtil.isInternationalApp()) {
            restoreUserTimeOut();
        }
        super.onPause();
    }

    @SuppressLint("InlinedApi")
    private void hideNavigation() {
        // This work only for android 4.4+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //隐藏导航显示
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            // Below API 19 nothing is set, because IMMERSIVE_STICKY exists only from KitKat.
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * 从项目的配置文件中，获取屏幕选这状态。是竖屏播放，还是横屏播放。
     * 注意，这里的屏幕选择，必须是App.get().isScreenVertical=false,才会生效
     */
    private void setScreenRotation() {
        // Landscape is forced only when the app is not in vertical mode and the game config closes
        // rotation. In every other case the requested orientation is left unchanged.
        if (!App.get().isScreenVertical && App.getGameConf().isCloseRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }


    /**
     * 注册当前Activity声音调节，指定为播放器控制音量
     */
    private void registerManagerStreamVolum() {
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        InstallUtil.get().init();
    }

    /**
     * 注销广播
     */
    private void unregisterReceiver() {
        InstallUtil.get().destory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A jump launch always passes the back key on. Otherwise the key is consumed when
        // StartupViewPao handles keys locally or NineLogoPao reports the back press as handled,
        // and it reaches the default dispatch only when neither does. The key action is not
        // checked, so down and up events are treated alike.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isJumpLaunch) {
                return super.dispatchKeyEvent(event);
            } else if (StartupViewPao.INSTANCE.isLocalKeyEvent()) {
                return true;
            } else {
                if (NineLogoPao.isBackPressed()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void changeUserTimeOut() {
    }

    private void restoreUserTimeOut() {
    }

}
