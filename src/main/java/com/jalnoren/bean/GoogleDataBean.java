/*
 * Wraps the list of entries in the international cross-promotion data.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 国际版交叉推广列表的数据
 */
public class GoogleDataBean {

    private List<JsonInfoBean> list;
}
