/*
 * Looks up the ParentCenter plugin by name through PluginUtil on every call, and forwards the
 * login state, birthday and login requests to it. Each method tolerates a missing plugin: login
 * reads false, the birthday reads 0 and a login request is dropped.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.parentcenter.PluginParentCenter;
import com.jalnoren.utils.PluginUtil;

/**
 * 家长中心插件（ParentCenter）的访问入口；插件不在应用内时未登录
 */
public class ParentCenterPao {

    public static boolean isLogin() {
        // The cast runs before the null check; a null lookup casts fine, but an object of another
        // type would throw ClassCastException.
        PluginParentCenter plugin = (PluginParentCenter) PluginUtil.INSTANCE.getPlugin("ParentCenter");
        return plugin != null && plugin.isLogin();
    }

    /** 宝宝生日（毫秒），插件不在、未登录或未填时为 0 */
    public static long getBabyBirthday() {
        PluginParentCenter plugin = (PluginParentCenter) PluginUtil.INSTANCE.getPlugin("ParentCenter");
        return plugin == null ? 0 : plugin.getBabyBirthday();
    }

    /** 未登录时拉起登录，登录后把 requestCode 的结果交给各插件 */
    public static void requireLogin(int requestCode) {
        PluginParentCenter plugin = (PluginParentCenter) PluginUtil.INSTANCE.getPlugin("ParentCenter");
        if (plugin != null) {
            plugin.requireLogin(requestCode);
        }
    }
}
