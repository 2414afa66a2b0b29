/*
 * Exposes account state to the plugin host by delegating to AccountHelper. init loads the saved
 * login, so isLogin and isPaid read the stored data only once init has run.
 */
package com.jalnoren.plugin.account;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.account.activity.WebPrivacyAgreementActivity;
import com.jalnoren.plugin.account.bean.UserInfoBean;
import com.jalnoren.plugin.account.common.AccountHelper;
import com.jalnoren.utils.UIUtil;

/**
 * 账号插件：登录信息、会员、隐私协议
 */
public class PluginAccount extends BasePlugin {

    @Override
    public void init() {
        AccountHelper.INSTANCE.initData();
    }

    public boolean isLogin() {
        return AccountHelper.INSTANCE.isLogin();
    }

    public boolean isPaid() {
        UserInfoBean userInfo = AccountHelper.INSTANCE.getUserInfo();
        // A missing user counts as not paid.
        return userInfo != null && userInfo.isVip();
    }

    public void showWebPrivacyAgreementActivity() {
        // Starts the privacy agreement screen from the application context through UIUtil.
        UIUtil.startActivityForResult(new Intent(App.get(), WebPrivacyAgreementActivity.class));
    }
}
