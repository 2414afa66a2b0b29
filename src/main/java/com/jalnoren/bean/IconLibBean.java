/*
 * Read-only icon library response; each data item pairs a list of icon entries with one archive of
 * them all.
 */
package com.jalnoren.bean;

import java.util.List;

import lombok.Getter;

/**
 * 图标库接口的返回：图标列表与全部图标的压缩包
 */
@Getter
public class IconLibBean {
    private String status;
    private List<DataBean> data;

    @Getter
    public static class DataBean {
        private List<IconBean> iconBeen;
        private String logozip;
    }
}
