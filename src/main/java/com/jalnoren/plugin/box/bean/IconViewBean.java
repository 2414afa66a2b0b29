/*
 * Holds one icon entry read by Gson. The JSON keys localImagePath and appLink fill iconPath and
 * openUrl, the other fields use their own names, and Lombok generates the getters.
 */
package com.jalnoren.plugin.box.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * 盒子中的一个图标：图标路径（模式 0 在 assets 中，其他模式为文件）、下载地址、应用名与包名；
 * 可由自有广告的本地盒子数据（ADMediaBean 的 JSON）读出
 */
@Getter
public class IconViewBean {
    @SerializedName("localImagePath")
    private String iconPath;
    @SerializedName("appLink")
    private String openUrl;
    private String appName;
    private String appKey;
    private String adType;
}
