/*
 * Requests the ad list for one ad slot from the server and routes the reply either to the ad
 * handlers or to a local-data fallback. requestAdList posts the caller's data with token and key,
 * decrypts the reply through TokenManager and switches on its status string; requestGoogleAdList
 * posts the slot and an A/B result and parses the reply without decrypting it. Each handled
 * failure, whether an error status, malformed JSON or a callback failure, runs fallbackToLocal and
 * reports an error code. Request and error events go to AiolosAnalytics on international builds
 * and to UmengAnalytics otherwise, and the singleton keeps no state of its own.
 */
package com.jalnoren.plugin.admanager.banner;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.bean.GoogleDataBean;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.bean.RequestGoogleJsonBean;
import com.jalnoren.dl.BaseManager;
import com.jalnoren.managers.ABTestManager;
import com.jalnoren.plugin.admanager.bean.RequestJsonBean;
import com.jalnoren.plugin.admanager.callbacks.DoneCallback;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.GoogleAdPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 交叉推广列表请求
 */
public class AdListLoader {
    /**
     * Static hook read by every PatchProxy.proxy call in this class; when a call's result reports
     * isSupported, the method returns that result instead of running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns the holder's instance unless the proxy result supplies one; the holder is loaded,
     * and the instance built, on the first call.
     */
    public static AdListLoader getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "do()", new Class[0], AdListLoader.class);
        if (result.isSupported) {
            return (AdListLoader) result.result;
        } else {
            return AdListLoaderHolder.instance;
        }
    }

    /**
     * The JVM initializes this nested class only when instance is first read, so the loader is
     * created lazily and once, without explicit locking.
     */
    private static class AdListLoaderHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final AdListLoader instance = new AdListLoader();
    }

    /**
     * Private so that getInstance is the only way to obtain the loader.
     */
    private AdListLoader() {
    }

    /**
     * 网络请求
     *
     * @param savePosition 广告位保存的位置
     * @param data         广告位请求的数据
     * @param token        广告位请求的token
     * @param key          广告位请求的key
     * @param callback     请求完成后的回调
     */
    public void requestAdList(String savePosition, String data, String token, String key, DoneCallback callback) {
        if (PatchProxy.proxy(new Object[]{savePosition, data, token, key, callback}, this, changeQuickRedirect, false, "do(String,String,String,String,b)", new Class[]{String.class, String.class, String.class, String.class, DoneCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        //埋点
        reportRequest();
        // The body is sent to the URL from UrlUtil.getUrl4Json().
        BaseManager.getStringInstance().postADList(UrlUtil.getUrl4Json(), data, token, key).enqueue(new BBCallback<String>() {
            // Runs with the server's reply: the body is logged, decrypted, parsed into
            // RequestJsonBean and dispatched on its status.
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, "onSuccess(Call,Response)", new Class[]{Call.class, Response.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    LogUtil.e(response.body());
                    // decryptResponse returns "" when AES decryption throws, so an undecryptable
                    // body reaches Gson as an empty string.
                    String decrypted = TokenManager.getInstance().decryptResponse(response.body());
                    RequestJsonBean requestJsonBean = new Gson().fromJson(decrypted, RequestJsonBean.class);
                    LogUtil.e(requestJsonBean.toString());
                    // Status is compared as a string: "1" hands the list on, "0" reports -994, and
                    // any unlisted value reports "-996_" plus the status, e.g. "-996_5".
                    switch (requestJsonBean.getStatus()) {
                        case "1":
                            // Success always goes to BBAdSystemPao through handleAdData, whichever
                            // build this is, while the failure branches choose by build in
                            // fallbackToLocal.
                            handleAdData(requestJsonBean.getData(), savePosition);
                            break;
                        case "0":
                            reportError("-994");
                            fallbackToLocal(savePosition);
                            break;
                        case "1007":
                        case "1008":
                        case "1009":
                            // Only these three statuses drop the stored token and call
                            // callback.onDone(), before the fallback; the report joins prefix and
                            // status, for example "-997_1008".
                            reportError("-997_" + requestJsonBean.getStatus());
                            // clearToken also resets hasRequested, so the next
                            // TokenManager.fetchToken starts a fresh key and token exchange.
                            TokenManager.getInstance().clearToken();
                            callback.onDone();
                            fallbackToLocal(savePosition);
                            break;
                        default:
                            reportError("-996_" + requestJsonBean.getStatus());
                            fallbackToLocal(savePosition);
                    }
                } catch (JsonSyntaxException e) {
                    reportError("-995");
                    fallbackToLocal(savePosition);
                    e.printStackTrace();
                }
            }

            // Failure path of BBCallback: local data is loaded first, then the failure string
            // itself is sent as the error code.
            @Override
            public void onFail(String string) {
                if (PatchProxy.proxy(new Object[]{string}, this, changeQuickRedirect, false, "onFail(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                fallbackToLocal(savePosition);
                LogUtil.e("onFail === " + string);
                reportError(string);
            }
        });
    }

    /**
     * Google广告SDK请求
     *
     * @param savePosition 广告位请求保存的位置
     */
    public void requestGoogleAdList(String savePosition) {
        if (PatchProxy.proxy(new Object[]{savePosition}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        //报点
        reportRequest();
        // A blank or whitespace-only A/B result is turned into null, so the request carries null
        // rather than an empty value.
        String abResult = ABTestManager.getInstance().getABResult(ABTestManager.ABType.MediaTest);
        if (abResult == null || abResult.trim().equals("")) {
            abResult = null;
        }
        LogUtil.e("ABTestManager", "requestGoogleAdList abResult = " + abResult);
        BaseManager.getStringInstance().postGoogleADList(UrlUtil.getUrl4Json(), savePosition, abResult).enqueue(new BBCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, "onSuccess(Call,Response)", new Class[]{Call.class, Response.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    LogUtil.e("requestGoogleAdList = " + response.body());
                    // This reply is parsed straight from the body; unlike in requestAdList it is
                    // not passed through TokenManager.decryptResponse.
                    RequestGoogleJsonBean requestGoogleJsonBean = new Gson().fromJson(response.body(), RequestGoogleJsonBean.class);
                    LogUtil.e("requestGoogleAdList bean.getStatus() = " + requestGoogleJsonBean.getStatus());
                    // Appending "" gives the status's string form so the same string cases apply;
                    // a status of 1 becomes "1".
                    switch (requestGoogleJsonBean.getStatus() + "") {
                        case "1":
                            LogUtil.t("requestGoogleAdList SUCCESS");
                            handleGoogleData(requestGoogleJsonBean.getData(), savePosition);
                            break;
                        case "0":
                            LogUtil.t("requestGoogleAdList FAIL");
                            reportError("-994");
                            fallbackToLocal(savePosition);
                            break;
                        // There is no 1007 to 1009 branch here, so such a status is reported as,
                        // e.g., "-996_1008" and the stored token is left in place.
                        default:
                            reportError("-996_" + requestGoogleJsonBean.getStatus());
                            fallbackToLocal(savePosition);
                    }
                } catch (JsonSyntaxException e) {
                    reportError("-995");
                    fallbackToLocal(savePosition);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String string) {
                if (PatchProxy.proxy(new Object[]{string}, this, changeQuickRedirect, false, "onFail(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                fallbackToLocal(savePosition);
                LogUtil.e("onFail === " + string);
                // Only the text before the first underscore is reported; a failure string "abc_42"
                // reports "abc".
                reportError(string.substring(0, string.indexOf("_")));
            }
        });
    }

    /**
     * 处理本地广告位数据
     *
     * @param savePosition 广告位保存的位置
     */
    private void fallbackToLocal(String savePosition) {
        if (PatchProxy.proxy(new Object[]{savePosition}, this, changeQuickRedirect, false, "if(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // On international builds GoogleAdPao loads the slot's local data; otherwise BBAdSystemPao
        // does.
        if (ApkUtil.isInternationalApp()) {
            GoogleAdPao.handleLocalData(savePosition);
        } else {
            BBAdSystemPao.handleLocalData(savePosition);
        }

    }

    /**
     * 处理异步请求回来的交叉推广数据
     *
     * @param list         从异步请求中获取的广告集合
     * @param savePosition 广告位保存的位置
     */
    private void handleAdData(List<JsonInfoBean> list, String savePosition) {
        if (PatchProxy.proxy(new Object[]{list, savePosition}, this, changeQuickRedirect, false, "do(List,String)", new Class[]{List.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // This success event always goes to Umeng, while handleGoogleData sends the same event ID
        // to Aiolos.
        UmengAnalytics.get().sendEvent("1412D5C906AC3C4A0B8F0C8DE2CB92E8");
        BBAdSystemPao.onHandleData(list, savePosition);
    }

    /**
     * 处理Google广告的数据
     *
     * @param bean          从网络请求获取到的bean
     * @param adSavePostion 交叉推广保存的文件夹的位置
     */
    private void handleGoogleData(GoogleDataBean bean, String adSavePostion) {
        if (PatchProxy.proxy(new Object[]{bean, adSavePostion}, this, changeQuickRedirect, false, "do(GoogleDataBean,String)", new Class[]{GoogleDataBean.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The data is handed on before the event is recorded, the reverse of the order in
        // handleAdData.
        GoogleAdPao.onHandleGoogleData(bean, adSavePostion);
        AiolosAnalytics.get().recordEvent("1412D5C906AC3C4A0B8F0C8DE2CB92E8");
    }

    /**
     * 报点
     *
     * @param errorCode 错误码
     */
    private void reportError(String errorCode) {
        if (PatchProxy.proxy(new Object[]{errorCode}, this, changeQuickRedirect, false, "for(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The error code travels as the event's second argument; the service is chosen by the same
        // build check as in fallbackToLocal.
        if (ApkUtil.isInternationalApp()) {
            AiolosAnalytics.get().recordEvent("343EA1D44C7481F635EF26419EE3FEB9", errorCode);
        } else {
            UmengAnalytics.get().sendEvent("343EA1D44C7481F635EF26419EE3FEB9", errorCode);
        }
    }

    /**
     * 报点
     */
    private void reportRequest() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Called at the start of both request methods, before the post, so every attempt is
        // counted even when it later fails.
        if (ApkUtil.isInternationalApp()) {
            AiolosAnalytics.get().recordEvent("638B09EBED74EC990B04258AB7E0DA8F");
        } else {
            UmengAnalytics.get().sendEvent("638B09EBED74EC990B04258AB7E0DA8F");
        }
    }

}
