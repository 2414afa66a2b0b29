/*
 * Mutable holder with public fields for opening or downloading one recommended app, plus the
 * analytics steps fired along the way.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 打开（下载）一个推荐应用所需的信息与其打点步骤
 */
public class OpenAppBean {

    public String adId;
    public String appKey;
    public String appId;
    public String appName;
    /** 下载地址（或更新链接） */
    public String url;
    public String type;
    public String adType;
    public String describe;
    public List<AnalysisBean> analysisBeanList;

    public OpenAppBean() {
    }

    /**
     * Sets only the URL, app key and app name; every other field stays null.
     */
    public OpenAppBean(String openUrl, String appKey, String appName) {
        this.url = openUrl;
        this.appKey = appKey;
        this.appName = appName;
    }
}
