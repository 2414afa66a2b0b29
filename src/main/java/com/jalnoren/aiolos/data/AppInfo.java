/*
 * Holder of application identity that has an all-field constructor and getters from Lombok, and no
 * setters.
 */
package com.jalnoren.aiolos.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 应用信息：appKey、包名、版本、渠道
 */
@Getter
@AllArgsConstructor
public class AppInfo {
    private String appKey;
    private String packageName;
    private String appVersion;
    private String channelId;
}
