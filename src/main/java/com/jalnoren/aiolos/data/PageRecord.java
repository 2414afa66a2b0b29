/*
 * Mutable bean for one screen or page visit: its source and exit names, device details, start
 * times, stay duration and counters. spriteName alone starts as an empty string, other strings
 * start as null and numbers start as zero.
 */
package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 页面记录（PageTracker）：场景记录的 spriteName 为空串，页面记录的 spriteName 为页面名
 */
@Getter
@Setter
public class PageRecord {
    private String sessionId;
    private String screenName;
    private String sourceScreen;
    private String spriteName = "";
    private String sourceSprite;
    private String exitSprite;
    private String exitScreen;
    private String carrier;
    private String product;
    private String manufacturer;
    private String board;
    private long screenStartTime;
    private long stayDuration;
    private long spriteStartTime;
    private int screenIndex;
    private int viewCount;
    private int pageIndex;
    private int globalIndex;
}
