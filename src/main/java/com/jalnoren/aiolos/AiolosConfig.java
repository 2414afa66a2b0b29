/*
 * Holds one shared, mutable set of settings: the application Context, appKey, channel and debug
 * flag. init stores them and the getters hand them to the rest of the module. Until init runs,
 * every getter returns null or false.
 */
package com.jalnoren.aiolos;

import android.content.Context;

/**
 * 统计模块的配置：应用 Context、appKey、渠道、调试开关（Aiolos.init 写入）
 */
public class AiolosConfig {

    private static final AiolosConfig instance = new AiolosConfig();

    private Context context;
    private String appKey;
    private String channel;
    private boolean debug;

    public static synchronized AiolosConfig getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String channel, boolean debug) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebug() {
        return debug;
    }
}
