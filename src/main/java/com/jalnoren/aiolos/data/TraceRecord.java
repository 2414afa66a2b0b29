/*
 * Mutable bean of string fields describing one jump between a source app and a target app. It
 * includes both packages and their versions, the track id, and the click and activation times.
 */
package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 跳转追踪记录（AppTraceManager，上报为 "utm"）
 */
@Getter
@Setter
public class TraceRecord {
    private String type;
    private String sourcePackage;
    private String targetPackage;
    private String sourceVersion;
    private String targetVersion;
    private String trackId;
    private String subPosition;
    private String actType;
    private String clickTime;
    private String activityTime;
    private String trackCs;
}
