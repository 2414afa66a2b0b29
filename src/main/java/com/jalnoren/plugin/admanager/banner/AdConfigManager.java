/*
 * Fetches ad settings from the server and supplies fallback settings. A single instance posts
 * device and app fields through BaseManager. On a good response it hands the list under key "17"
 * to onBannerLoaded, then the list under key "1" to onSuccess, on the same callback. Every other
 * outcome goes to onFailure. Two static helpers build settings without a request: one from the
 * build and channel, one from values stored through SpUtil.
 */
package com.jalnoren.plugin.admanager.banner;

import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.dl.BaseManager;
import com.jalnoren.plugin.admanager.callbacks.AdListCallback;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 广告列表管理类
 */
public class AdConfigManager {

    //整个App，只能有一个广告列表实例
    private static class AdConfigManagerHolder {
        /**
         * The holder class is loaded only on the first getInstance call, and JVM class
         * initialisation makes that creation happen once even across threads.
         */
        private static final AdConfigManager instance = new AdConfigManager();
    }

    public static AdConfigManager getInstance() {
        return AdConfigManagerHolder.instance;
    }

    private AdConfigManager() {

    }

    public static AdConfigItemBean getDefaultConfig() {
        // The ApkUtil.isLY check runs before any channel check. In that case only "A023" gets
        // ("12","7") and every other channel gets ("2","5"). Otherwise, for example, "A017"
        // without combined transport gives ("2","5").
        if (ApkUtil.isLY()) {
            if ("A023".equals(App.get().channel)) {
                return new AdConfigItemBean("12", "7");
            }
            return new AdConfigItemBean("2", "5");
        }
        if ("A016".equals(App.get().channel)) {
            return new AdConfigItemBean("11", "5");
        } else if ("A017".equals(App.get().channel)) {
            if (ApkUtil.isCombinedTransport()) {
                return new AdConfigItemBean("14", "5");
            }
            return new AdConfigItemBean("2", "5");
        } else if ("A023_SDK".equals(App.get().channel)) {
            return new AdConfigItemBean("0", "7");
        } else if ("A023".equals(App.get().channel)) {
            return new AdConfigItemBean("12", "7");
        }
        return new AdConfigItemBean("2", "5");
    }

    public static AdConfigItemBean getCachedConfig() {
        // Each of the four values falls back to its default when nothing is stored, so a fresh
        // install yields ("0","5","","").
        String at = SpUtil.getString("SU_AT", "0");
        String af = SpUtil.getString("SU_AF", "5");
        String ai = SpUtil.getString("SU_AI", "");
        String ui = SpUtil.getString("SU_UI", "");
        return new AdConfigItemBean(at, af, ai, ui);
    }

    /**
     * 从服务器获取广告列表，其中包含banner广告
     *
     * @param callback 请求广告的回调接口
     */
    public void requestAdConfig(AdListCallback callback) {
        // Each request hands its own callback on, so overlapping requests each get their results.
        // 请求服务器字段
        String url = UrlUtil.getAdConfigUrl();
        // The platform field is sent as the constant "2"; the other fields come from App, UIUtil
        // and UrlUtil.
        String platform = "2";
        String app_key = App.get().packName;
        String channel = App.get().channel;
        String versionCode = App.get().versionCode + "";
        String lang = UIUtil.getLanguageInt() + "";
        String manufacturer = UIUtil.getDeviceManufacturer();
        LogUtil.ad("request ad config", 2);
        BaseManager.get()
                .postSDKKey(url, platform, app_key, versionCode, channel, lang, manufacturer)
                .enqueue(new BBCallback<AdConfigBean>() {
                    @Override
                    public void onSuccess(Call<AdConfigBean> call, Response<AdConfigBean> response) {
                        LogUtil.t("requestAdConfig onSuccess");
                        AdConfigBean bean = response.body();
                        // Only status "1" counts as success; any other status goes to onFailure
                        // without reading data.
                        if ("1".equals(bean.getStatus())) {  //请求成功
                            LogUtil.ad(new Gson().toJson(bean, AdConfigBean.class), 2);
                            if (bean.getData() != null && !bean.getData().isEmpty()) {
                                // Only the first map in data is read; maps after it are ignored.
                                List<AdConfigItemBean> bannerItems = bean.getData().get(0).get("17");
                                // An empty or missing banner list goes to onBannerLoaded as is,
                                // and the lookup of key "1" below follows.
                                dispatchBannerItems(callback, bannerItems);
                                // This list goes to onSuccess even when it is null or empty, so
                                // the callback must handle both.
                                List<AdConfigItemBean> openItems = bean.getData().get(0).get("1");
                                dispatchOtherItems(callback, openItems);
                            } else {
                                callback.onFailure("response data empty");
                            }
                        } else {
                            callback.onFailure("response code error");
                        }

                    }

                    @Override
                    public void onFail(String message) {
                        LogUtil.t("requestAdConfig onFail");
                        // The message from onFail is logged nowhere and is not passed on; the
                        // callback always receives the same fixed text.
                        callback.onFailure("request ad fail");
                    }
                });
    }

    private void dispatchOtherItems(AdListCallback callback, List<AdConfigItemBean> openItems) {
        callback.onSuccess(openItems);
    }

    /**
     * 将banner广告配置交给回调
     *
     * @param items banner广告配置列表
     */
    private void dispatchBannerItems(AdListCallback callback, List<AdConfigItemBean> items) {
        callback.onBannerLoaded(items);
    }

}
