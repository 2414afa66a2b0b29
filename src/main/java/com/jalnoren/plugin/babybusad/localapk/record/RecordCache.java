/*
 * Keeps an app list as Gson JSON in one SpUtil key chosen by the subclass.
 */
package com.jalnoren.plugin.babybusad.localapk.record;

import android.text.TextUtils;

import com.jalnoren.bean.AppBean;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 应用记录（AppBean 列表的 JSON，最近的在前），存在 SharedPreferences 中
 */
abstract class RecordCache {

    private final String key;

    RecordCache(String key) {
        this.key = key;
    }

    public String getData() {
        return SpUtil.getString(key, "");
    }

    /** 记下一个应用：已有时移到最前并更新时间 */
    public void saveData(String appKey, String appName) {
        // Missing or empty stored data parses to null, so the list starts over empty.
        LinkedList<AppBean> list = new Gson().fromJson(getData(), new TypeToken<LinkedList<AppBean>>() {
        }.getType());
        if (list == null) {
            list = new LinkedList<>();
        }
        // Removing before adding keeps each app key only once. For example, saving B to [A, B]
        // gives [B, A], with B carrying the new time.
        list.removeIf(bean -> TextUtils.equals(bean.getAppKey(), appKey));
        AppBean bean = new AppBean();
        bean.setAppKey(appKey);
        bean.setAppName(appName);
        // The time is milliseconds since the epoch, stored as text.
        bean.setTime(System.currentTimeMillis() + "");
        list.addFirst(bean);
        SpUtil.putString(key, new Gson().toJson(list));
    }

    public void clear() {
        SpUtil.remove(key);
    }
}
