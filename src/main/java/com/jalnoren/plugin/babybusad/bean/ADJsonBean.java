/*
 * Gson target for one position's package: four ADDetailBean lists with Lombok getters, each left
 * null when its key is absent.
 */
package com.jalnoren.plugin.babybusad.bean;

import com.jalnoren.bean.ADDetailBean;

import java.util.List;

import lombok.Getter;

/**
 * 广告位数据包的 JSON：商业广告（ad）、独立开屏（inde）、通龄（common）与分龄（specage）自有广告
 */
@Getter
public class ADJsonBean {
    private List<ADDetailBean> ad;
    private List<ADDetailBean> inde;
    private List<ADDetailBean> common;
    private List<ADDetailBean> specage;
}
