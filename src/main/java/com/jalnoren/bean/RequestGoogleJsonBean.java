/*
 * Read-only response holding a status and the cross-promotion list data.
 */
package com.jalnoren.bean;

/**
 * 国际版交叉推广列表接口的返回
 */
public class RequestGoogleJsonBean {

    private String status;
    private GoogleDataBean data;

    public String getStatus() {
        return status;
    }

    public GoogleDataBean getData() {
        return data;
    }
}
