/*
 * Launcher activity that records a launch event, stores any LAUNCH_APP_PARAMS extra and then
 * decides how to reach Main. An existing main activity makes it finish at once. Google-channel
 * builds go straight on or wait for the GooglePlayNBOPao check. Non-international builds on
 * Android 6.0 or later first request the manifest permissions not yet granted, and all other
 * builds proceed directly. These paths converge on readyToMainActivity, which waits for
 * VideoViewPao's cache frame, starts Main and finishes this activity.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.base.um.R;
import com.jalnoren.listeners.CreateCacheFrameListener;
import com.jalnoren.managers.PermissionsServiceManager;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugins.pao.CharactersLoadingPao;
import com.jalnoren.plugins.pao.FcmPushPao;
import com.jalnoren.plugins.pao.GooglePlayNBOPao;
import com.jalnoren.plugins.pao.VideoViewPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.ExtendPermissonUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.permissionsutils.RequestPermissionResultManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SplashAct extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengAnalytics.get().init();
        // Umeng and Aiolos receive the same event key with the current network string as its
        // value; Umeng is initialised just before.
        UmengAnalytics.get().sendEvent("16A67553E89D6A3A8E893958E6A581F2", NetUtil.getNetString());
        AiolosAnalytics.get().recordEvent("16A67553E89D6A3A8E893958E6A581F2", NetUtil.getNetString());

        FcmPushPao.startSplashAct(getIntent());

        // Runs before the main-activity check, so LAUNCH_APP_PARAMS is stored or cleared even when
        // this activity finishes right away.
        initLaunchAppParams();

        /**
         * 1、如果MainActivity已存在，需要销毁界面
         */
        if (App.get().mainActivity != null) {
            // Main already exists, so this launch just closes and no new Main is started.
            finish();
            return;
        }

        if (ApkUtil.isGoogleChannelApp()) {
            if (!GooglePlayNBOPao.INSTANCE.isNBOApp()) {
                readyToMainActivity();
            } else {
                GooglePlayNBOPao.INSTANCE.check(new Runnable() {
                    @Override
                    public void run() {
                        readyToMainActivity();
                    }
                });
            }
            // Google-channel builds return here and never reach the permission request below.
            return;
        }
        /**
         * 2、Android 6.0以上获取以下权限的处理
         */
        if (!ApkUtil.isInternationalApp() && ExtendPermissonUtil.isOverMarshmallow()) {
            PermissionsServiceManager.get().init();
            if (!CharactersLoadingPao.isExistCharactersLoadingPlugin()) {
                //添加Loading界面
                UIUtil.addSplashView(this);
            }
            requestFailPermissions();
            return;
        }

        readyToMainActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RequestPermissionResultManager.get().onRequestPermissionsResult(permissions);
        PluginManager.get().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 7004 is the request code passed in requestFailPermissions. Main therefore starts once
        // the dialog returns, whatever grantResults holds.
        if (requestCode == 7004) {
            readyToMainActivity();
        }

    }

    /**
     * 请求当前缺失的权限，无缺失时直接进入主界面
     */
    private void requestFailPermissions() {
        List<String> manifestPermissionsList = ExtendPermissonUtil.getManifestPermissions(this);
        // A null or empty list means nothing to request, so Main starts straight away. For
        // example, a manifest with three permissions that are all granted gives an empty fail list
        // and skips the dialog.
        if (manifestPermissionsList == null || manifestPermissionsList.isEmpty()) {
            readyToMainActivity();
            return;
        }
        List<String> failPermissions = ExtendPermissonUtil.getFailPermissions(this, manifestPermissionsList);
        if (failPermissions == null || failPermissions.isEmpty()) {
            readyToMainActivity();
            return;
        }
        // The SDK guard is needed because requestPermissions exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(failPermissions.toArray(new String[failPermissions.size()]), 7004);
        }
    }

    private void readyToMainActivity() {
        // Main is started only after VideoViewPao reports the cache frame is created, and the
        // start itself is posted with a 1 ms delay.
        VideoViewPao.createCacheFrame(new CreateCacheFrameListener() {
            @Override
            public void onCreateComplete() {
                UIUtil.postTaskDelay(new Runnable() {
                    @Override
                    public void run() {
                        App.get().isFromWonderland = getIntent().getBooleanExtra("IS_FROM_WONDERLAND", false);
                        final Intent intent = new Intent(SplashAct.this, Main.class);
                        // With a CharactersLoadingPao plugin, Main is started from App's current
                        // activity with R.anim.slide_null as the exit animation and without the
                        // jump extra. Otherwise, a non-empty LAUNCH_APP_PARAMS sets
                        // IS_JUMP_ROTOR_PACKAGE to "1", which FrameworkActivity reads as a jump
                        // launch.
                        if (CharactersLoadingPao.isExistCharactersLoadingPlugin()) {
                            UIUtil.postTaskSafely(new Runnable() {
                                @Override
                                public void run() {
                                    App.get().getCurrentAct().startActivity(intent);
                                    App.get().getCurrentAct().overridePendingTransition(0, R.anim.slide_null);
                                }
                            });
                        } else {
                            if (getIntent() != null) {
                                if (!TextUtils.isEmpty(getIntent().getStringExtra("LAUNCH_APP_PARAMS"))) {
                                    intent.putExtra(FrameworkActivity.IS_JUMP_ROTOR_PACKAGE, "1");
                                }
                            }
                            UIUtil.startActivityForResult(intent);
                        }
                        // On Lollipop and newer, this activity finishes right after Main is
                        // started. Older versions finish it from a separate task posted 1000 ms
                        // later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finish();
                        }
                    }
                }, 1);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    UIUtil.postTaskDelay(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, after onCreate, and passes this activity to App for
        // the notch height update.
        App.get().updateNotchHeighByGoogle(SplashAct.this);
    }

    public void initLaunchAppParams(){
        // A missing intent or an empty extra stores an empty string, so a value from an earlier
        // launch never carries over.
        if (getIntent() == null) {
            SpUtil.putString("LAUNCH_APP_PARAMS","");
            return;
        }
        String launchAppParams = getIntent().getStringExtra("LAUNCH_APP_PARAMS");
        if (TextUtils.isEmpty(launchAppParams)) {
            SpUtil.putString("LAUNCH_APP_PARAMS","");
        }else {
            String decode = launchAppParams;
            try {
                LogUtil.e("SplashAct "+launchAppParams);
                // Decoded as UTF-8 URL encoding; for example, "a%3D1%26b" becomes "a=1&b". If
                // UnsupportedEncodingException is thrown, the raw string is stored instead.
                decode = URLDecoder.decode(launchAppParams, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("SplashAct decode "+decode);
            SpUtil.putString("LAUNCH_APP_PARAMS",decode);
        }

    }
}
