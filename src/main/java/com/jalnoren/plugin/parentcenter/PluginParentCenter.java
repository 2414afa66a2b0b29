/*
 * Gives other plugins the parent center login state and baby info by delegating to the
 * AccountManager singleton, which init sets up.
 */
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

    /** 宝宝生日（毫秒），未登录或未填时为 0 */
    public long getBabyBirthday() {
        // The birthday is stored in seconds and returned in milliseconds: 1500000000 becomes
        // 1500000000000. Not being logged in, or having no baby info, gives 0.
        return isLogin() && AccountManager.INSTANCE.getBabyInfo() != null
                ? AccountManager.INSTANCE.getBabyInfo().getBirthday() * 1000L : 0;
    }

    public void requireLogin(int requestCode) {
        // Login starts from curActivity, and its result is reported under requestCode.
        AccountManager.INSTANCE.requireLogin(App.get().curActivity, requestCode);
    }
}
