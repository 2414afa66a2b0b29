/*
 * Serves Baidu native ads as banner views and as open-screen ads for the host's IBanner and
 * IOpenScreen interfaces. The open screen takes two steps: preloadOpenScreen requests one native
 * ad and remembers the config, then showOpenScreen consumes that ad, so it must follow a preload
 * that returned an ad. Format "5" renders the ad in an OpenScreenView. Format "1" puts the ad's
 * image in a SplashAdView and reports the dismissal itself after a fixed delay.
 */
package com.jalnoren.plugin.baidumobads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.baidumobads.splash.BaiduBannerAd;
import com.jalnoren.plugin.baidumobads.splash.OpenScreenView;
import com.jalnoren.plugin.baidumobads.splash.SplashAdView;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.UIUtil;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 百度（BaiduMobAds）插件：原生 Banner（广告形式 "5"），开屏（"5" 原生自渲染，"1" 广告放在 SplashAdView 中）
 */
public class PluginBaiduMobAds extends BasePlugin implements IBanner, IOpenScreen {

    public static final String NATIVE_OPENSCREEN_NAME = "Baidu_Splash_Native";
    public static final String BASIS_OPENSCREEN_NAME = "Baidu_Splash_Basis";
    public static final String INTERSTITIAL_NATIVE_NAME = "Baidu_Interstitial_Native";

    /** "1" 形式的开屏展示时长，与 SplashAdView 的倒计时一致 */
    private static final long SPLASH_MILLIS = 6000;

    private AdConfigItemBean openScreenConfig;
    private NativeResponse openScreenAd;

    @Override
    public boolean checkBanner(AdConfigItemBean config) {
        return "5".equals(config.getAdFormat());
    }

    @Override
    public View createBannerView(AdConfigItemBean config, IBannerCallback callback) {
        // The banner view is built with the application context, not an activity.
        return new BaiduBannerAd(App.get(), config.getAdAppId(), config.getAdUnitId(), callback);
    }

    @Override
    public boolean checkOpenScreen(AdConfigItemBean config) {
        return "5".equals(config.getAdFormat()) || "1".equals(config.getAdFormat());
    }

    @Override
    public void preloadOpenScreen(AdConfigItemBean config, final IPreloadOpenScreenCallback callback) {
        // Clearing first keeps isOpenScreenReady false until this request returns an ad.
        openScreenAd = null;
        openScreenConfig = config;
        // The name reported in callbacks follows the format: "1" gives Baidu_Splash_Basis, and any
        // other format gives the native name.
        final String name = "1".equals(config.getAdFormat()) ? BASIS_OPENSCREEN_NAME : NATIVE_OPENSCREEN_NAME;
        callback.onRequest(name);
        new BaiduNative(App.get(), config.getAdUnitId(), new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                if (list != null && !list.isEmpty()) {
                    // Only the first ad is kept. Success fires no callback, so callers check
                    // isOpenScreenReady.
                    openScreenAd = list.get(0);
                } else {
                    callback.onError(name, "NoAd");
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode code) {
                callback.onError(name, code.toString());
            }
        }).makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
    }

    @Override
    public boolean isOpenScreenReady() {
        return openScreenAd != null;
    }

    @Override
    public void showOpenScreen(ViewGroup container, final IShowOpenScreenCallback callback) {
        final NativeResponse ad = openScreenAd;
        // Taking the ad out makes each loaded ad single-use.
        openScreenAd = null;
        // Any format other than "1" takes the native view path.
        if (!"1".equals(openScreenConfig.getAdFormat())) {
            container.addView(new OpenScreenView(container.getContext(), callback, ad),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return;
        }
        SplashAdView splash = new SplashAdView(container.getContext(), container, callback);
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(App.get()).load(ad.getImageUrl()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(BASIS_OPENSCREEN_NAME);
                // The host is told of the click before the SDK handles it.
                ad.handleClick(v);
            }
        });
        splash.getAdRootView().addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The impression is recorded against the image view, and then onCreate reports the ad as
        // shown.
        ad.recordImpression(image);
        callback.onCreate(BASIS_OPENSCREEN_NAME);
        splash.startCountdown();
        // onDismissed is posted SPLASH_MILLIS later, whether or not the user clicked.
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                callback.onDismissed(BASIS_OPENSCREEN_NAME);
            }
        }, SPLASH_MILLIS);
    }
}
