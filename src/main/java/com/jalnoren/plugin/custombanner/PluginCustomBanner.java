/*
 * Builds the in-house banner for ad format "7". It parses the ad for slot "17" from BBAdSystemPao,
 * loads the ad image into a stretched ImageView, and reports clicks and exposure through the given
 * callback. A click records step 1 for the ad and opens its link, if it has one.
 */
package com.jalnoren.plugin.custombanner;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.managers.DownloadAndInstallApkManager;
import com.jalnoren.plugin.custombanner.analysis.AnalysisBuilder;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 自有广告 Banner（CustomBanner，广告形式 "7"）：展示自有广告系统 Banner 位（"17"）当前的广告；点击时记下打点步骤 1，
 * 打开广告的链接
 */
public class PluginCustomBanner extends BasePlugin implements IBanner {

    private static final String NAME = "自有banner";

    @Override
    public boolean checkBanner(AdConfigItemBean config) {
        return "7".equals(config.getAdFormat());
    }

    @Override
    public View createBannerView(AdConfigItemBean config, final IBannerCallback callback) {
        final ADMediaBean bean;
        try {
            // Malformed JSON is caught and treated the same as having no ad; in both cases the
            // caller gets null instead of a view.
            bean = new Gson().fromJson(BBAdSystemPao.getADData("17"), ADMediaBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (bean == null) {
            return null;
        }
        ImageView view = new ImageView(App.get());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(App.get()).load(bean.getAppImagePath()).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback hears about the click before the ad is opened, under the same NAME
                // used for exposure.
                callback.onClick(NAME);
                open(bean);
            }
        });
        // Reported once the view is attached, after BannerManager has stored the banner
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onExposure(NAME);
            }
        });
        return view;
    }

    private void open(ADMediaBean bean) {
        OpenAppBean openApp = new OpenAppBean();
        openApp.adId = bean.getAdID();
        // The analysis list is attached to openApp before record is called, so the step-1 record
        // gets a bean that already carries it.
        openApp.analysisBeanList = AnalysisBuilder.buildAnalysisList(openApp);
        // 步骤 1（点击）
        DownloadAndInstallApkManager.record(openApp, "1");
        // An empty link still records the click; it just opens nothing.
        if (!TextUtils.isEmpty(bean.getAppLink())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getAppLink()));
            // Starting an Activity from the application context rather than from an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }
}
