/*
 * Holds a fallback in-house ad as string fields for the app, links, images, update time and show
 * count, with Lombok accessors.
 */
package com.jalnoren.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 默认（兜底）自有广告：图片在 assets 的 res/img/xx/g/recommend/ 中
 */
@Getter
@Setter
public class DefaultDataBean {
    private String ident;
    private String appKey;
    private String oppoAppKey;
    private String appName;
    private String openUrl;
    private String image;
    private String verticalImage;
    private String localImagePath;
    private String updateTime;
    private String showNum;
}
