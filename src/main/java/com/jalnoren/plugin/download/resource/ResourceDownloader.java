/*
 * Starts a background download through DownloadManagerPao, records its progress via SpUtil, and
 * can later unpack a downloaded resource zip. The task id from the latest start is kept in a
 * static field so pauseDownload can pause it, and each new start overwrites it. Progress is stored
 * under the key progress as a string, with 100 on completion and -1 on failure; unzip state goes
 * under unzip_Status.
 */
package com.jalnoren.plugin.download.resource;

import com.jalnoren.app.C;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ZipUtil;

import java.io.File;

public class ResourceDownloader {

    private static String taskId;

    public static void startDownload(String url, String savedFileName, String extension) {
        String fileName;
        String filePath;
        if (".apk".equals(extension)) {
            // For an APK the name is the text between the last slash and the last dot, e.g.
            // a/b/game.v2.apk gives game.v2; savedFileName must have a dot after its last slash or
            // substring throws.
            fileName = savedFileName.substring(savedFileName.lastIndexOf("/") + 1, savedFileName.lastIndexOf("."));
            filePath = C.Path.WONDERLAND_APK_PATH + "/";
        } else {
            // Any other extension is saved under the base name resource inside savedFileName, and
            // unzipResource looks for resource.zip in the directory it is given.
            fileName = "resource";
            filePath = savedFileName;
        }
        String savePath = DownloadManagerPao.getFilePath(url, extension, fileName, filePath);
        taskId = DownloadManagerPao.startSimpleDownload(url, savePath, false, new DownloadListener() {

            @Override
            public void onStart(BaseDownloadInfo baseDownloadInfo) {
            }

            @Override
            public void onDownloading(BaseDownloadInfo baseDownloadInfo) {
                SpUtil.putString("progress", baseDownloadInfo.getProgress() + "");
            }

            @Override
            public void onCompleted(BaseDownloadInfo baseDownloadInfo) {
                SpUtil.putString("progress", "100");
            }

            @Override
            public void onPause(BaseDownloadInfo baseDownloadInfo) {
            }

            @Override
            public void onFailed(BaseDownloadInfo baseDownloadInfo, int errorCode, String msg) {
                SpUtil.putString("progress", "-1");
            }
        });
    }

    /**
     * Unpacks resourcePath/resource.zip into resourcePath/resource; failures are only printed, so
     * callers must read unzip_Status, which stays 0 if unzipping or deletion threw.
     */
    public static void unzipResource(String resourcePath) {
        String outPath = resourcePath + "/resource";
        File resourceFile = new File(outPath + ".zip");
        try {
            unzipFile(resourceFile, outPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压文件
     */
    private static void unzipFile(final File zipFile, final String outPath) throws Exception {
        // 0 marks unzipping as started; 1 is written only after both unzip and zip deletion
        // finish.
        SpUtil.putString("unzip_Status", "0");
        // 解压缩操作
        ZipUtil.unzip(zipFile, outPath);
        // 将解压完的包删除
        SDCardUtil.deleteFile4SDCard(zipFile.getAbsolutePath());
        SpUtil.putString("unzip_Status", "1");
    }


    /**
     * Does nothing before the first startDownload; after that it pauses whichever download was
     * started last.
     */
    public static void pauseDownload() {
        if (taskId != null) {
            DownloadManagerPao.pauseDownload(taskId);
        }
    }
}
