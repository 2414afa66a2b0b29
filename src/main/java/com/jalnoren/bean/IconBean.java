/*
 * One icon library entry holding an app key, a logo and an update time, readable through Lombok
 * getters.
 */
package com.jalnoren.bean;

import lombok.Getter;

/**
 * 图标库中的一个应用图标
 */
@Getter
public class IconBean {
    private String appKey;
    private String logo;
    private String updatetime;
}
