/*
 * Read-only data for the exit-screen ad.
 */
package com.jalnoren.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * 退屏界面的数据（退屏广告位的广告，即 ADMediaBean 的 JSON）
 */
@Getter
public class ShutdownBean {

    /**
     * These SerializedName keys map the ADMediaBean-style JSON names localImagePath, jumpParams
     * and appLink onto image, params and openUrl.
     */
    @SerializedName("localImagePath")
    private String image;
    private String appKey;
    @SerializedName("jumpParams")
    private String params;
    @SerializedName("appLink")
    private String openUrl;
    private String appName;
    private String ident;
    private String updateTime;
    private String showNum;
}
