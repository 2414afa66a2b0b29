/*
 * Keeps at most one banner per activity, keyed by the activity's toString(), and runs its whole
 * life: picking a config that a platform plugin accepts, inflating a container that holds the
 * plugin's view and optional close controls, attaching it to the activity, and tearing it down.
 * The single shared instance is also the IBannerCallback given to plugins, so their events come
 * back here. Those callbacks report analytics, store a show count in preferences and reveal the
 * close controls once an ad is created or exposed. Time spent outside the app is measured from
 * onLeaveApp to the next resumeBanner through two shared fields.
 */
package com.jalnoren.plugin.admanager.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.base.BaseBanner;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.event.AdEventReporter;
import com.jalnoren.plugin.admanager.event.AdSwitches;
import com.jalnoren.plugin.admanager.event.BannerSizes;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.plugins.pao.PayPao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.AnalysisStrUitl;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PayUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：Banner管理类
 */
public class BannerManager implements IBannerCallback {

    /**
     * One holder per activity, keyed by Activity.toString(). Only showBanner adds entries, and
     * only after a view was created; closeBanner removes them and closeAllBanners clears them.
     */
    private Map<String, BannerHolder> bannerHolders = new HashMap<>();

    /**
     * Seconds since the epoch when a banner last sent the user out of the app. -1 means no leave
     * is pending, which makes resumeBanner skip the duration event.
     */
    private long lastLeaveTime = -1;
    /**
     * Position string from onLeaveApp, sent with the leave duration and reset together with it.
     */
    private String currentActivityName = null;
    /**
     * Counts onCreate and onExposure callbacks for this process only. It starts at 0 whenever the
     * instance is built and overwrites the stored value.
     */
    private int showCount = 0;

    private BannerManager() {
    }

    /**
     * 获取匹配的平台广告数据
     */
    public AdConfigItemBean findBannerAd(List<AdConfigItemBean> viewAds) {
        // Returns the first entry in list order whose platform plugin exists, is an IBanner and
        // accepts it through checkBanner. Null entries are skipped, and a null, empty or fully
        // rejected list gives null.
        if (viewAds == null) {
            LogUtil.ad("ad list null", 1);
            return null;
        }
        AdConfigItemBean config = null;
        for (AdConfigItemBean ad : viewAds) {
            if (ad == null) {
                continue;
            }
            String pluginId = AdPlatformMapper.getPlatformName(ad.getAdvertiserType());
            IBanner banner = null;
            // A missing plugin, or one that is not an IBanner, throws here because the cast is
            // inside the try, so that ad is skipped and the search goes on.
            try {
                banner = (IBanner) PluginUtil.INSTANCE.getPluginWithoutCheck(pluginId);
            } catch (Exception ignored) {
            }
            if (banner != null && banner.checkBanner(ad)) {
                config = ad;
                break;
            }
        }

        if (config != null) {
            return config;
        }

        LogUtil.ad("banner 无对应广告:" + viewAds.size(), 1);
        return null;
    }

    /**
     * 获取匹配的平台开屏广告数据
     */
    public AdConfigItemBean findOpenScreenAd(List<AdConfigItemBean> viewAds) {
        // Same first-match search as findBannerAd, but against IOpenScreen plugins and
        // checkOpenScreen.
        if (viewAds == null) {
            LogUtil.ad("ad list null", 1);
            return null;
        }
        AdConfigItemBean config = null;
        for (AdConfigItemBean ad : viewAds) {
            if (ad == null) {
                continue;
            }
            String pluginId = AdPlatformMapper.getPlatformName(ad.getAdvertiserType());
            IOpenScreen openScreen = null;
            try {
                openScreen = (IOpenScreen) PluginUtil.INSTANCE.getPluginWithoutCheck(pluginId);
            } catch (Exception ignored) {
            }
            if (openScreen != null && openScreen.checkOpenScreen(ad)) {
                config = ad;
                break;
            }
        }
        if (config != null) {
            return config;
        }

        LogUtil.ad("开屏 无对应广告:" + viewAds.size(), 1);
        return null;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and once, with class initialization guarding against concurrent creation.
     */
    private static final class SingletonHolder {
        private static final BannerManager instance = new BannerManager();
    }

    public static BannerManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Forwards onResume to the activity's banner if one is tracked, then sends the time spent away
     * if a leave was recorded.
     */
    public void resumeBanner(String activityName) {
        if (bannerHolders != null && bannerHolders.size() > 0) {
            // Looked up under Activity.toString(), the key showBanner stores entries under.
            BannerHolder bh = bannerHolders.get(String.valueOf(App.get().getActivityByString(activityName)));
            if (bh != null && bh.banner != null) {
                bh.banner.onResume();
            }
        }

        if (lastLeaveTime <= 0) {
            return;
        }

        // Both values are whole seconds. For example, leaving at 1000 and resuming at 1045 gives
        // 45, which is formatted for the event. A result of 0 or less, as for a return within the
        // same second, sends nothing.
        long leaveTime = System.currentTimeMillis() / 1000 - lastLeaveTime;
        if (leaveTime > 0) {
            String value = AnalysisStrUitl.getDuration4Analytics(leaveTime);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(currentActivityName)) {
                UmengAnalytics.get().sendEventWithMap("F322432A3C275B6CAC776F1409947B36", currentActivityName, value, true);
            }
        }

        // Cleared even when no event was sent, so one leave is reported at most once.
        lastLeaveTime = -1;
        currentActivityName = null;
    }

    /**
     * Only forwards onPause; unlike resumeBanner it does not touch the leave timing.
     */
    public void pauseBanner(String activityName) {
        if (bannerHolders != null && bannerHolders.size() > 0) {
            BannerHolder bh = bannerHolders.get(String.valueOf(App.get().getActivityByString(activityName)));
            if (bh != null && bh.banner != null) {
                bh.banner.onPause();
            }
        }
    }

    public void closeBanner(final String activityName) {
        Activity act = App.get().getActivityByString(activityName);
        if (act == null) {
            return;
        }

        // The holder is removed from the map on the calling thread, so a later showBanner for this
        // activity builds a new banner; the view work is posted to the UI thread.
        final BannerHolder holder = bannerHolders.remove(act.toString());
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                hideCloseButtons(activityName);
                // Null when nothing was tracked for this activity, in which case no banner views
                // are touched.
                if (holder != null && holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                    holder.container.removeAllViews();
                    holder.container.destroyDrawingCache();
                }
            }
        });
    }

    public void closeAllBanners() {
        // Runs on the current activity's UI thread. The map is cleared inside the task, so entries
        // are dropped only when the task runs.
        App.get().getCurrentAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerHolders.size() > 0) {
                    for (BannerHolder holder : bannerHolders.values()) {
                        if (holder != null) {
                            holder.container.setVisibility(View.GONE);
                            holder.container.removeAllViews();
                            holder.container.destroyDrawingCache();
                        }
                    }
                    bannerHolders.clear();
                }
            }
        });
    }

    /**
     * Builds and attaches a banner only when none is tracked for the activity. If one exists, the
     * call only sets the config's orientation and logs.
     */
    public void showBanner(AdConfigItemBean adConfigItemBean, int orientation, final String activityName) {
        if (adConfigItemBean == null) {
            LogUtil.ad("banner show error:data error", 1);
            AdEventReporter.reportShowEvent("展示异常(数据异常)");
            return;
        }

        final Activity activity = App.get().getActivityByString(activityName);
        if (activity == null) {
            LogUtil.ad("banner show error:activity error", 1);
            AdEventReporter.reportShowEvent("展示异常(activity error)");
            return;
        }

        // Set before createBannerView receives the config.
        adConfigItemBean.setOrientation(orientation);
        LogUtil.ad("banner show:" + adConfigItemBean.getAdvertiserType() + " " + adConfigItemBean.getAdFormat(), 1);
        BannerHolder bh = bannerHolders.get(activity.toString());
        if (bh == null) {
            bh = new BannerHolder();
            String pluginName = AdPlatformMapper.getPlatformName(adConfigItemBean.getAdvertiserType());
            IBanner banner = null;
            try {
                banner = (IBanner) PluginUtil.INSTANCE.getPluginWithoutCheck(pluginName);
            } catch (Exception ignored) {
            }
            if (banner == null) {
                LogUtil.ad("banner show error:" + pluginName + "=" + adConfigItemBean.getAdvertiserType(), 1);
                AdEventReporter.reportShowEvent("展示异常(" + pluginName + "=" + adConfigItemBean.getAdvertiserType() + ")");
                return;
            }

            // The paid removal button is built only when a pay plugin is present and the pay
            // switch is on; otherwise closeBtn stays null and no button is added.
            TextView closeBtn = null;
            if (!PayPao.hasPayPlugin()) {
                LogUtil.ad("no show close button:no pay plugin", 1);
            } else {
                if (PayUtil.INSTANCE.isPayOpen()) {
                    closeBtn = createCloseButton(orientation, activity);
                } else {
                    LogUtil.ad("no show close button: switch off", 1);
                }
            }

            // Inflated with the application context and no parent; addContentView attaches it
            // later.
            bh.container = (RelativeLayout) View.inflate(App.get(), R.layout.view_banner, null);
            FrameLayout frameLayout = bh.container.findViewById(R.id.admanager_fl_content);
            FrameLayout vipClose = bh.container.findViewById(R.id.admanager_fl_vip_close);
            bh.closeIcon = bh.container.findViewById(R.id.admanager_iv_close);
            // The close icon gets a click handler only when the switch is on, but it is stored in
            // the holder either way, and showCloseButtons makes it visible either way.
            if (AdSwitches.isCloseButtonEnabled()) {
                LogUtil.ad("banner关闭按钮:开启", 1);
                bh.closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击关闭
                        UmengAnalytics.get().sendEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "click");
                        AiolosAnalytics.get().recordEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "click");
                        closeBanner(activityName);
                    }
                });
            } else {
                LogUtil.ad("banner关闭按钮:关闭", 1);
            }

            // The manager passes itself as the callback, so this plugin's events reach the on*
            // methods below.
            View view = banner.createBannerView(adConfigItemBean, this);
            // Nothing has been attached or stored yet, so a failed creation leaves no holder and a
            // later call tries again.
            if (view == null) {
                LogUtil.ad("banner can't create:" + pluginName, 1);
                AdEventReporter.reportShowEvent("创建失败(" + pluginName + "=" + adConfigItemBean.getAdvertiserType() + ")");
                return;
            }
            // Only views extending BaseBanner get lifecycle forwarding from resumeBanner and
            // pauseBanner. Other views are shown, but bh.banner stays null.
            if (view instanceof BaseBanner) {
                bh.banner = (BaseBanner) view;
                bh.banner.setActivityName(activityName);
            }
            frameLayout.addView(view);

            if (closeBtn != null) {
                vipClose.addView(closeBtn);
                bh.closeButton = closeBtn;
            }
            bh.container.bringToFront();

            // The size chooses the layout params, and the holder is stored only after the
            // container has been added to the activity.
            int bannerSize = resolveBannerSize(orientation);
            activity.addContentView(bh.container, BannerSizes.createLayoutParams(bannerSize));
            bannerHolders.put(activity.toString(), bh);
            AdEventReporter.reportShowEvent("展示调用成功");
        }
    }

    /**
     * Orientation 2 forces the large size and 1 uses the device-based size; any other value falls
     * back to the current screen direction. For example, 0 on a horizontal screen gives LARGE.
     */
    private int resolveBannerSize(int orientation) {
        if (orientation == 2) {
            return getLargeBannerSize();
        } else if (orientation == 1) {
            return getBannerSizeForDevice();
        } else {
            return chooseBannerSize();
        }
    }

    /**
     * 根据屏幕是水平还是竖直，返回要展示的Banner尺寸
     *
     * @return 如果是水平，使用getLargeBannerSize()，否则使用getBannerSizeForDevice()
     */
    private int chooseBannerSize() {
        if (App.get().isScreenVertical) {
            return getBannerSizeForDevice();
        } else {
            return getLargeBannerSize();
        }
    }

    /**
     * get screen size for different device
     *
     * @return 根据设备返回Banner尺寸
     */
    private int getBannerSizeForDevice() {
        // Tablets get LARGE even when vertical; phones get DEFAULT.
        return UIUtil.isTablet() ? BannerSizes.LARGE : BannerSizes.DEFAULT;
    }

    /**
     * get screen size for large banner
     *
     * @return 默认返回大图模式
     */
    private int getLargeBannerSize() {
        return BannerSizes.LARGE;
    }

    /**
     * Returns the existing button if the activity's holder already has one. Otherwise it builds a
     * hidden button that showCloseButtons reveals after a create or exposure callback.
     */
    private TextView createCloseButton(final int orientation, Activity activity) {
        BannerHolder holder = bannerHolders.get(activity.toString());
        if (holder != null && holder.closeButton != null) {
            return holder.closeButton;
        }

        TextView closeBtn = new TextView(activity);
        closeBtn.setText("去广告");
        closeBtn.setGravity(Gravity.CENTER);
        closeBtn.setVisibility(View.GONE);
        int height = UIUtil.dip2Px(50);
        int margin = UIUtil.dip2Px(4);
        int width = UIUtil.dip2Px(59);

        UIUtil.drawBackgroundWithId(closeBtn, R.mipmap.ic_close_ad);

        // On a phone in vertical orientation the button is a narrower 43dp, uses the vertical
        // image and has no left margin. Other cases keep 59 by 50dp with a 4dp left margin.
        if (isVerticalOrientation(orientation) && !UIUtil.isTablet()) {
            width = UIUtil.dip2Px(43);
            UIUtil.drawBackgroundWithId(closeBtn, R.mipmap.ic_close_ad_v);
            margin = 0;
        }

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(margin, 0, 0, 0);
        closeBtn.setLayoutParams(layoutParams);

        // A click reports analytics and opens the verify flow with the orientation captured when
        // the button was built.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengAnalytics.get().sendEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55", "关闭广告按钮点击");
                AiolosAnalytics.get().recordEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55", "关闭广告按钮点击");
                VerifyPao.showVerify(7
                        , 8410, "付费去广告", orientation);
            }
        });

        return closeBtn;
    }

    /**
     * 0 means follow the current screen. Any other value counts as vertical only when it equals 1,
     * so 2 counts as horizontal.
     */
    private boolean isVerticalOrientation(int orientation) {
        if (orientation == 0) {
            return App.get().isScreenVertical;
        } else {
            return orientation == 1;
        }
    }

    /**
     * Views and plugin banner for one activity. banner and closeButton may be null, depending on
     * the plugin's view type and the pay settings.
     */
    class BannerHolder {
        RelativeLayout container;
        BaseBanner banner;
        TextView closeButton;
        View closeIcon;
    }

    @Override
    public void onRequest(String pos) {
        UmengAnalytics.get().sendEvent("D7FE6AF07740AD3C39DAC493D2860B8B", pos, true);
    }

    @Override
    public void onLeaveApp(String pos) {
        // Starts the leave timer that resumeBanner reads. A second leave before resuming
        // overwrites both the start time and the position.
        LogUtil.ad("banner onLeaveApp:" + pos, 2);
        UmengAnalytics.get().sendEvent("2F69297A5EB448D6098785C5E3B21EEE", pos, true);
        lastLeaveTime = System.currentTimeMillis() / 1000;
        currentActivityName = pos;
    }

    @Override
    public void onCreate(String pos) {
        // Both creation and exposure count as a show and reveal the close controls, so an ad that
        // reports both is counted twice.
        LogUtil.ad("banner onCreate:" + pos, 2);
        UmengAnalytics.get().sendEvent("B40747BD4C6A494184D36EA01965ECBC", pos, true);
        recordShowCount(pos);

        showCloseButtons();
    }

    @Override
    public void onExposure(String pos) {
        LogUtil.ad("banner onExposure:" + pos, 2);
        UmengAnalytics.get().sendEvent("3926B044BE827306583B48073651E7A4", pos, true);

        showCloseButtons();

        recordShowCount(pos);
    }

    @Override
    public void onExposureDG() {
        // Reveals the close controls without counting a show or sending an analytics event.
        LogUtil.ad("banner onExposureDG", 2);

        showCloseButtons();
    }

    @Override
    public void onErrorDG(String errMsg) {
        LogUtil.ad("banner onError: dg = " + errMsg, 2);
    }

    /**
     * Persists the running count and the last position as strings, replacing the previous values.
     */
    private void recordShowCount(String pos) {
        showCount++;
        SpUtil.putString("SDK_BANNER_SHOW_TIME", "" + showCount);
        SpUtil.putString("SDK_BANNER_SHOW_NAME", pos);
    }

    @Override
    public void onDismiss(String pos) {
        LogUtil.ad("banner onDismiss:" + pos, 2);

        // Uses the current activity, not pos, to choose which banner's close controls to hide.
        Activity act = App.get().curActivity;
        if (act == null) {
            return;
        }
        hideCloseButtons(act.toString());
    }

    @Override
    public void onClick(String pos) {
        LogUtil.ad("banner onClick:" + pos, 2);
        UmengAnalytics.get().sendEvent("473265EA7578AE86D5C4102D9DFB5473", pos, true);
    }

    @Override
    public void onError(String pos, String errMsg) {
        LogUtil.ad("banner onError:" + pos + " = " + errMsg, 2);
        UmengAnalytics.get().sendEventWithMap("5AF0FDAD6B662F83584E89791B391B4C", pos, errMsg, true);
    }

    private void showCloseButtons() {
        // Works on the current activity's banner, not necessarily the one that sent the callback,
        // and does nothing when that activity has no holder.
        final Activity act = App.get().getCurrentAct();
        BannerHolder holder = bannerHolders.get(act.toString());
        if (holder == null) {
            return;
        }

        if (holder.closeIcon != null) {
            UmengAnalytics.get().sendEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "show");
            AiolosAnalytics.get().recordEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "show");
            holder.closeIcon.setVisibility(View.VISIBLE);
        }

        if (holder.closeButton != null) {
            UmengAnalytics.get().sendEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55", "关闭广告按钮曝光");
            AiolosAnalytics.get().recordEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55", "关闭广告按钮曝光");
            holder.closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideCloseButtons(String activityName) {
        // Resolves the name to an activity and hides both close controls of its holder, if there
        // is one; an unknown name or missing holder does nothing.
        Activity act = App.get().getActivityByString(activityName);
        if (act == null) {
            return;
        }

        BannerHolder holder = bannerHolders.get(act.toString());
        if (holder == null) {
            return;
        }

        if (holder.closeIcon != null) {
            holder.closeIcon.setVisibility(View.GONE);
        }

        if (holder.closeButton != null) {
            holder.closeButton.setVisibility(View.GONE);
        }
    }

}
