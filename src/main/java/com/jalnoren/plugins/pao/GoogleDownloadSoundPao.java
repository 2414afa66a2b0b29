/*
 * The sound path query always returns an empty path, so no downloaded sound location is ever
 * reported.
 */
package com.jalnoren.plugins.pao;

/**
 * Google 声音资源下载插件（GoogleDownloadSound）的访问入口；插件不在应用内，没有下载的声音资源（路径为 ""）。
 */
public class GoogleDownloadSoundPao {

    public static String gameGetSoundPath() {
        return "";
    }
}
