/*
 * Holds a decoded list reply as Gson fills it: a status plus JsonInfoBean entries. toString prints
 * only the entry count, which is zero when data is null.
 */
package com.jalnoren.plugin.admanager.bean;

import com.jalnoren.bean.JsonInfoBean;

import java.util.List;

/**
 * 交叉推广列表接口解密后的返回
 */
public class RequestJsonBean {

    private String status;
    private List<JsonInfoBean> data;

    public String getStatus() {
        return status;
    }

    public List<JsonInfoBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RequestJsonBean{status=" + status + ", data=" + (data == null ? 0 : data.size()) + "}";
    }
}
