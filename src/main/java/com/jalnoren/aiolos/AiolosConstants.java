/*
 * Keeps module-wide values as public static fields that any class may read or overwrite without
 * locking. spv starts as a copy of VERSION, and DVT, platformFlag and deviceType start as copies
 * of mode, so later changes to VERSION or mode do not reach them.
 */
package com.jalnoren.aiolos;

/**
 * 统计模块的全局参数，Aiolos.init 写入应用与设备信息。
 * mode、DVT、platformFlag、deviceType 都是平台类型："1" 普通，"2" 附带旧设备标识，"3" 游戏平台。
 */
public class AiolosConstants {

    public static String packageName;
    public static String appVersion;
    public static String region;
    public static String deviceId;
    public static String sessionId;
    public static String gameId = "";
    public static String osName = "Android";
    public static String VERSION = "8.71";
    public static String spv = VERSION;

    public static String mode = "1";
    public static String DVT = mode;
    public static String platformFlag = mode;
    public static String deviceType = mode;
    public static boolean legacyIds;

    /** 服务器时间与本机时间之差（毫秒），Long.MAX_VALUE 表示尚未校准 */
    public static long timeOffset = Long.MAX_VALUE;
}
