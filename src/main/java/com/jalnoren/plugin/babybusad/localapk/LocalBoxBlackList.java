/*
 * Configures the shared local-app list logic for the box, with all three list types enabled and
 * data stored under "box". getBlackListJson joins the uninstalled, enjoyed and unopened lists in
 * that order into one JSON array and skips any null list.
 */
package com.jalnoren.plugin.babybusad.localapk;

import com.jalnoren.bean.ADMediaBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地盒子的应用列表：卸载了的安装包、会玩的和没有进入过的应用，各自展示过一次后进入黑名单
 */
public class LocalBoxBlackList extends LocalApkBlackListBase {

    public LocalBoxBlackList() {
        logTag = LocalApkManager.displayName;
        enabled = true;
        enjoyEnabled = true;
        unopenedEnabled = true;
        setStorageKey("box");
    }

    @Override
    public String getBlackListJson() {
        List<ADMediaBean> ads = new ArrayList<>();
        for (List<ADMediaBean> list : Arrays.asList(getUninstallAds(), getEnjoyAds(), getUnopenedAds())) {
            if (list != null) {
                ads.addAll(list);
            }
        }
        return new Gson().toJson(ads);
    }

    /** 不限个数 */
    @Override
    public int getMaxShowCount() {
        return 0;
    }
}
