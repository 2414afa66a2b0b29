/*
 * Records one app's package key, name and time string, with Lombok accessors.
 */
package com.jalnoren.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 一条应用记录：包名、应用名与时间（毫秒）
 */
@Getter
@Setter
public class AppBean {
    private String appKey;
    private String appName;
    private String time;
}
