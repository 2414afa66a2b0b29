/*
 * Generic server reply that wraps a typed payload and a message.
 */
package com.jalnoren.bean;

/**
 * 服务器应答：status 为 "1" 时成功，data 为数据，info 为提示信息
 */
public class BaseRespBean<T> {

    private String status;
    private String info;
    private T data;

    /**
     * A missing status reads as not successful.
     */
    public boolean isSuccess() {
        return "1".equals(status);
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
