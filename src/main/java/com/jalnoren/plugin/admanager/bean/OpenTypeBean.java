/*
 * Holds the switch reply as Gson fills it: a status string and a map from switch name to raw JSON
 * value, which SwitchRepository reads.
 */
package com.jalnoren.plugin.admanager.bean;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * 广告开关接口的返回：data 为开关名到值（"1" 开，"0" 关；默认自有广告为列表）
 */
public class OpenTypeBean {

    private String status;
    private Map<String, JsonElement> data;

    public String getStatus() {
        return status;
    }

    public Map<String, JsonElement> getData() {
        return data;
    }
}
