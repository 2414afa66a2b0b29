package com.jalnoren.plugin.babybusad.bean;

/**
 * OPPO 商店详情接口的返回（没有读取其中的字段）
 */
public class OppoOpenMarketBean {
}
