/*
 * Setter-only holder for an MV clip ad: its identity, tracking URLs, the folder with its files and
 * its material list.
 */
package com.jalnoren.bean;

import java.util.List;

import lombok.Setter;

/**
 * MV 贴片广告：素材所在目录与素材
 */
@Setter
public class LocalADBean {
    private String adType;
    private String adId;
    private String folderPath;
    private String vertiserId;
    private String exposureUrl;
    private String clickUrl;
    private List<MaterialBean> mvMaterialList;
}
