package com.jalnoren.bean;

/**
 * 广告位当前要展示的广告（自有广告系统给出的 JSON）
 */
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
