/*
 * Builds an exit-screen dialog around one ADMediaBean and wires its clicks. Builder.build creates
 * the dialog, derives openAppBean from the bean, picks a portrait or landscape layout, starts the
 * guide-finger animation and sound, loads the image, records the show count and exit analytics,
 * then attaches the listeners. Image and play clicks go to openSuperApp for super-app ads and to
 * downloadOnWifi otherwise. The close button only dismisses, while the exit button dismisses and
 * then exits the app. The dialog's private methods all read the shared openAppBean, so the builder
 * must set it before any of them runs.
 */
package com.jalnoren.plugin.shutdown.exitmedia;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.managers.DeviceInfoManager;
import com.jalnoren.plugin.shutdown.R;
import com.jalnoren.plugin.shutdown.analytics.ShutdownAnalytics;
import com.jalnoren.plugin.shutdown.helper.OpenAppHelper;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.BusinessMarketUtil;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SoundUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 退屏弹窗
 */
public class ExitMediaDialog extends BaseExitDialog {
    /**
     * Set by Builder.build right after construction. downloadOnWifi, openSuperApp and handleExit
     * dereference it without a null check, so the dialog is only usable when created through the
     * builder.
     */
    private OpenAppBean openAppBean;

    /**
     * Private, so Builder is the only way to create the dialog and fill openAppBean.
     */
    private ExitMediaDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * WiFi下才做的跳转，非 WiFi 给出提示
     */
    private void downloadOnWifi() {
        // Without WiFi nothing is recorded or opened, and the user only sees the no-WiFi toast.
        if (NetUtil.isWiFiActive()) {
            // The download-market check picks which operation key is recorded, and the same check
            // again decides below whether the dialog stays open through onMarketOpened or is
            // dismissed.
            if (BusinessMarketUtil.checkDownloadMarket()) {
                OpenAppHelper.recordOperation(
                        "9614012520C7DF0539FA9A8335BE7F31",
                        openAppBean
                );
            } else {
                OpenAppHelper.recordOperation(
                        "a987a02a4d1f484d822ce6ddd59b39f9",
                        openAppBean
                );
            }
            AiolosAnalytics.get().recordEvent("AF4B3591-FEDA-6467-85DB-53DA7A0AC756", openAppBean.appKey);
            // The click operation is looked up by app key, recorded as an event and passed to
            // ShutdownAnalytics.
            String businessOperation = BusinessAdUtil.getClickOperation(openAppBean.appKey);
            AiolosAnalytics.get().recordEvent("BC681938-802A-A877-4978-F95274ED829A", businessOperation);
            ShutdownAnalytics.trackEvent(openAppBean.appKey, businessOperation);
            MarketUtil.openRecommendApp(openAppBean);
            if (BusinessMarketUtil.checkDownloadMarket()) {
                onMarketOpened();
            } else {
                dismiss();
            }
        } else {
            ToastUtil.showToastShort(UIUtil.getString(R.string.no_wifi_tips));
        }
    }

    /**
     * 启动超级 App
     */
    private void openSuperApp(ADMediaBean bean, String buttonName) {
        if (bean == null) {
            return;
        }
        // Network is required only when the app is neither installed nor already downloaded. A
        // local APK can be launched or installed offline.
        if (NetUtil.isNetActive() || ApkUtil.isInstalled(bean.getAppKey()) || ApkUtil.isDownloaded(bean.getAppKey())) {
            Aiolos.getInstance().recordEvent("2645A537-A098-2B51-0918-C813EB92F705", buttonName, bean.getAppKey());
            String businessOperation = BusinessAdUtil.getClickOperation(bean.getAppKey());
            ShutdownAnalytics.trackEvent(openAppBean.appKey, businessOperation);
            ShutdownAnalytics.reportJumpWithSource(bean, buttonName);
            // An installed app is launched with the bean's jump parameters; otherwise the
            // recommended-app page for openAppBean is opened.
            if (ApkUtil.isInstalled(bean.getAppKey())) {
                ApkUtil.launchSuperAppWithParams(bean.getAppKey(), bean.getJumpParams());
            } else {
                MarketUtil.openRecommendApp(openAppBean);
            }
            // Dismisses after a launch, or when the download market check fails. onMarketOpened
            // runs only when the market page was opened through the download market.
            if (ApkUtil.isInstalled(bean.getAppKey()) || !BusinessMarketUtil.checkDownloadMarket()) {
                dismiss();
            } else {
                onMarketOpened();
            }
        } else {
            ToastUtil.showToastShort(UIUtil.getString(R.string.no_wifi_tips_superapp));
        }
    }

    /**
     * 处理正常流程的逻辑
     */
    private void handleExit(ADMediaBean bean) {
        // Super-app ads only report the jump and skip the default-ad event and the operation
        // recording below.
        if (bean.isSuperApp()) {
            ShutdownAnalytics.reportJump(bean);
            return;
        }
        // 默认广告发送 Umeng 统计
        if (BusinessAdUtil.isDefaultAd(bean.getAdType())) {
            // The event label joins the network string and the single-app flag with an underscore.
            String netStatus = NetUtil.getNetString();
            String jalnorenIsInstall = DeviceInfoManager.get().isOnlyOneJalnorenAppStr();
            UmengAnalytics.get().sendEventWithMap("2FC9476BFA62A16B52704E7D581EFE96", "退屏", netStatus + "_" + jalnorenIsInstall);
        }
        AiolosAnalytics.get().recordEvent("A817D6AF-E01B-F37E-6CD5-462CC746AC2A", openAppBean.appKey);
        // Same market split as in downloadOnWifi, but with the keys recorded at display time
        // rather than on click.
        if (BusinessMarketUtil.checkDownloadMarket()) {
            OpenAppHelper.recordOperation(
                    "7464067C453F12E0326493C4F7D37F40",
                    openAppBean
            );
        } else {
            OpenAppHelper.recordOperation(
                    "1ec6579cd39048719bab649e3dfd2e93",
                    openAppBean
            );
        }
    }

    /**
     * Holds only the context. Each build call creates a new, independent dialog.
     */
    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The bean must be non-null, because its image path and super-app flag are read unguarded.
         * setContentView must run before every findViewById call, including the one in
         * showGuideFingers.
         */
        public ExitMediaDialog build(ADMediaBean bean) {
            ExitMediaDialog dialog = new ExitMediaDialog(context, R.style.Dialog);
            dialog.openAppBean = OpenAppHelper.createOpenAppBean(bean);
            // 设置 UI
            if (App.get().isScreenVertical) {
                dialog.setContentView(R.layout.dialog_exit_media_portrait);
            } else {
                dialog.setContentView(R.layout.dialog_exit_media_landscape);
            }
            showGuideFingers(dialog);
            // 设置图片 gif 图片用 Glide 加载，静态图片用 UIUtil 加载
            ImageView ivPic = dialog.findViewById(R.id.iv_pic);
            // The suffix match is case-sensitive, so a path ending in ".GIF" goes to the static
            // loader.
            if (bean.getLocalImagePath().endsWith(".gif")) {
                loadGifImage(ivPic, bean);
            } else {
                loadStaticImage(ivPic, bean);
            }
            // 设置图片点击事件
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isSuperApp()) {
                        dialog.openSuperApp(bean, "图片");
                    } else {
                        dialog.downloadOnWifi();
                    }
                }
            });
            // 记录展示次数
            recordShowTime(bean);
            // The "2" passed here is the same one that appears in the show-time tag built by
            // recordShowTime.
            BBAdSystemPao.handleLocalData("2");
            // 处理正常流程的逻辑
            dialog.handleExit(bean);
            // 设置关闭事件
            RelativeLayout rlClose = dialog.findViewById(R.id.rl_close);
            // Close only dismisses; unlike the exit button, it leaves the app running.
            rlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isSuperApp()) {
                        ShutdownAnalytics.reportClick(bean, "关闭");
                    }
                    dialog.dismiss();
                }
            });
            // 设置退出事件
            dialog.findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isSuperApp()) {
                        ShutdownAnalytics.reportClick(bean, "退出");
                    }
                    // The dialog is dismissed before exitApp so it is not left attached while the
                    // app exits.
                    dialog.dismiss();
                    BaseExitDialog.exitApp();
                }
            });
            // 设置播放按钮点击事件
            dialog.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isSuperApp()) {
                        dialog.openSuperApp(bean, "马上玩");
                    } else {
                        // Non-super-app ads reuse the image's click handler, so both buttons share
                        // the downloadOnWifi path.
                        ivPic.performClick();
                    }
                }
            });
            return dialog;
        }

        /**
         * 设置指引手势
         */
        private void showGuideFingers(ExitMediaDialog dialog) {
            ImageView ivGuideFingers = dialog.findViewById(R.id.iv_guide_fingers);
            // The cast requires the guide-finger view's parent to be a RelativeLayout in both
            // layouts.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivGuideFingers.getLayoutParams();
            if (App.get().isScreenVertical) {
                // Portrait uses 70x75 dp and landscape uses 98x106 dp, both converted to pixels.
                params.width = UIUtil.dip2Px(70);
                params.height = UIUtil.dip2Px(75);
            } else {
                params.width = UIUtil.dip2Px(98);
                params.height = UIUtil.dip2Px(106);
            }
            ivGuideFingers.setLayoutParams(params);
            ivGuideFingers.setVisibility(View.VISIBLE);
            ((AnimationDrawable) ivGuideFingers.getDrawable()).start();
            // The sound starts together with the finger animation, each time a dialog is built.
            SoundUtil.get().playEffect(R.raw.zmtpy_tp);
        }

        /**
         * 加载 gif 图片
         */
        private void loadGifImage(ImageView imageView, ADMediaBean bean) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // DiskCacheStrategy.SOURCE caches the source data rather than resized results.
            Glide.with(App.get()).load(bean.getLocalImagePath()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }

        /**
         * 加载静态图片，"res/" 开头的路径从 assets 读取
         */
        private void loadStaticImage(ImageView imageView, ADMediaBean bean) {
            // A path such as "res/a.png" is read from assets; any other path is read from the file
            // system.
            UIUtil.drawWithDrawable(imageView,
                    bean.getLocalImagePath().startsWith("res/")
                    ? BitmapUtil.getBitmapFromAssets(bean.getLocalImagePath())
                    : BitmapUtil.getBitmapFromPath(bean.getLocalImagePath()));
        }

        /**
         * 记录广告展示次数
         */
        private void recordShowTime(ADMediaBean bean) {
            // Writes no show time when any required field is missing.
            if (hasMissingInfo(bean)) {
                return;
            }
            // An ident of "17" gives the tag "selfad_2_17".
            String timeTag = "selfad_2_" + bean.getIdent();
            BBAdSystemPao.writeShowTime(timeTag, bean.getUpdateTime(), bean.getShowNum());
        }

        /**
         * 判断记录展示次数所需的字段是否缺失或为空
         */
        private boolean hasMissingInfo(ADMediaBean bean) {
            // TextUtils.isEmpty treats null as empty, so null and "" fields both count as missing.
            return bean == null
                    || TextUtils.isEmpty(bean.getShowNum())
                    || TextUtils.isEmpty(bean.getIdent())
                    || TextUtils.isEmpty(bean.getUpdateTime());
        }
    }
}
