/*
 * Constant event ids for shutdown-page analytics. ShutdownAnalytics passes shutdownCloseId,
 * marketJumpId and jumpTagEventId to Aiolos recordEvent, and uses trackingKey as the key for
 * startTrack.
 */
package com.jalnoren.plugin.shutdown.analytics;

/**
 * 描    述：关屏页所用到的事件Id
 */
public interface EventKeys {
    String shutdownShowId = "2645A537-A098-2B51-0918-C813EB92F705";
    String shutdownCloseId = "D2EE7369-DA14-8BE1-2410-B7BCC432907B";
    String shutdownSkipId = "AF4B3591-FEDA-6467-85DB-53DA7A0AC756";
    String shutdownTapId = "BC681938-802A-A877-4978-F95274ED829A";
    String trackingKey = "ZMT002";
    String jumpEventId = "A817D6AF-E01B-F37E-6CD5-462CC746AC2A";
    // 记录关屏页跳转方式
    String marketJumpId = "18463B8F-FCF6-8CB8-72FA-7054187F0B90";
    // 记录跳转方式及位置
    String jumpTagEventId = "FC66F982-D575-9D36-9E80-072D294A3455";
}
