/*
 * Wraps ResourceDownloader to download, unzip and pause a resource package. Progress and unzip
 * status are read back as strings stored through SpUtil, so callers poll them.
 */
package com.jalnoren.plugin.download;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.download.resource.ResourceDownloader;
import com.jalnoren.utils.SpUtil;

/**
 * 资源下载插件：游戏的资源包（或应用安装包）下载、进度与解压状态、解压、暂停
 */
public class PluginDownload extends BasePlugin {

    public void startDownload(String url, String savedFileName, String extension) {
        ResourceDownloader.startDownload(url, savedFileName, extension);
    }

    /** 下载进度："0"-"99"，下完为 "100"，失败为 "-1" */
    public String getProgress() {
        // Returns "0" until the downloader stores a value.
        return SpUtil.getString("progress", "0");
    }

    /** 解压 dir/resource.zip 到 dir/resource */
    public void unzipResource(String dir) {
        ResourceDownloader.unzipResource(dir);
    }

    /** 解压状态："0" 解压中（或失败），"1" 完成 */
    public String getUnzipStatus() {
        // An empty string means no unzip has stored a status yet.
        return SpUtil.getString("unzip_Status", "");
    }

    public void pauseDownload() {
        ResourceDownloader.pauseDownload();
    }
}
