/*
 * Mutable bean of string fields for one track: its id, sub-position, click time, SDK version,
 * target package and action type.
 */
package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 轨迹记录（TrackLogic），也是跳转追踪 targetapp 广播的内容
 */
@Getter
@Setter
public class TrackRecord {
    private String trackId;
    private String subPosition;
    private String clickTime;
    private String sdkVersion;
    private String targetPackage;
    private String trackCs;
    private String actType;
}
