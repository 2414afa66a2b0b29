/*
 * Tracks one download task. Its id, URL and target path are fixed at construction. The downloader
 * overwrites state, byte counts and error details through update and setError, and progress is
 * derived from the byte counts.
 */
package com.jalnoren.bean;

/**
 * 一个下载任务：地址、保存路径、已下载与总字节数、进度（0-100）和状态
 */
public class BaseDownloadInfo {

    /**
     * Download states; a new instance holds 0, which matches none of them until update is called.
     */
    public static final int STATE_START = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_FAILED = 5;

    private final String id;
    private final String url;
    private final String filePath;
    private long soFarBytes;
    private long totalBytes;
    private int downloadState;
    private int errorCode;
    private String errorMessage;

    public BaseDownloadInfo(String id, String url, String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }

    public void update(int downloadState, long soFarBytes, long totalBytes) {
        this.downloadState = downloadState;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
    }

    public void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSoFarBytes() {
        return soFarBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Returns a truncated integer percentage, so 512 of 2048 bytes gives 25 and 1023 of 2048 gives
     * 49. An unknown or zero total gives 0 instead of dividing by zero.
     */
    public int getProgress() {
        return totalBytes <= 0 ? 0 : (int) (soFarBytes * 100 / totalBytes);
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
