/*
 * Lists the package names of installed applications as a JSON array under the key apps, and
 * returns null if building the JSON throws.
 */
package com.jalnoren.aiolos.event;

import android.content.pm.PackageInfo;

import com.jalnoren.aiolos.AiolosConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息采集（开关 app_collect 打开时随上报发送）：本机已安装的应用
 */
public class CollectDataManager {

    private static final CollectDataManager instance = new CollectDataManager();

    public static synchronized CollectDataManager getInstance() {
        return instance;
    }

    public JSONObject getCollectData() {
        try {
            JSONArray apps = new JSONArray();
            // Flag 0 asks for basic PackageInfo only. On newer Android versions, package
            // visibility rules can limit which packages this returns.
            for (PackageInfo info : AiolosConfig.getInstance().getContext().getPackageManager().getInstalledPackages(0)) {
                apps.put(info.packageName);
            }
            return new JSONObject().put("apps", apps);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
