/*
 * Read-only target region with a province field and a city field.
 */
package com.jalnoren.bean;

import lombok.Getter;

/**
 * 广告投放的地区
 */
@Getter
public class RegionListBean {
    private String provinces;
    private String city;
}
