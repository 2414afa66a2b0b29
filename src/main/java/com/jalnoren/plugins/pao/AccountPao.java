/*
 * Looks up the Account plugin by name on each call and casts it. Login, paid and privacy calls are
 * forwarded only when the plugin is present.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.account.PluginAccount;
import com.jalnoren.utils.PluginUtil;

/**
 * 账号插件（Account）的访问入口；插件不在应用内时未登录、未付费，不打开界面
 */
public class AccountPao {

    private static PluginAccount plugin() {
        return (PluginAccount) PluginUtil.INSTANCE.getPlugin("Account");
    }

    public static boolean isLogin() {
        return plugin() != null && plugin().isLogin();
    }

    /** 已登录的会员 */
    public static boolean isPaid() {
        // Like isLogin, this is false whenever the plugin is missing.
        return plugin() != null && plugin().isPaid();
    }

    /** 打开隐私协议界面 */
    public static void showWebPrivacyAgreementActivity() {
        if (plugin() != null) {
            plugin().showWebPrivacyAgreementActivity();
        }
    }
}
