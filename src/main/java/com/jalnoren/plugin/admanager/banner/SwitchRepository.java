/*
 * Fetches this app's ad switches from the server and copies every returned entry into SpUtil under
 * its own key, where readers such as AdSwitches look them up. requestSwitch is asynchronous and
 * reports to the caller's ResultCallback when the request ends.
 */
package com.jalnoren.plugin.admanager.banner;

import com.jalnoren.app.App;
import com.jalnoren.plugin.admanager.bean.OpenTypeBean;
import com.jalnoren.plugin.admanager.callbacks.ResultCallback;
import com.jalnoren.plugin.admanager.service.AdServiceHolder;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 开关配置：向服务器请求本应用的广告开关，按开关名存入 SP（AdSwitches、AdManagerPao 等从 SP 读取）
 */
public class SwitchRepository {

    private static final class Holder {
        /**
         * The nested holder defers creation until getInstance first runs, and class initialization
         * creates it only once even with concurrent callers.
         */
        private static final SwitchRepository instance = new SwitchRepository();
    }

    public static SwitchRepository getInstance() {
        return Holder.instance;
    }

    private SwitchRepository() {
    }

    public void requestSwitch(final ResultCallback callback) {
        LogUtil.ad("request switch", 2);
        // Sends the request type "2", channel, package name, language code, device maker and
        // version code to the switch URL.
        AdServiceHolder.getApiService().postOpenType(UrlUtil.getUrl4Switch(), "2", App.get().channel, App.get().packName,
                UIUtil.getLanguageInt() + "", UIUtil.getDeviceManufacturer(), App.get().versionCode + "")
                .enqueue(new BBCallback<OpenTypeBean>() {
                    @Override
                    public void onSuccess(Call<OpenTypeBean> call, Response<OpenTypeBean> response) {
                        OpenTypeBean bean = response.body();
                        // Only status "1" with a data map counts as success; any other reply fails
                        // and leaves the stored switches untouched.
                        if (!"1".equals(bean.getStatus()) || bean.getData() == null) {
                            callback.onFailure("response code error");
                            return;
                        }
                        for (Map.Entry<String, JsonElement> entry : bean.getData().entrySet()) {
                            JsonElement value = entry.getValue();
                            // A primitive is stored as its plain text, so 1 becomes "1"; arrays
                            // and objects are stored as their JSON text.
                            SpUtil.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                        }
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(String message) {
                        callback.onFailure("request switch fail:" + message);
                    }
                });
    }
}
