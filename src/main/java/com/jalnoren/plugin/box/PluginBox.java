/*
 * Shows a list of app icons in a dialog over the current Activity and returns the list so callers
 * can change it later. openLocalBox parses the local box JSON from BBAdSystemPao into IconViewBean
 * items and shows them with mode 2. Only after the dialog is up does it record one show per item.
 */
package com.jalnoren.plugin.box;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.plugin.box.icon.IconListView;
import com.jalnoren.plugin.box.icon.IconRecyclerView;
import com.jalnoren.plugins.pao.BBAdSystemPao;

import java.util.List;

/**
 * 图标盒子插件：在当前界面上显示一组图标（IconRecyclerView），点击按模式打开、安装、到市场或下载；
 * 本地盒子为自有广告插件给出的本地应用（已下载的安装包、会玩的与未进入的应用），按模式 2 处理（安装或打开），展示过的应用记一次展示
 */
public class PluginBox extends BasePlugin {

    /** 显示图标盒子，返回其列表以便更新；没有界面时为 null */
    public IconListView showIcons(int mode, List<IconViewBean> icons) {
        // With no current Activity there is no window to attach the dialog to, so null tells the
        // caller that nothing was shown.
        Activity activity = App.get().getCurrentAct();
        if (activity == null) {
            return null;
        }
        IconRecyclerView list = new IconRecyclerView(activity, mode, App.get().isScreenVertical);
        list.setIcons(icons);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(list);
        dialog.show();
        return list;
    }

    public void openLocalBox() {
        List<IconViewBean> icons = new Gson().fromJson(BBAdSystemPao.getLocalBoxData(), new TypeToken<List<IconViewBean>>() {
        }.getType());
        // The order is needed: showIcons runs only for a non-empty list, and shows are recorded
        // only when it returned a list.
        if (icons != null && !icons.isEmpty() && showIcons(2, icons) != null) {
            for (IconViewBean icon : icons) {
                BBAdSystemPao.recordLocalBoxShow(icon.getAppKey(), icon.getAdType());
            }
        }
    }
}
