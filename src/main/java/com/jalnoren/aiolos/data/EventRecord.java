/*
 * Mutable bean for one event, with all fields as strings. EventLogic.flushEvents writes each field
 * under a short JSON key such as eid or etm.
 */
package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 一条事件记录（EventLogic 缓存）：value 为事件值（会话事件为时长），extra 为第二个值，signal 为记录类型
 */
@Getter
@Setter
public class EventRecord {
    private String eventId;
    private String eventTime;
    private String sessionId;
    private String value;
    private String extra;
    private String signal;
    private String region;
}
