package com.jalnoren.utils;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.managers.DownloadAndInstallApkManager;
import com.jalnoren.plugin.markettip.activity.MarketTipActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 应用市场相关
 */
public class BusinessMarketUtil {

    /** 有安装引导页的渠道 */
    private static final List<String> TIP_CHANNELS = Arrays.asList("A002", "A004", "A017", "A022", "A023", "A023_SDK");

    /** 跳转渠道：设备上有应用市场可打开本应用的详情页 */
    public static boolean checkDownloadMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.get().packName));
        // queryIntentActivities with flags 0 lists every handler of the intent; an empty list
        // means no market app can open it.
        return !App.get().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** 应用市场中 appKey 的详情页；没有应用市场时提示 */
    public static void openDownloadMarket(String appKey) {
        Intent intent = marketIntent(appKey);
        // Checking first avoids the ActivityNotFoundException that startActivity throws when
        // nothing handles market links.
        if (App.get().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            ToastUtil.showToastShort("未找到应用市场");
            return;
        }
        // NEW_TASK is needed because the application context starts the activity.
        App.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** 到应用市场下载（设备上没有应用市场时提示）；有安装引导页的渠道先显示引导页，由它打开市场 */
    public static void openMarketOrTip(OpenAppBean bean) {
        // Channels outside the list go straight to the market; a null channel also goes there,
        // since contains(null) is simply false.
        if (!TIP_CHANNELS.contains(App.get().channel)) {
            openDownloadMarket(bean.appKey);
            return;
        }
        Intent intent = new Intent(App.get(), MarketTipActivity.class);
        intent.putExtra("app_key", bean.appKey);
        // A null name or place becomes an empty extra, so the tip screen always receives strings.
        intent.putExtra("app_name", bean.appName == null ? "" : bean.appName);
        intent.putExtra("ad_place", bean.type == null ? "" : bean.type);
        App.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** 更新：有应用市场时到市场更新，否则下载更新链接的安装包并安装 */
    public static void updateLink(OpenAppBean bean) {
        if (checkDownloadMarket()) {
            // The update opens this app's own page, so the bean is used only on the download path.
            openDownloadMarket(App.get().packName);
        } else {
            DownloadAndInstallApkManager.get().downloadApk(bean);
        }
    }

    private static Intent marketIntent(String appKey) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appKey));
    }
}
