/*
 * Mutable bean of device attributes. Lombok generates a getter and setter for each field, and
 * every field stays null until something sets it.
 */
package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 设备信息（DeviceInfoCollector 采集，随上报发送）
 */
@Getter
@Setter
public class DeviceInfo {
    private String deviceId;
    private String bundleId;
    private String brand;
    private String deviceType;
    private String osVersion;
    private String platformType;
    private String resolution;
    private String locale;
    private String imei;
    private String mac;
    private String androidId;
    private String btId;
}
