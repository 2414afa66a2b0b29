/*
 * Mutable Lombok record of app key, shown count and list type, all kept as strings.
 */
package com.jalnoren.plugin.babybusad.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 本地盒子中一个应用的展示次数，按列表类型（uninstall、enjoy、unopened）
 */
@Getter
@Setter
public class ShowNumBean {
    private String appKey;
    private String curShowNum;
    private String localApkType;
}
