package com.jalnoren.bean;

/**
 * 交叉推广列表中的一项：广告位数据包（file）与其更新时间
 */
public class JsonInfoBean {

    private String file;
    private String updatetime;
}
