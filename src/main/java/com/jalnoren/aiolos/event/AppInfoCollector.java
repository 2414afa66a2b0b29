/*
 * Builds a new AppInfo on each call from the current AiolosConfig key and channel and the package
 * name and version held in AiolosConstants. Before init, these values are null.
 */
package com.jalnoren.aiolos.event;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.data.AppInfo;

/**
 * 应用信息：appKey、包名、版本、渠道
 */
public class AppInfoCollector {

    private static final AppInfoCollector instance = new AppInfoCollector();

    public static synchronized AppInfoCollector getInstance() {
        return instance;
    }

    public AppInfo getAppInfo() {
        AiolosConfig config = AiolosConfig.getInstance();
        return new AppInfo(config.getAppKey(), AiolosConstants.packageName, AiolosConstants.appVersion, config.getChannel());
    }
}
