/*
 * Shows one icon per IconViewBean in a RecyclerView and handles its clicks, with rendering, click
 * handling and analytics all chosen by the mode fixed in the constructor. onCreateViewHolder picks
 * a portrait or landscape layout. onBindViewHolder draws the item through renderItem, which also
 * sends an exposure event on every bind, and attaches a click listener that onItemClick routes to
 * a per-mode handler. Mode 0 loads its image from assets, while the other modes load it from a
 * path and can show download or downloaded tags. Click handlers launch an installed app, install a
 * downloaded apk, open a market page or show a toast, and report through UmengAnalytics and
 * AiolosAnalytics keyed by the app key from IconBeanUtil.
 */
package com.jalnoren.plugin.box.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.managers.DownloadAndInstallApkManager;
import com.jalnoren.plugin.box.R;
import com.jalnoren.plugin.box.analysis.BeanAnalysisUtil;
import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.plugin.box.holder.IconViewHolder;
import com.jalnoren.plugin.box.util.IconBeanUtil;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BusinessMarketUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SoundUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe:桌面子图标的适配器
 */
public class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {

    /**
     * Icon图标的数据
     */
    private List<IconViewBean> iconList;

    /**
     * 模式，有四种模式
     * mode=0：非三级子图标
     * mode=1：四级子图标
     * mode=2：四G流量下载皮肤
     * mode=3：4G下抢先体验
     */
    private int     mode;

    /**
     * 是否是竖屏
     */
    private boolean isPortrait;

    /**
     * The list is kept by reference; a null list gives zero items through getListSize.
     */
    public IconAdapter(int mode, List<IconViewBean> iconList, boolean isPortrait) {
        this.mode = mode;
        this.iconList = iconList;
        this.isPortrait = isPortrait;
    }

    /**
     * ViewHolder初始化
     */
    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId;
        if (isPortrait) {
            layoutResId = R.layout.item_view_portrait;
        } else {
            layoutResId = R.layout.item_view_landscape;
        }
        // Inflated with a null parent, so the root of the item layout has no parent to take its
        // layout parameters from.
        View view = View.inflate(App.get(), layoutResId, null);
        return new IconViewHolder(view, mode, isPortrait);
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        // The listener captures the position given at bind time, so a click acts on the bean at
        // that index.
        renderItem(holder, position);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
    }

    /**
     * 控件着色或者加载都在这里
     */
    private void renderItem(IconViewHolder holder, int position) {
        //非三级子图标
        if (0 == mode) {
            IconViewBean iconViewBean = iconList.get(position);
            Drawable drawable = UIUtil.getDrawableWithAssets(iconViewBean.getIconPath());
            UIUtil.drawWithDrawable(holder.getIconImage(), drawable);
            // Exposure is sent on every bind, so an item that is scrolled out and bound again is
            // reported again.
            UmengAnalytics.get().sendEventWithMap("AE6C7B545D11B05E8B43ECBA6CA59BC6", "曝光", IconBeanUtil.getAppKey(iconViewBean));
            AiolosAnalytics.get().recordEvent("401cab08-6edc-45e7-991d-8ac4e344e8d2", IconBeanUtil.getAppKey(iconViewBean), "曝光");

        }
        //本地巴士子图标
        else {
            IconViewBean iconViewBean = iconList.get(position);
            LogUtil.e("本地巴士盒子", "bean.getIconPath() = " + iconViewBean.getIconPath());
            UIUtil.drawBackgroundWithPath(holder.getIconImage(), iconViewBean.getIconPath());

            //曝光上报
            reportExposure(IconBeanUtil.getAppKey(iconViewBean));

            // Both tags are hidden first because holders are reused; otherwise a recycled holder
            // could keep a tag shown for an earlier item. Mode 1 then shows no tag, and mode 2
            // always shows the downloaded tag.
            holder.getDownloadTag().setVisibility(View.GONE);
            holder.getDownloadedTag().setVisibility(View.GONE);
            //4G下抢先体验：已下载显示安装标记，未下载显示下载标记
            if (3 == mode) {
                //已安装不显示标记
                if (ApkUtil.isInstalled(IconBeanUtil.getAppKey(iconViewBean))) {
                }
                //下载完成显示「安装」
                else if (ApkUtil.isDownloaded(IconBeanUtil.getAppKey(iconViewBean))) {
                    holder.getDownloadedTag().setVisibility(View.VISIBLE);
                }
                //未下载显示「下载」
                else {
                    holder.getDownloadTag().setVisibility(View.VISIBLE);
                }
            }
            //四G流量下载皮肤下载完成显示安装提示
            else if (2 == mode) {
                holder.getDownloadedTag().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 条目点击事件
     */
    private void onItemClick(int position) {
        IconViewBean iconViewBean = iconList.get(position);
        switch (mode) {
            //非三级子图标
            case 0:
                handleMode0Click(iconViewBean);
                break;
            //四级子图标
            case 1:
                handleMode1Click(iconViewBean);
                break;
            //4G流量下载皮肤后，点击马上安装
            case 2:
                handleInstallOrOpen(iconViewBean);
                break;
            //4G下抢先体验
            case 3:
                handleMode3Click(iconViewBean);
                break;


            // Any mode other than 0 to 3 is handled the same way as mode 2.
            default:
                handleInstallOrOpen(iconViewBean);
                break;
        }
    }

    /**
     * 正常的处理逻辑
     */
    private void handleInstallOrOpen(IconViewBean bean) {
        String appKey = IconBeanUtil.getAppKey(bean);
        String apkPath = PathUtil.getApkPath(appKey);
        // The apk must exist and pass ApkUtil.apkIsComplete, and this check comes before the
        // installed one, so an installed app whose complete apk is still present is installed
        // again rather than launched.
        if (SDCardUtil.checkFileExist(apkPath) && ApkUtil.apkIsComplete(apkPath)) {
            OpenAppBean openAppBean = new OpenAppBean();
            openAppBean.appKey = appKey;
            openAppBean.describe = NetUtil.getNetString();
            openAppBean.analysisBeanList = BeanAnalysisUtil.analysis(openAppBean);
            DownloadAndInstallApkManager.get().installPublicApk(openAppBean);
            trackZeroTrafficInstall(appKey, "安装");
        } else if (ApkUtil.isInstalled(appKey)) {
            ApkUtil.launchApp(appKey, false);
            trackZeroTrafficInstall(appKey, "打开");
        } else {
            ToastUtil.showToastShort("该文件已被删除,请重新下载");
        }
        // The click events are sent for all three outcomes, including the toast case.
        sendUmengEvent("DC08AB1A41F895AAB56AF0155B748A9B", appKey);
        AiolosAnalytics.get().recordEvent("f403bb36-5863-4d57-948e-88d39429b289", appKey, "点击");
    }

    /**
     * 四级子图标的逻辑
     */
    private void handleMode1Click(IconViewBean bean) {
        String appKey = IconBeanUtil.getAppKey(bean);
        if (ApkUtil.isInstalled(appKey)) {
            ApkUtil.launchApp(appKey, false);
        } else {
            ToastUtil.showToastShort("该产品已被卸载,请重新安装");
        }

        sendUmengEvent("BFC5C5FA15BF716873CD2FFA34D84671", appKey);
        AiolosAnalytics.get().recordEvent("4ded1da2-7750-48a1-a9a0-c60091053660", appKey, "点击");
    }

    /**
     * 4G下抢先体验的点击处理
     */
    private void handleMode3Click(IconViewBean bean) {
        String appKey = IconBeanUtil.getAppKey(bean);
        // The click is counted before branching, so it is recorded even when no branch below acts.
        sendFixedUmengEvent("点击", appKey);
        //已安装
        if (ApkUtil.isInstalled(appKey)) {
            ApkUtil.launchApp(appKey, false);
            trackTrial(appKey, "打开");
        }
        //已下载
        else if (ApkUtil.isDownloaded(appKey)) {
            ApkUtil.installApk(appKey);
            trackTrial(appKey, "安装");
        }
        //未下载
        else {
            // Checked once and used by both the WiFi test and the traffic branch.
            boolean hasDownloadMarket = BusinessMarketUtil.checkDownloadMarket();
            //WIFI情况下 并且未安装渠道管理
            if (NetUtil.isWiFiActive() && !hasDownloadMarket) {
                OpenAppBean itemBean = new OpenAppBean(bean.getOpenUrl(), appKey, bean.getAppName());
                MarketUtil.openRecommendApp(itemBean);
                trackTrial(itemBean.appKey, "下载");
            } else {
                //开启4G流量下载
                if (NetUtil.isUseTraffic()) {
                    //安装了渠道管理
                    if (hasDownloadMarket) {
                        OpenAppBean bbBaseItemBean = new OpenAppBean();
                        bbBaseItemBean.appKey = bean.getAppKey();
                        bbBaseItemBean.type = "7";
                        bbBaseItemBean.appName = bean.getAppName();
                        bbBaseItemBean.adType = "selfad";
                        // Fields are filled one by one for BusinessMarketUtil.openMarketOrTip; the
                        // recommend path above uses the three-argument constructor instead.
                        BusinessMarketUtil.openMarketOrTip(bbBaseItemBean);
                    }
                    //未安装渠道管理
                    else {
                        MarketUtil.openOtherMarket(appKey);
                    }
                    // Recorded after either market route, so both count as one action.
                    trackTrial(appKey, "跳转渠道");
                }
                //没有网络时提示用户WIFI未连接
                else {
                    //判断网络
                    if (!NetUtil.isNetActive()) {
                        showNoWifiToast();
                    }
                }
            }
        }
    }

    /**
     * 播放没有Wifi音效
     */
    private void playNoWifiSound() {
        SoundUtil.get().playEffect(R.raw.no_wifi_qiqi);
    }

    /**
     * 显示WIFI未连接的提示信息
     */
    private void showNoWifiToast() {
        ToastUtil.showToastShort("WiFi未连接，请检查网络设置");
    }

    /**
     * 获取条目的个数
     */
    @Override
    public int getItemCount() {
        return getListSize();
    }

    /**
     * 非三级子图标的处理逻辑
     */
    private void handleMode0Click(IconViewBean bean) {
        UmengAnalytics.get().sendEventWithMap("AE6C7B545D11B05E8B43ECBA6CA59BC6", "点击", IconBeanUtil.getAppKey(bean));
        AiolosAnalytics.get().recordEvent("401cab08-6edc-45e7-991d-8ac4e344e8d2", IconBeanUtil.getAppKey(bean), "点击");
        String appKey = IconBeanUtil.getAppKey(bean);
        OpenAppBean itemBean = new OpenAppBean(bean.getOpenUrl(), appKey, bean.getAppName());
        // Analytics are sent first; the app is then launched if installed, else installed if
        // downloaded, else opened in the market only on WiFi.
        if (ApkUtil.isInstalled(appKey)) {
            ApkUtil.launchApp(appKey, false);
        } else {
            if (ApkUtil.isDownloaded(appKey)) {
                DownloadAndInstallApkManager.get().installPublicApk(itemBean);
            } else {
                boolean wifiActive = NetUtil.isWiFiActive();
                if (!wifiActive) {
                    // In mode 0 the sound plays together with the toast; the mode 3 no-network
                    // path shows only the toast.
                    playNoWifiSound();
                    showNoWifiToast();
                } else {
                    MarketUtil.openRecommendApp(itemBean);
                }
            }
        }
    }

    /**
     * 获取列表大小
     */
    private int getListSize() {
        // A null list counts as empty, so the adapter shows nothing instead of throwing.
        return iconList != null ? iconList.size() : 0;
    }

    /**
     * 曝光上报
     */
    private void reportExposure(String appkey) {
        //4G下抢先体验
        if (3 == mode) {
            // renderItem calls this only when mode is not 0, so the final branch covers mode 2 and
            // any value outside 0 to 3.
            sendFixedUmengEvent("曝光", appkey);
        }
        //4级子图标
        else if (1 == mode) {
            reportExposureMode1(appkey);
        }
        //其他模式曝光
        else {
            // Uses the same Aiolos event id as the click in handleInstallOrOpen, with 曝光 instead
            // of 点击 as the action.
            sendUmengEvent("0D6EB7B03C3DB7C602F12843AA0BC1AF", appkey);
            AiolosAnalytics.get().recordEvent("f403bb36-5863-4d57-948e-88d39429b289", appkey, "曝光");
        }
    }

    /**
     * 四级子图标曝光上报
     */
    private void reportExposureMode1(String appKey) {
        sendUmengEvent("2732ED0A9B5F5052A1DD335644CA7056", appKey);
        AiolosAnalytics.get().recordEvent("4ded1da2-7750-48a1-a9a0-c60091053660", appKey, "曝光");
    }

    /**
     * 发送统一Umeng事件
     */
    private void sendUmengEvent(String eventId, String appKey) {
        // The current network string fills the slot where sendFixedUmengEvent passes an action.
        UmengAnalytics.get().sendEventWithMap(eventId, NetUtil.getNetString(), appKey);
    }

    /**
     * AiolosAnalytics方式的抢先体验统计
     */
    private void trackTrial(String appKey, String action) {
        // Nothing is tracked when either value is empty; otherwise the map holds one entry keyed
        // by the app key, for example appKey → 打开.
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(action)) {
            Map<String, String> params = new HashMap<>();
            params.put(appKey, action);
            AiolosAnalytics.get().startTrack("ZMT004", "4G下抢先体验", params);
        }
    }

    /**
     * 零流量安装
     */
    private void trackZeroTrafficInstall(String appKey, String action) {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(action)) {
            Map<String, String> params = new HashMap<>();
            params.put(appKey, action);
            // Uses the same ZMT004 id as trackTrial and differs only by the label passed with it.
            AiolosAnalytics.get().startTrack("ZMT004", "0流量安装", params);
        }
    }

    /**
     * 友盟方式的抢先体验统计
     */
    private void sendFixedUmengEvent(String action, String appKey) {
        // Every call uses one event id, so only the action argument separates clicks from
        // exposures.
        UmengAnalytics.get().sendEventWithMap("9591F0A3DE6C43107558A2FC98921C93", action, appKey);
    }

}
