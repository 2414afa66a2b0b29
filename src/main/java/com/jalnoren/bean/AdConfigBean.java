/*
 * Exposes the ad-config response read-only; each data map goes from an ad position key to that
 * position's platform config list.
 */
package com.jalnoren.bean;

import java.util.List;
import java.util.Map;

/**
 * 广告配置接口的返回：data 的第一项按广告位（"17" Banner，"1" 开屏）给出平台配置列表
 */
public class AdConfigBean {

    private String status;
    private List<Map<String, List<AdConfigItemBean>>> data;

    public String getStatus() {
        return status;
    }

    public List<Map<String, List<AdConfigItemBean>>> getData() {
        return data;
    }
}
