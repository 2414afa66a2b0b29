/*
 * Generic server reply that exposes only its data list, typed by T.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 服务器应答：data 为数据列表
 */
public class BaseNetBean<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
