/*
 * Serves GDT native ads of format "5" as banners and as open screens. Open screens follow an
 * order: preloadOpenScreen loads one ad into loadedItem, and isOpenScreenReady reports whether it
 * has arrived. showOpenScreen then moves that ad to the static openScreenItem, which
 * OpenScreenView reads, and adds the view to the container. onResume and onPause reach the view
 * only after it has been shown, and showConfirm asks the user before a download ad is clicked
 * through.
 */
package com.jalnoren.plugin.gdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.gdt.ui.GdtBannerView;
import com.jalnoren.plugin.gdt.ui.OpenScreenView;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通（Gdt）插件：原生 Banner（广告形式 "5"）与原生开屏（"5"）
 */
public class PluginGdt extends BasePlugin implements IBanner, IOpenScreen {

    private static final String OPEN_SCREEN_NAME = "GDT_Splash_Native";

    /** 正在展示的开屏广告（OpenScreenView 从这里取） */
    public static NativeADDataRef openScreenItem;

    /** 预加载好、还没展示的开屏广告 */
    private NativeADDataRef loadedItem;
    private OpenScreenView openScreenView;

    @Override
    public boolean checkBanner(AdConfigItemBean config) {
        return "5".equals(config.getAdFormat());
    }

    @Override
    public View createBannerView(AdConfigItemBean config, IBannerCallback callback) {
        // The banner view gets the ad app id, unit id, config and callback, and does its own
        // loading.
        return new GdtBannerView(App.get(), config.getAdAppId(), config.getAdUnitId(), config, callback);
    }

    @Override
    public boolean checkOpenScreen(AdConfigItemBean config) {
        return "5".equals(config.getAdFormat());
    }

    @Override
    public void preloadOpenScreen(AdConfigItemBean config, final IPreloadOpenScreenCallback callback) {
        // Clearing first makes isOpenScreenReady false until this request succeeds, so an ad from
        // an earlier preload is not shown again.
        loadedItem = null;
        callback.onRequest(OPEN_SCREEN_NAME);
        new NativeAD(App.get(), config.getAdAppId(), config.getAdUnitId(), new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Only the first ad is kept, and a null or empty list counts as no ad. Success
                // sends no callback, so callers poll isOpenScreenReady.
                if (list != null && !list.isEmpty()) {
                    loadedItem = list.get(0);
                } else {
                    callback.onError(OPEN_SCREEN_NAME, "NoAd");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Load failures and per-ad errors both pass the SDK's error message to onError.
                callback.onError(OPEN_SCREEN_NAME, adError.getErrorMsg());
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                callback.onError(OPEN_SCREEN_NAME, adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            }
        }).loadAD(1);
    }

    @Override
    public boolean isOpenScreenReady() {
        return loadedItem != null;
    }

    @Override
    public void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback) {
        // openScreenItem is set before the view is built, so the ad is in place when
        // OpenScreenView looks it up. Clearing loadedItem means each preloaded ad is shown at most
        // once; if nothing was ready, openScreenItem becomes null.
        openScreenItem = loadedItem;
        loadedItem = null;
        openScreenView = new OpenScreenView(container.getContext(), callback);
        container.addView(openScreenView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        // Before any showOpenScreen there is no view, so these lifecycle calls do nothing.
        if (openScreenView != null) {
            openScreenView.show();
        }
    }

    @Override
    public void onPause() {
        if (openScreenView != null) {
            openScreenView.pause();
        }
    }

    /**
     * 应用下载类广告：确认后才下载
     *
     * @param type 0 开屏，1 Banner
     */
    public static void showConfirm(final NativeADDataRef data, int type, AdConfigItemBean config) {
        // Without a current Activity no dialog can be shown, and the click is dropped.
        final Activity activity = App.get().getCurrentAct();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(data.getTitle())
                .setMessage("下载该应用？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button passes the click to the ad, using the
                        // Activity's decor view; cancel just closes the dialog.
                        data.onClicked(activity.getWindow().getDecorView());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
