/*
 * Buckets a duration in seconds into an analytics label. Each bound is exclusive at the top: 10
 * seconds gives 10-30s, 60 gives 1-3min, and 180 or more gives >3min.
 */
package com.jalnoren.utils;

/**
 * 打点文字
 */
public class AnalysisStrUitl {

    /** 时长（秒）分段：如 45 秒为 "30-60s"；不大于 0 为 "" */
    public static String getDuration4Analytics(long seconds) {
        if (seconds <= 0) {
            return "";
        } else if (seconds < 10) {
            return "0-10s";
        } else if (seconds < 30) {
            return "10-30s";
        } else if (seconds < 60) {
            return "30-60s";
        } else if (seconds < 180) {
            return "1-3min";
        }
        return ">3min";
    }
}
