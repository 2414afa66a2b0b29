/*
 * Holds one ad entry from an ad position's data package as string fields with Lombok getters and
 * setters. It also carries a list of target regions and a list of MV materials.
 */
package com.jalnoren.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告位数据包中的一条广告（商业广告或自有广告）
 */
@Getter
@Setter
public class ADDetailBean {
    private String id;
    private String ident;
    private String adType;
    private String mediaType;
    private String mediaAge;
    private String updateTime;
    private String modifiedTime;
    private String showNum;
    private String startTime;
    private String endTime;
    private String image;
    private String verticalImage;
    private String localImagePath;
    private String adZip;
    private String zipName;
    private String video;
    private String videoType;
    private String videoTime;
    private String imageWidth;
    private String imageHeight;
    private String iqyId;
    private String openType;
    private String openUrl;
    private String unlockUrl;
    private String isSystemBrowser;
    private String appKey;
    private String oppoAppKey;
    private String appName;
    private String appSize;
    private String isPush;
    /** 投放的应用（包名，逗号分隔）、渠道（逗号分隔）、地区 */
    private String showApps;
    private String channel;
    private String regionCountry;
    /**
     * Regions where the ad may run, each given as a province and city pair.
     */
    private List<RegionListBean> regionList;
    /** "2"：移动网络下也可下载 */
    private String dlNetType;
    private String vertiserId;
    private String exposureUrl;
    private String clickUrl;
    private String pm;
    private String cm;
    private String tag;
    /**
     * Materials for MV clip ads, each tied to a play position and its files.
     */
    private List<MaterialBean> mvMaterialList;
}
