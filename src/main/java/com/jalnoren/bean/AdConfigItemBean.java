/*
 * Describes one ad platform config entry, set through its constructors, with an orientation that
 * can be set later.
 */
package com.jalnoren.bean;

/**
 * 一条广告平台配置：平台（advertiserType）、广告形式（adFormat）、平台应用 id、广告位 id
 */
public class AdConfigItemBean {

    private String advertiserType;
    private String adFormat;
    private String adAppId;
    private String adUnitId;
    /** 展示方向，展示 Banner 时写入 */
    private int orientation;

    /**
     * Fills the platform app id and ad unit id with empty strings, so their getters return ""
     * rather than null.
     */
    public AdConfigItemBean(String advertiserType, String adFormat) {
        this(advertiserType, adFormat, "", "");
    }

    public AdConfigItemBean(String advertiserType, String adFormat, String adAppId, String adUnitId) {
        this.advertiserType = advertiserType;
        this.adFormat = adFormat;
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
    }

    public String getAdvertiserType() {
        return advertiserType;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Orientation has no getter here; it stays 0 until this setter is called.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
