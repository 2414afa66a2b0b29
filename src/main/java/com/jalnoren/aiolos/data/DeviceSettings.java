package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 一条事件记录（EventLogic 缓存）：appKey 为事件 id，versionName 为时间，buildNumber 为会话 id，
 * channel 为事件值（会话事件为时长），extra 为第二个值，signal 为记录类型
 */
@Getter
@Setter
public class DeviceSettings {
    private String appKey;
    private String versionName;
    private String buildNumber;
    private String channel;
    private String extra;
    private String signal;
    private String region;
}
