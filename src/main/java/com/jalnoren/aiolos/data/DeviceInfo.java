package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 页面记录（PageTracker）：场景记录的 osVersion 为空串，页面记录的 osVersion 为页面名
 */
@Getter
@Setter
public class DeviceInfo {
    private String deviceName;
    private String model;
    private String brand;
    private String osVersion = "";
    private String language;
    private String region;
    private String networkType;
    private String carrier;
    private String product;
    private String manufacturer;
    private String board;
    private long memory;
    private long uptime;
    private long timestamp;
    private int storage;
    private int screenDensity;
    private int width;
    private int height;
}
