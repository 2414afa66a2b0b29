/*
 * Gson-filled record with Lombok accessors; counts and times are all kept as strings.
 */
package com.jalnoren.plugin.babybusad.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个商业广告的展示次数（curShowNum）与上限（showNum）
 */
@Getter
@Setter
public class AdShowNumBean {
    private String ident;
    private String updateTime;
    private String showNum;
    private String curShowNum;
}
