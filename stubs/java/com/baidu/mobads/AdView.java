package com.baidu.mobads;

import android.content.Context;

import com.jalnoren.utils.LogUtil;

/**
 * Stand-in for the Baidu ad SDK's app id setting (an ad service, not rebuilt).
 */
public class AdView {

    public static void setAppSid(Context context, String appSid) {
        LogUtil.d("BaiduSdk", "app " + appSid);
    }
}
