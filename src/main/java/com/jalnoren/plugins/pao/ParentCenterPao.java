package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.parentcenter.PluginParentCenter;
import com.jalnoren.utils.PluginUtil;

/**
 * 家长中心插件（ParentCenter）的访问入口；插件不在应用内时未登录
 */
public class ParentCenterPao {

    public static boolean isLogin() {
        PluginParentCenter plugin = (PluginParentCenter) PluginUtil.INSTANCE.getPlugin("ParentCenter");
        return plugin != null && plugin.isLogin();
    }
}
