package com.jalnoren.plugin.parentcenter;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.parentcenter.account.AccountManager;

/**
 * 家长中心插件：登录状态经 AccountManager 取自账号插件
 */
public class PluginParentCenter extends BasePlugin {

    @Override
    public void init() {
        AccountManager.INSTANCE.initAccount();
    }

    public boolean isLogin() {
        return AccountManager.INSTANCE.isLoggedIn();
    }

    public void requireLogin(int requestCode) {
        AccountManager.INSTANCE.requireLogin(App.get().curActivity, requestCode);
    }
}
