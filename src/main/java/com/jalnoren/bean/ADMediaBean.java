/*
 * Carries the ad that an ad position should show now, read from the in-house ad system's JSON. It
 * holds string fields plus a superApp flag.
 */
package com.jalnoren.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告位当前要展示的广告（自有广告系统给出的 JSON）
 */
@Getter
@Setter
public class ADMediaBean {

    private String adType;
    private String mediaType;
    private String mediaAge;
    private String appKey;
    private String appLink;
    private String adID;
    private String openType;
    private String appImagePath;
    private String localImagePath;
    private String localApkPath;
    private String ident;
    private String showNum;
    private String updateTime;
    private String appName;
    private String appSize;
    private String isSystemBrowser;
    private String video;
    private String videoType;
    private String videoTime;
    private String imageWidth;
    private String imageHeight;
    private String iqyId;
    private String vertiserId;
    private String exposureUrl;
    private String clickUrl;
    private String pm;
    private String cm;
    private String tag;
    private String jumpParams;
    /**
     * A primitive boolean, so it reads false when no value is set.
     */
    private boolean superApp;

    public String getAdType() {
        return adType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaAge() {
        return mediaAge;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getAdID() {
        return adID;
    }

    public String getOpenType() {
        return openType;
    }

    public String getAppImagePath() {
        return appImagePath;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }
}
