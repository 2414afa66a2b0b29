/*
 * Runs ad startup for the app. init picks the international or domestic path and starts token,
 * switch-config and ad-config requests whose callbacks can arrive in any order. The four boolean
 * flags act as gates: requestAdList proceeds only once both a token and the switch result exist,
 * and tryShowStartUp proceeds only once both the ad-config result and the switch result exist.
 * Token fields from TokenManager feed the domestic list request, and its completion fetches a new
 * token, which requests the list again. Banner display and canShowStartUp read bannerAd, startupAd
 * and startupFinished as the callbacks leave them.
 */
package com.jalnoren.plugin.admanager.core;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.managers.BaseServiceManager;
import com.jalnoren.plugin.admanager.banner.AdConfigManager;
import com.jalnoren.plugin.admanager.banner.AdListLoader;
import com.jalnoren.plugin.admanager.banner.AdPlatformMapper;
import com.jalnoren.plugin.admanager.banner.BannerManager;
import com.jalnoren.plugin.admanager.banner.OpenScreenPreloader;
import com.jalnoren.plugin.admanager.banner.SwitchRepository;
import com.jalnoren.plugin.admanager.banner.TokenManager;
import com.jalnoren.plugin.admanager.callbacks.AdListCallback;
import com.jalnoren.plugin.admanager.callbacks.DoneCallback;
import com.jalnoren.plugin.admanager.callbacks.ResultCallback;
import com.jalnoren.plugin.admanager.callbacks.TokenCallback;
import com.jalnoren.plugin.admanager.event.AdEventReporter;
import com.jalnoren.plugin.admanager.event.AdSwitches;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * 广告管理器。
 * <p>
 * 负责广告初始化流程调度、Banner 广告的展示/隐藏控制、开屏广告的加载/展示管理。
 * 采用单例模式，通过 {@link #getInstance()} 获取全局唯一实例。
 * </p>
 * <p>内部通过四个标志（{@link #tokenReady}、{@link #configReady}、{@link #listReady}、{@link #startupFinished}）
 * 协调异步初始化流程：Token 与开关配置就绪后请求广告列表，广告配置与开关配置就绪后进入开屏广告流程。</p>
 */
public class AdManager {
    /**
     * The JVM initializes this holder class only on the first getInstance call, and class
     * initialization is thread-safe, so the single instance is created lazily without locking.
     */
    private static final class InstanceHolder {
        private static final AdManager instance = new AdManager();
    }

    // 当前使用的 Token 值。
    private String token;
    // 加密的临时密钥。
    private String encryptedKey;
    // 广告列表请求数据。
    private String requestBody;
    // Banner 广告标识配置。
    private AdConfigItemBean bannerAd;
    // 开屏广告标识配置。
    private AdConfigItemBean startupAd;

    /**
     * 开屏广告流程是否已结束。
     * 广告配置与开关配置都就绪、且未进入预加载时被设置为 {@code true}，
     * 用于 {@link #canShowStartUp()} 的拦截判断。
     */
    private boolean startupFinished = false;

    /**
     * 开关配置是否已准备就绪。
     * 当开关配置请求返回后被设置为 {@code true}，配合 {@link #tokenReady} 决定是否请求广告列表，
     * 配合 {@link #listReady} 决定是否推进开屏广告流程。
     */
    private boolean configReady = false;

    /**
     * Token 是否已获取完成。
     * Token 获取成功后被设置为 {@code true}，是广告列表请求的前置条件。
     */
    private boolean tokenReady = false;

    /**
     * 开屏广告配置是否已请求完成（含成功和失败回调）。
     * 不论请求成功与否都会被设置为 {@code true}，用于推进流程继续执行。
     */
    private boolean listReady = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 显示指定类型的广告（Banner 恢复）。
     * <p>通过 {@link BannerManager#resumeBanner(String)} 恢复指定 Banner 的展示。</p>
     *
     * @param location 广告位置类型标识
     */
    public void showAd(String location) {
        // The location string is passed to BannerManager unchanged, and no channel, payment or
        // network check is made here, unlike showBanner.
        BannerManager.getInstance().resumeBanner(location);
    }

    /**
     * 隐藏指定类型的广告（Banner 暂停）。
     * <p>通过 {@link BannerManager#pauseBanner(String)} 暂停指定 Banner 的展示。</p>
     *
     * @param location 广告位置类型标识
     */
    public void hideAd(String location) {
        BannerManager.getInstance().pauseBanner(location);
    }

    /**
     * 输出广告插件状态日志。
     * <p>仅当 {@link App#testEquipmentLevel} 大于 0 时生效，遍历所有广告平台插件，
     * 检查每个插件的可用性并输出日志。</p>
     */
    public void logPluginStatus() {
        // With a zero or negative level the method returns before touching any plugin.
        if (App.get().testEquipmentLevel <= 0) {
            return;
        }
        StringBuilder adInfo = new StringBuilder("广告插件:");
        for (String platform : AdPlatformMapper.getPlatformNames()) {
            // A platform whose plugin lookup returns null is left out of the list. A platform
            // whose check() fails is still listed and also gets its own error line. Two loaded
            // platforms A and B give "广告插件:A,B," with a trailing comma.
            BasePlugin plugin = (BasePlugin) PluginUtil.INSTANCE.getPlugin(platform);
            if (plugin != null) {
                adInfo.append(platform).append(",");
                if (!plugin.check()) {
                    LogUtil.ad(platform + " check error", 1);
                }
            }
        }
        LogUtil.ad(adInfo.toString(), 1);
    }

    /**
     * 广告初始化入口。
     * <p>根据渠道类型（国际版 / 国内版）选择对应的初始化流程。</p>
     */
    public void init() {
        LogUtil.ad("adManager init", 3);
        if (ApkUtil.isInternationalApp()) {
            initInternational();
        } else {
            initDomestic();
        }
    }

    /**
     * 国际版初始化流程。
     * <p>依次执行：请求开关配置 -> 获取 type=19 的 Token -> 获取 type=4 的 Token -> 启动 AppAdManager。</p>
     */
    private void initInternational() {
        // All three requests are asynchronous. Whichever of the switch result or a token result
        // arrives second passes the gate in requestAdList. Without network requestSwitchConfig
        // returns at once, configReady stays false and no list request gets through.
        requestSwitchConfig();
        requestTokenForType("19");
        requestTokenForType("4");
        AppAdManager.get().startUp();
    }

    /**
     * 国内版初始化流程。
     * <p>依次执行：补报 Banner 展示事件 -> 加载本地配置 -> Token 获取（LY 渠道走 V4 接口，
     * 其余走标准流程）-> 开关配置请求 -> 广告配置请求。</p>
     */
    private void initDomestic() {
        // The pending banner event is reported first, before any new banner activity can overwrite
        // the SP entries.
        reportPendingBanner();
        // bannerAd and startupAd get locally stored values before any network result, so the
        // banner and open-screen paths have those values if the requests fail or never run.
        loadAdConfigs();
        // On the LY branch this class fetches no token, so token stays empty and requestAdList
        // returns at its first check.
        if (ApkUtil.isLY()) {
            AppAdManager.get().requestGetSwitchWithV4();
        } else {
            requestToken("0");
        }
        requestSwitchConfig();
        requestBannerConfig();
    }

    /**
     * 补报未上报的 Banner 展示事件。
     * <p>委托给 {@link #sendPendingBannerEvent()} 从 SP 读取缓存并上报。</p>
     */
    private void reportPendingBanner() {
        sendPendingBannerEvent();
    }

    /**
     * 上报缓存中尚未发送的 Banner 展示事件。
     * <p>读取 SP 中的 Banner 名称和时间缓存，两者都存在时上报友盟事件，上报完成后清理 SP 缓存。</p>
     */
    private void sendPendingBannerEvent() {
        String showTime = SpUtil.getString("SDK_BANNER_SHOW_TIME", "");
        String showName = SpUtil.getString("SDK_BANNER_SHOW_NAME", "");
        // Both values must be present. If either is empty, nothing is sent and both keys stay in
        // SP.
        if (TextUtils.isEmpty(showName) || TextUtils.isEmpty(showTime)) {
            return;
        }
        UmengAnalytics.get().sendEventWithMap("D2E0FBED3468F252108892236016D836",
                showName, showTime, true);
        // Keys are removed only after sending, so the same event is not reported again on the next
        // launch.
        SpUtil.removeKeys("SDK_BANNER_SHOW_TIME", "SDK_BANNER_SHOW_NAME");
    }

    /**
     * 加载本地广告配置。
     * <p>从 {@link AdConfigManager} 获取 Banner 标识配置和开屏广告配置。</p>
     */
    private void loadAdConfigs() {
        bannerAd = AdConfigManager.getDefaultConfig();
        startupAd = AdConfigManager.getCachedConfig();
    }

    /**
     * 请求 Token（指定类型）。
     * <p>当无网络时直接返回。请求成功后更新内部 Token/加密密钥/请求数据，
     * 并根据渠道类型（国际版/国内版）决定后续的广告列表请求。</p>
     *
     * @param type 请求类型
     */
    private void requestToken(final String type) {
        LogUtil.t("requestToken = " + type);
        // Without network no token is fetched, and the domestic request, refresh and request cycle
        // stops here.
        if (!NetUtil.isNetActive()) {
            return;
        }
        TokenManager.getInstance().fetchToken(new TokenCallback() {
            @Override
            public void onSuccess(String token, String encryptedKey, String requestBody) {
                // The three fields are shared by every token callback, so the most recent
                // successful fetch decides the values the next domestic list request sends.
                AdManager.this.token = token;
                AdManager.this.encryptedKey = encryptedKey;
                AdManager.this.requestBody = requestBody;

                // The flag is set before requestAdList because that method checks it.
                tokenReady = true;
                // 国际版：用对应类型请求；国内版：统一用默认类型请求；
                if (ApkUtil.isInternationalApp()) {
                    requestAdList(type);
                } else {
                    requestAdList("0");
                }

                // In the domestic cycle this runs after every successful token fetch, so startUp
                // is called once per cycle.
                AppAdManager.get().startUp();
            }

            @Override
            public void onFailure(String message) {
                // Failure only logs. tokenReady and the fields keep their earlier values, and no
                // further list request or token fetch is started.
                LogUtil.t("requestEnDate fail:" + message);
            }
        }, type);
    }

    /**
     * 请求 Token（国际版使用）。
     * <p>在国际版流程中使用，用指定类型获取 Token 后直接请求广告列表。</p>
     *
     * @param type 请求类型，"19" 或 "4"
     */
    private void requestTokenForType(final String type) {
        // Unlike requestToken, there is no network check here and no startUp call on success.
        TokenManager.getInstance().fetchToken(new TokenCallback() {
            @Override
            public void onSuccess(String token, String encryptedKey, String requestBody) {
                AdManager.this.token = token;
                AdManager.this.encryptedKey = encryptedKey;
                AdManager.this.requestBody = requestBody;

                tokenReady = true;

                // If the switch result has not arrived yet, this call does nothing. The later
                // switch callback sends the request through requestAdListsByRegion.
                requestAdList(type);
            }

            @Override
            public void onFailure(String message) {
                LogUtil.t("requestEnDate fail:" + message);
            }
        }, type);
    }


    /**
     * 请求广告平台列表。
     * <p>前置条件：Token 非空，且 tokenReady 和 configReady 都已准备好。国际版走 Google 广告列表请求，
     * 国内版走国内广告列表请求。</p>
     *
     * @param type 请求类型
     */
    public void requestAdList(final String type) {
        LogUtil.t("requestAdList:" + tokenReady + "=" + configReady);
        LogUtil.t("requestAdList type = :" + type);
        // token is empty until the first successful fetch, so calls made earlier return here
        // whatever the flags are.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Example: the token arrives first with configReady still false, so nothing happens. When
        // the switch callback later sets configReady and calls requestAdListsByRegion, the request
        // goes through.
        if (tokenReady && configReady) {
            LogUtil.t("requestAdList: 22222");
            if (ApkUtil.isInternationalApp()) {
                requestAdListInternational(type);
            } else {
                requestAdListDomestic(type);
            }
        }
    }

    /**
     * 国际版广告列表请求。
     * <p>直接调用 {@link AdListLoader#requestGoogleAdList(String)}。</p>
     *
     * @param type 请求类型
     */
    private void requestAdListInternational(String type) {
        AdListLoader.getInstance().requestGoogleAdList(type);
    }

    /**
     * 国内版广告列表请求。
     * <p>通过 {@link AdListLoader#requestAdList} 携带 Token 信息发起请求，
     * 完成后回调 {@link #requestToken(String)} 重新获取 Token，形成请求 -> 刷新 -> 请求的循环。</p>
     *
     * @param type 请求类型
     */
    private void requestAdListDomestic(final String type) {
        // The current field values are sent. onDone calls requestToken with the same type, and its
        // success calls requestAdList("0") again, so the list is requested again after each
        // completion while network and token fetch keep succeeding.
        AdListLoader.getInstance().requestAdList(type, requestBody, token, encryptedKey, new DoneCallback() {
            @Override
            public void onDone() {
                requestToken(type);
            }
        });
    }

    /**
     * 请求开关配置。
     * <p>当无网络时直接返回。请求返回后（成功或失败）设置 {@link #configReady} 为 {@code true}，
     * 并推进广告列表请求和开屏广告流程。</p>
     */
    private void requestSwitchConfig() {
        // Without network configReady stays false, so neither the list request nor the open-screen
        // flow can pass its gate.
        if (!NetUtil.isNetActive()) {
            return;
        }
        SwitchRepository.getInstance().requestSwitch(new ResultCallback() {
            @Override
            public void onSuccess() {
                // Success and failure do the same three steps, so a failed switch request still
                // unblocks the list request and the open-screen flow.
                configReady = true;
                requestAdListsByRegion();
                tryShowStartUp();
            }

            @Override
            public void onFailure(String message) {
                configReady = true;
                requestAdListsByRegion();
                tryShowStartUp();
            }
        });
    }

    /**
     * 根据渠道类型请求广告列表。
     * <p>国际版顺序请求 type=4 和 type=19 两种类型的广告列表；国内版按默认类型请求。</p>
     */
    private void requestAdListsByRegion() {
        // Each type passes requestAdList's gate only if a token has already been stored.
        if (ApkUtil.isInternationalApp()) {
            requestAdList("4");
            requestAdList("19");
        } else {
            requestAdList("0");
        }
    }

    /**
     * 请求广告标识配置。
     * <p>国际版跳过。国内版流程：上报请求事件 -> 无网络时上报事件并返回 ->
     * 请求广告配置接口 -> 成功时匹配开屏广告标识并持久化，未匹配时清除缓存并重新读取本地配置 ->
     * 成功或失败后都设置 {@link #listReady} 为 {@code true} 并推进开屏流程。</p>
     */
    private void requestBannerConfig() {
        LogUtil.t("requestAdConfig 111");
        // 国际版不需要加载广告标识配置
        if (ApkUtil.isInternationalApp()) {
            return;
        }
        LogUtil.t("requestAdConfig 222");

        // The network event is reported before the network check, so it is counted even when
        // offline.
        AdEventReporter.reportNetworkEvent();

        // Returning here leaves listReady false, so the open-screen flow stays blocked for this
        // launch.
        if (!NetUtil.isNetActive()) {
            LogUtil.ad("parseBannerFail:no net", 2);
            AdEventReporter.reportClickEvent("无网络");
            AdEventReporter.reportFallbackEvent("NoNet");
            return;
        }

        AdConfigManager.getInstance().requestAdConfig(new AdListCallback() {
            @Override
            public void onSuccess(List<AdConfigItemBean> list) {
                LogUtil.ad("parseStartUpSuccess", 2);
                AdConfigItemBean openScreenAd = BannerManager.getInstance().findOpenScreenAd(list);
                if (openScreenAd == null) {
                    // 未匹配到广告，清空缓存并使用本地配置
                    SpUtil.remove("SU_AT");
                    SpUtil.remove("SU_AF");
                    SpUtil.remove("SU_AI");
                    SpUtil.remove("SU_UI");
                    AdEventReporter.reportFallbackEvent("NoData");
                    startupAd = AdConfigManager.getCachedConfig();
                } else {
                    // 缓存当前匹配到的开屏广告信息
                    SpUtil.putString("SU_AT", openScreenAd.getAdvertiserType());
                    SpUtil.putString("SU_AF", openScreenAd.getAdFormat());
                    SpUtil.putString("SU_AI", openScreenAd.getAdAppId());
                    SpUtil.putString("SU_UI", openScreenAd.getAdUnitId());
                    // An ad with advertiser type 3 and format 1 reports "3_1".
                    AdEventReporter.reportFallbackEvent(openScreenAd.getAdvertiserType() + "_" + openScreenAd.getAdFormat());
                    // startupAd becomes a new bean holding only these four fields.
                    startupAd = new AdConfigItemBean(openScreenAd.getAdvertiserType(), openScreenAd.getAdFormat(),
                            openScreenAd.getAdAppId(), openScreenAd.getAdUnitId());
                }
                // listReady is set after startupAd is updated, so tryShowStartUp works with the
                // new config.
                listReady = true;
                tryShowStartUp();
            }

            @Override
            public void onBannerLoaded(List<AdConfigItemBean> list) {
                LogUtil.ad("parseBannerSuccess", 2);
                // 从返回列表中匹配 Banner 广告标识
                bannerAd = BannerManager.getInstance().findBannerAd(list);
                // A null list reports "数据为空". Otherwise the entry count is reported, so three
                // entries report "3".
                AdEventReporter.reportClickEvent(list == null ? "数据为空" : (list.size() + ""));
            }

            @Override
            public void onFailure(String message) {
                LogUtil.ad("parseBannerFail:" + message, 2);
                AdEventReporter.reportClickEvent("请求失败");
                // A failure message "timeout" reports "RequestFail_timeout".
                AdEventReporter.reportFallbackEvent("RequestFail_" + message);
                // A failed request still marks the list as done, so startup goes on with the
                // startupAd loaded from local config.
                listReady = true;
                tryShowStartUp();
            }
        });

    }

    /**
     * 尝试推进开屏广告流程。
     * <p>仅当 {@link #listReady} 和 {@link #configReady} 都为 {@code true} 时执行。
     * 非国内渠道国际版时根据网络状态和开关配置决定是否预加载开屏广告；未进入预加载时标记 {@link #startupFinished} 为 {@code true}。</p>
     */
    private void tryShowStartUp() {
        // Both callbacks call this method, so the rest runs only after the later of the two
        // results arrives.
        if (!listReady || !configReady) {
            return;
        }

        // Domestic-channel international builds skip every check and go straight to marking the
        // flow finished.
        if (!ApkUtil.isDomesticChannelInternationalApp()) {
            if (NetUtil.isNetActive()) {
                if (BusinessAdUtil.isRightNet4ThirdAd()) {
                    // Only the exact value "0" means off. Any other stored or default value counts
                    // as on.
                    String switchState = SpUtil.getString("thirdad_startup_state",
                            BaseServiceManager.get().mDefaultStartupState);
                    if (!"0".equals(switchState)) {
                        // 开关开启，网络匹配，执行预加载流程
                        OpenScreenPreloader.getInstance().preload(startupAd);
                        // Returning here leaves startupFinished false, so canShowStartUp goes on
                        // to ask the preloader whether the ad is ready.
                        return;
                    }
                    AdEventReporter.reportAdEvent(startupAd, "SwitchOff");
                } else {
                    AdEventReporter.reportAdEvent(startupAd, "NetNoMatch");
                }
            } else {
                AdEventReporter.reportAdEvent(startupAd, "NoNet");
            }
        }
        // From here on canShowStartUp returns false on builds that are not domestic-channel
        // international.
        startupFinished = true;
    }

    /**
     * 显示 Banner 广告入口。
     * <p>根据渠道类型决定是否展示 Banner：国际版跳过，国内渠道国际版跳过，其余走国内 Banner 展示流程。</p>
     *
     * @param orientation 传给 Banner 展示的方向
     * @param name Banner 展示来源场景名称
     * @return 始终返回 true
     */
    public boolean showBanner(int orientation, String name) {
        if (ApkUtil.isInternationalApp()) {
            LogUtil.ad("International App do not display banner", 1);
        } else if (ApkUtil.isDomesticChannelInternationalApp()) {
            LogUtil.ad("non-chinese do not display banner", 1);
        } else {
            showDomesticBanner(orientation, name);
        }
        // The result does not tell whether a banner was actually shown.
        return true;
    }

    /**
     * 国内版 Banner 展示。
     * <p>检查条件：未付费、有网络。
     * 若类型 17 的广告数据经 {@link BusinessAdUtil#isAd} 判定为真，走备用 Banner 展示路径；
     * 否则（含数据为空或解析失败）走配置 Banner 展示路径。</p>
     *
     * @param orientation 传给 Banner 展示的方向
     * @param name Banner 展示来源场景名称
     */
    private void showDomesticBanner(final int orientation, final String name) {
        // Checks run in this order: payment, network, then the type 17 data. Each failed check
        // reports its reason and stops.
        if (AccountPao.isPaid()) {
            LogUtil.ad("show banner error:has been paid", 1);
            AdEventReporter.reportShowEvent("已付费");
            return;
        }

        if (!NetUtil.isNetActive()) {
            LogUtil.ad("show banner error:no network", 1);
            AdEventReporter.reportShowEvent("无网络");
            return;
        }

        // Empty type 17 data skips parsing and goes straight to the configured banner.
        String bannerEnv = BBAdSystemPao.getADData("17");
        if (!TextUtils.isEmpty(bannerEnv)) {
            try {
                // Malformed JSON throws JsonSyntaxException. It is caught and printed, and control
                // falls through to the configured banner.
                ADMediaBean adMediaBean = new Gson().fromJson(bannerEnv, ADMediaBean.class);
                LogUtil.e("showDomesticBanner:" + bannerEnv);
                // The return keeps the configured banner from also being shown.
                if (BusinessAdUtil.isAd(adMediaBean.getAdType())) {
                    showFallbackBanner(orientation, name);
                    return;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        showConfiguredBanner(orientation, name);
    }

    /**
     * 展示使用固定配置的 Banner。
     * <p>使用 AdvertiserType=99、AdFormat=7 的配置在主线程进行展示。</p>
     *
     * @param orientation 传给 Banner 展示的方向
     * @param name Banner 展示来源场景名称
     */
    private void showFallbackBanner(final int orientation, final String name) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                // This path uses a fixed ("99", "7") config and does not read bannerAd.
                BannerManager.getInstance().showBanner(
                        new AdConfigItemBean("99", "7"),
                        orientation, name);
            }
        });
    }

    /**
     * 展示使用服务器配置的 Banner。
     * <p>检查条件：网络匹配、开关开启（METADATA 中 NO_BANNER_STATE 为 true 时不检查开关）。</p>
     *
     * @param orientation 传给 Banner 展示的方向
     * @param name Banner 展示来源场景名称
     */
    private void showConfiguredBanner(final int orientation, final String name) {
        // The net-match check runs before the switch check, so with both failing only "网络不匹配" is
        // reported.
        if (!BusinessAdUtil.isRightNet4ThirdAd()) {
            LogUtil.ad("banner show error:net no match", 1);
            AdEventReporter.reportShowEvent("网络不匹配");
            return;
        }

        if (!App.get().METADATA.getBoolean("NO_BANNER_STATE") && !AdSwitches.isBannerSwitchOn()) {
            LogUtil.ad("banner show error:banner switch off", 1);
            AdEventReporter.reportShowEvent("开关关闭");
            return;
        }

        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                // bannerAd is read when the task runs, not when it is posted, so an onBannerLoaded
                // result that arrives in between is used.
                BannerManager.getInstance().showBanner(bannerAd, orientation, name);
            }
        });
    }

    /**
     * 判断当前是否可以展示开屏广告。
     * <p>检查流程：开屏配置为空判断 -> 国内渠道国际版判断 -> 开屏流程已结束判断 ->
     * 网络状态判断 -> 网络匹配判断 -> 开关判断 -> 预加载就绪判断。</p>
     *
     * @return true 表示可以展示开屏广告，false 表示不满足条件
     */
    public boolean canShowStartUp() {
        // A null startupAd returns false without reporting any event.
        if (startupAd == null) {
            return false;
        }

        // 国内渠道国际版不展示开屏广告
        if (!ApkUtil.isDomesticChannelInternationalApp()) {
            // 开屏流程已结束
            if (startupFinished) {
                return false;
            }

            // Network, net-match and switch are checked again at call time. A change since the
            // preload, such as lost network, reports its event ("NoNet" in that case) and gives
            // false.
            if (NetUtil.isNetActive()) {
                if (BusinessAdUtil.isRightNet4ThirdAd()) {
                    String switchState = SpUtil.getString("thirdad_startup_state",
                            BaseServiceManager.get().mDefaultStartupState);
                    if (!"0".equals(switchState)) {
                        // This is the only path that returns true: the preloader must report the
                        // ad ready for this advertiser type.
                        return OpenScreenPreloader.getInstance().isReady(startupAd.getAdvertiserType());
                    }
                    AdEventReporter.reportAdEvent(startupAd, "SwitchOff");
                } else {
                    AdEventReporter.reportAdEvent(startupAd, "NetNoMatch");
                }
            } else {
                AdEventReporter.reportAdEvent(startupAd, "NoNet");
            }
        }
        return false;
    }

    /**
     * 展示开屏广告。
     * <p>根据 startupAd 的广告平台类型，委托给 {@link OpenScreenPreloader} 执行具体的广告展示流程。</p>
     *
     * @param container         开屏广告容器 ViewGroup
     * @param showStartUpCallback 展示回调接口
     */
    public void showOpenScreen(ViewGroup container, IShowOpenScreenCallback showStartUpCallback) {
        // With a null startupAd nothing is shown and the callback is never invoked.
        if (startupAd != null) {
            OpenScreenPreloader.getInstance().show(startupAd.getAdvertiserType(), container, showStartUpCallback);
        }
    }
}
