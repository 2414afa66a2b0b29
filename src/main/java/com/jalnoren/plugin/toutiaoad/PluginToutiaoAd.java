/*
 * Ad plugin that accepts only configs with ad format "5". Banners are built fresh per request as
 * TouTiaoBannerAd views. The open screen is a feed ad preloaded into splashAd, checked by
 * isOpenScreenReady and used up by showOpenScreen. Preloading reports the request and any error to
 * its callback but never success, so readiness is visible only through splashAd being non-null.
 */
package com.jalnoren.plugin.toutiaoad;

import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.toutiaoad.banner.NativeSplashView;
import com.jalnoren.plugin.toutiaoad.banner.TouTiaoBannerAd;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.UIUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

/**
 * 头条（ToutiaoAd）插件：信息流自渲染 Banner（广告形式 "5"）与开屏（"5"）
 */
public class PluginToutiaoAd extends BasePlugin implements IBanner, IOpenScreen {

    private static final String OPEN_SCREEN_NAME = "TT_Splash_Native";

    /**
     * One preloaded feed ad. It is null before a load finishes, after an empty or failed load, and
     * once shown.
     */
    private TTFeedAd splashAd;

    @Override
    public boolean checkBanner(AdConfigItemBean config) {
        return "5".equals(config.getAdFormat());
    }

    @Override
    public View createBannerView(AdConfigItemBean config, IBannerCallback callback) {
        return new TouTiaoBannerAd(App.get(), new TTAdNative(App.get()), config.getAdUnitId(), callback);
    }

    @Override
    public boolean checkOpenScreen(AdConfigItemBean config) {
        return "5".equals(config.getAdFormat());
    }

    @Override
    public void preloadOpenScreen(AdConfigItemBean config, final IPreloadOpenScreenCallback callback) {
        // Cleared first so an earlier ad is not reported ready while a new load is pending.
        splashAd = null;
        callback.onRequest(OPEN_SCREEN_NAME);
        // Requests images sized 875 by 491 dp, converted to pixels.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(config.getAdUnitId())
                .setImageAcceptedSize(UIUtil.dip2Px(875), UIUtil.dip2Px(491))
                .build();
        new TTAdNative(App.get()).loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    // Only the first of the returned ads is kept.
                    splashAd = ads.get(0);
                } else {
                    callback.onError(OPEN_SCREEN_NAME, "NoAd");
                }
            }

            @Override
            public void onError(int code, String message) {
                // The error text joins code and message; for example, code 20 and message timeout
                // give 20_timeout.
                callback.onError(OPEN_SCREEN_NAME, code + "_" + message);
            }
        });
    }

    @Override
    public boolean isOpenScreenReady() {
        return splashAd != null;
    }

    @Override
    public void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback) {
        // Assumes isOpenScreenReady was true. The ad is handed to the view and then cleared, so
        // each preloaded ad is shown at most once.
        container.addView(new NativeSplashView(container.getContext(), splashAd, callback),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashAd = null;
    }
}
