/*
 * Holds a VIP service's id, name and price, all kept as strings and exposed only through getters.
 */
package com.jalnoren.plugin.payview.bean;

/**
 * VIP服务信息：编号、名称、价格（元）
 */
public class VipServiceInfoBean {

    private String id;
    private String name;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
