package com.jalnoren.plugin.timer.bean;

/**
 * 休息列表的一项
 */
public class RestBean {
}
