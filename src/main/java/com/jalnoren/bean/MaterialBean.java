/*
 * Read-only MV material with a position, files, an open type and an app key.
 */
package com.jalnoren.bean;

import lombok.Getter;

/**
 * MV 贴片广告的素材：位置（"1" 片头，"2" 暂停，其他为背景）与其文件（逗号分隔）
 */
@Getter
public class MaterialBean {
    private String position;
    private String fileName;
    private String openType;
    private String appKey;
}
