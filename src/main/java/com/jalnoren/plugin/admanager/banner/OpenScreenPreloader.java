/*
 * Preloads, checks and shows open-screen ads through plugins chosen by an advertiser flag. preload
 * maps an ad config's advertiser type to a plugin name via AdPlatformMapper, fetches the plugin
 * from PluginUtil and posts a task that asks it to preload. It passes this singleton as the
 * callback that logs and reports onRequest and onError. isReady and show map a flag the same way,
 * then ask the plugin whether its ad is loaded or tell it to render into a ViewGroup; show does
 * not consult isReady itself.
 */
package com.jalnoren.plugin.admanager.banner;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.event.AdEventReporter;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.UIUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the preload callback, so the one shared instance receives the events of every plugin
 * it preloads.
 */
public class OpenScreenPreloader implements IPreloadOpenScreenCallback {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onRequest(@NonNull String openScreenStrategy) {
        if (PatchProxy.proxy(new Object[]{openScreenStrategy}, this, changeQuickRedirect, false, "onRequest(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtil.ad("openScreen onRequest:" + openScreenStrategy, 2);
        AdEventReporter.reportGeneralEvent(openScreenStrategy);
    }

    /**
     * The log line joins strategy and exception with "_", e.g. "openScreen onError:s_e", while the
     * report passes them as two separate values.
     */
    @Override
    public void onError(@NotNull String openScreenStrategy, @NotNull String exception) {
        if (PatchProxy.proxy(new Object[]{openScreenStrategy, exception}, this, changeQuickRedirect, false, "onError(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtil.ad("openScreen onError:" + openScreenStrategy + "_" + exception, 2);
        AdEventReporter.reportFormatEvent(openScreenStrategy, exception);
    }

    /**
     * Same lazy holder singleton as the other managers in this package; the instance returned is
     * also the callback passed in preload.
     */
    public static OpenScreenPreloader getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "do()", new Class[0], OpenScreenPreloader.class);
        if (result.isSupported) {
            return (OpenScreenPreloader) result.result;
        } else {
            return OpenScreenPreloaderHolder.instance;
        }
    }

    private static class OpenScreenPreloaderHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final OpenScreenPreloader instance = new OpenScreenPreloader();
    }

    private OpenScreenPreloader() {
    }


    /**
     * Returns without logging when the config is null; a missing plugin, by contrast, is logged
     * before returning.
     */
    public void preload(AdConfigItemBean adConfigBean) {
        if (PatchProxy.proxy(new Object[]{adConfigBean}, this, changeQuickRedirect, false, "do(AdConfigItemBean)", new Class[]{AdConfigItemBean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (adConfigBean == null) {
            return;
        }
        LogUtil.ad("open screen preload:" + adConfigBean.getAdvertiserType() + " " + adConfigBean.getAdFormat(), 1);
        String pluginName = AdPlatformMapper.getPlatformName(adConfigBean.getAdvertiserType());
        IOpenScreen openScreenPlugin;
        // getPluginWithoutCheck is used here, and any exception it throws is treated the same as a
        // missing plugin.
        try {
            openScreenPlugin = (IOpenScreen) PluginUtil.INSTANCE.getPluginWithoutCheck(pluginName);
        } catch (Exception e) {
            openScreenPlugin = null;
        }
        if (openScreenPlugin == null) {
            LogUtil.ad("openscreen preload error:" + pluginName + " null", 1);
            return;
        }
        // The variable above is assigned in two places, so it is not effectively final; this copy
        // lets the anonymous Runnable capture it.
        final IOpenScreen finalScreen = openScreenPlugin;
        // The plugin's preloadOpenScreen call is wrapped in a task handed to UIUtil.postTaskSafely
        // rather than made directly.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // OpenScreenPreloader.this is the singleton, not the Runnable, so the plugin's
                // onRequest and onError land in this class.
                finalScreen.preloadOpenScreen(adConfigBean, OpenScreenPreloader.this);
            }
        });

    }

    /**
     * Uses getPlugin rather than the unchecked lookup and has no try block; a null plugin counts
     * as not ready.
     */
    public boolean isReady(String adServerFlag) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adServerFlag}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        String pluginName = AdPlatformMapper.getPlatformName(adServerFlag);
        IOpenScreen openScreenPlugin = (IOpenScreen) PluginUtil.INSTANCE.getPlugin(pluginName);
        if (openScreenPlugin == null) {
            return false;
        }
        if (openScreenPlugin.isOpenScreenReady()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * With no plugin for the flag this returns without invoking showOpenScreenCallback, so the
     * caller gets no reply.
     */
    public void show(String adServerFlag, ViewGroup viewGroup, IShowOpenScreenCallback showOpenScreenCallback) {
        if (PatchProxy.proxy(new Object[]{adServerFlag, viewGroup, showOpenScreenCallback}, this, changeQuickRedirect, false, "do(String,ViewGroup,IShowOpenScreenCallback)", new Class[]{String.class, ViewGroup.class, IShowOpenScreenCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        String pluginName = AdPlatformMapper.getPlatformName(adServerFlag);
        IOpenScreen openScreenPlugin = (IOpenScreen) PluginUtil.INSTANCE.getPlugin(pluginName);
        if (openScreenPlugin == null) {
            return;
        }
        openScreenPlugin.showOpenScreen(viewGroup, showOpenScreenCallback);
    }
}
