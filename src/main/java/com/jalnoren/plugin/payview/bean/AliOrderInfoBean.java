package com.jalnoren.plugin.payview.bean;

/**
 * 支付宝订单信息
 */
public class AliOrderInfoBean {
}
