/*
 * Holds four feature switches that gate parts of the SDK, such as the page tracking write in
 * PageTracker.saveRecords. init first loads the last stored values from preferences into a
 * Switches object, then posts a compressed request to the switch server. A successful JSON reply
 * overwrites each switch both in memory and in preferences, so the new values apply at once and
 * are loaded again on the next init. A failed request leaves the stored values in place.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.net.HttpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.jalnoren.aiolos.system.GzipEncoder;
import com.jalnoren.aiolos.system.PreferenceHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchManager {
    private final static SwitchManager instance = new SwitchManager();

    //开关数据
    private Switches switches;

    private SwitchManager() {
    }

    public synchronized static SwitchManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     * @param appKey
     * @param appVersion
     */
    public void init(Context context, String appKey, String appVersion) {
        try {
            // Must exist before the request, since the asynchronous response writes its flags into
            // this object.
            switches = new Switches(context);
            // 开始获取开关数据
            fetchSwitches(context, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取开关数据
     *
     * @return
     */
    public Switches getSwitches() {
        return switches;
    }

    /**
     * 崩溃监控是否开启
     *
     * @return
     */
    public boolean isCrashEnabled() {
        // Reports false before init has built the switches.
        if (getSwitches() == null) {
            return false;
        }
        return getSwitches().crashSwitch;
    }

    /**
     * 获取服务器开关数据
     *
     * @param context
     * @param appKey
     */
    @SneakyThrows
    public void fetchSwitches(Context context, String appKey) {

        // The request carries a single form field, data, holding the compressed JSON of app key,
        // SDK version and dvt.
        JSONObject param = new JSONObject();
        param.put("app_key", appKey);
        param.put("version", AiolosConstants.VERSION);
        param.put("dvt", AiolosConstants.DVT);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("data", GzipEncoder.compress(param.toString()));
        if (Aiolos.getInstance().isDebug()) {
            Log.e("com.example.kidsapp", "aiolos====请求url：http://switch.kidsapp.example====参数：" + param.toString());
        }
        // The post is asynchronous: fetchSwitches returns at once and the callback updates the
        // switches later.
        HttpManager.getInstance().post("http://switch.kidsapp.example", paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only logs, so the switches keep their stored values.
                if (Aiolos.getInstance().isDebug()) {
                    Log.e("com.example.kidsapp", "aiolos====请求开关失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On success, body().string() reads and closes the body; a non-success response is
                // closed in the else branch.
                if (response != null && response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (Aiolos.getInstance().isDebug()) {
                            Log.e("com.example.kidsapp", "aiolos====请求开关返回数据" + result);
                        }
                        // A body that is not JSON throws here, before any switch is changed.
                        JSONObject jo = new JSONObject(result);
                        //页面追踪开关
                        if ("1".equals(jo.optString("status"))) {
                            switches.pageTrackingSwitch = true;
                            PreferenceHelper.putBoolean(context, "SwitchBean_pageTrackingSwitch", true);
                        } else {
                            switches.pageTrackingSwitch = false;
                            PreferenceHelper.putBoolean(context, "SwitchBean_pageTrackingSwitch", false);
                        }
                        //崩溃监控开关
                        if ("1".equals(jo.optString("crash_switch"))) {
                            switches.crashSwitch = true;
                            PreferenceHelper.putBoolean(context, "SwitchBean_crashSwitch", true);
                        } else {
                            switches.crashSwitch = false;
                            PreferenceHelper.putBoolean(context, "SwitchBean_crashSwitch", false);
                        }

                        //anr监控开关
                        if ("1".equals(jo.optString("anrSwitch"))) {
                            switches.anrSwitch = true;
                            PreferenceHelper.putBoolean(context, "SwitchBean_anrSwitch", true);
                        } else {
                            switches.anrSwitch = false;
                            PreferenceHelper.putBoolean(context, "SwitchBean_anrSwitch", false);
                        }

                        //dvt为3时不采集应用信息
                        if (!"3".equals(AiolosConstants.DVT)) {
                            //应用信息采集 0:关闭 1:打开
                            if ("1".equals(jo.optString("app_collect"))) {
                                switches.appInfoCollectSwitch = true;
                                PreferenceHelper.putBoolean(context, "SwitchBean_appInfoCollect", true);
                            } else {
                                switches.appInfoCollectSwitch = false;
                                PreferenceHelper.putBoolean(context, "SwitchBean_appInfoCollect", false);
                            }
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else if (response != null) {
                    response.close();
                }
            }
        });

    }

    /**
     * Flags are public fields that callers read directly; the constructor seeds each one from
     * preferences, with false when nothing is stored.
     */
    public static class Switches {
        //页面追踪开关
        public boolean pageTrackingSwitch;
        //崩溃监控开关
        public boolean crashSwitch;
        //应用信息采集 0:关闭 1:打开
        public boolean appInfoCollectSwitch;
        //anr监控开关
        public boolean anrSwitch;

        public Switches(Context context) {
            //页面追踪
            pageTrackingSwitch = PreferenceHelper.getBoolean(context, "SwitchBean_pageTrackingSwitch", false);
            //崩溃监控
            crashSwitch = PreferenceHelper.getBoolean(context, "SwitchBean_crashSwitch", false);
            //应用信息采集,
            appInfoCollectSwitch = PreferenceHelper.getBoolean(context, "SwitchBean_appInfoCollect", false);
            //dvt为3时不采集应用信息
            if ("3".equals(AiolosConstants.DVT)) {
                // dvt "3" disables app info collection whatever value was stored.
                appInfoCollectSwitch = false;
            }
            //anr监控
            anrSwitch = PreferenceHelper.getBoolean(context, "SwitchBean_anrSwitch", false);
        }
    }
}
