/*
 * Downloads over one shared OkHttp client, with all shared state in static concurrent maps. CALLS
 * maps task ids to live calls, PAUSED marks ids whose cancellation means pause, INFOS keeps the
 * latest info per save path, and WRITERS records which task owns a path's plain .tmp file. Every
 * public start method goes through start, which reports START, streams the body on an OkHttp
 * callback thread, runs an optional after-step and reports COMPLETED. Any HTTP error or
 * IOException goes to fail, which reports PAUSE for a paused id and onFailed otherwise.
 */
package com.jalnoren.plugins.pao;

import android.text.TextUtils;

import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载：文件先写到“保存路径.tmp”，下完后改名为保存路径；状态与进度在主线程交给 DownloadListener。
 * 不重新开始（restart 为 false）时，从已下载的部分接着下载（服务器支持时）；暂停的任务留下已下载的部分。
 * 每个保存路径最近一次下载的信息留着，可按地址或保存路径查询、暂停、取消
 */
public class DownloadManagerPao {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Entries are removed on completion and in fail, so only running calls remain here.
     */
    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();
    /**
     * An id is added just before its call is cancelled and removed by fail, which reports PAUSE
     * instead of an error for it.
     */
    private static final Set<String> PAUSED = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by save path, so a new download to the same path replaces the earlier info. Entries
     * are removed only by cancelByFilePath.
     */
    private static final Map<String, BaseDownloadInfo> INFOS = new ConcurrentHashMap<>();
    /** 保存路径 → 正在写“保存路径.tmp”的任务 id */
    private static final Map<String, String> WRITERS = new ConcurrentHashMap<>();

    /** 下完后、报告完成前要做的事（解压、安装） */
    private interface AfterDownload {
        /**
         * An IOException thrown here sends the task to fail instead of completion.
         */
        void run() throws IOException;
    }

    /**
     * 保存路径：目录下的 fileName + extension；fileName 为空时用地址中的文件名，extension 为 null 时用地址中的扩展名
     */
    public static String getFilePath(String url, String extension, String fileName, String dir) {
        // If StringUtil gives game.zip and game for a URL, a null extension becomes .zip, and an
        // empty fileName yields dir/game.zip.
        String urlName = StringUtil.getFileNameWithOutExtension(url);
        if (extension == null) {
            extension = StringUtil.getFileName(url).substring(urlName.length());
        }
        return new File(dir, (TextUtils.isEmpty(fileName) ? urlName : fileName) + extension).getPath();
    }

    /** 开始下载，返回任务 id */
    public static String startSimpleDownload(String url, String filePath, boolean restart, DownloadListener listener) {
        return start(url, filePath, restart, listener, null);
    }

    /** 下载；标题、图标与 notify 是给通知栏的，这里没有通知栏 */
    public static String startDownload(String url, String title, String filePath, String iconUrl, boolean notify,
                                       boolean restart, DownloadListener listener) {
        return start(url, filePath, restart, listener, null);
    }

    /** 下载安装包，install 时下完后安装 */
    public static String startDownloadApk(String url, String title, String filePath, String iconUrl, String packageName,
                                          boolean install, boolean notify, boolean restart, String appId, DownloadListener listener) {
        // The after-step only posts installation to the main thread and returns. Without install
        // there is no after-step.
        return start(url, filePath, restart, listener,
                install ? () -> UIUtil.postTaskSafely(() -> ApkUtil.installApk(new File(filePath))) : null);
    }

    /** 下载 zip，下完后解压到 unZipPath */
    public static String startDownloadZip(String url, String title, String filePath, String iconUrl, String unZipPath,
                                          boolean notify, boolean restart, DownloadListener listener) {
        // Unzipping runs on the download thread before COMPLETED is reported. An unzip IOException
        // becomes a failure even though the file has already been renamed into place.
        return start(url, filePath, restart, listener, () -> ZipUtil.unzip(filePath, unZipPath));
    }

    private static String start(String url, String filePath, boolean restart, DownloadListener listener, AfterDownload after) {
        // Each call gets a fresh random id, even for a URL and path already being downloaded.
        BaseDownloadInfo info = new BaseDownloadInfo(UUID.randomUUID().toString(), url, filePath);
        // Replaces any earlier info for this path, so lookups by path see only the newest task.
        INFOS.put(filePath, info);
        // 同一保存路径已在下载时，另用一个临时文件，两个任务不写同一个文件
        File tmp = new File(WRITERS.putIfAbsent(filePath, info.getId()) == null ? filePath + ".tmp" : filePath + "." + info.getId() + ".tmp");
        if (restart) {
            // Deleting the temp file makes the offset 0 below, so no Range header is sent.
            tmp.delete();
        }
        // length is 0 for a missing file. For example, 4096 bytes left from a paused run give
        // offset 4096.
        long offset = tmp.length();
        report(info, listener, BaseDownloadInfo.STATE_START, 0, 0);
        Request.Builder request = new Request.Builder().url(url);
        if (offset > 0) {
            // Requests the bytes from offset to the end, for example bytes=4096-.
            request.header("Range", "bytes=" + offset + "-");
        }
        Call task = CLIENT.newCall(request.build());
        // Registered before enqueue, so pauseDownload can find the call as soon as the id is
        // returned.
        CALLS.put(info.getId(), task);
        task.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancellations both arrive here; fail tells a pause apart by
                // checking PAUSED.
                fail(info, listener, -1, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early
                // return.
                try (Response r = response) {
                    // A non-2xx status fails with the HTTP code and message; for example, 404
                    // becomes error 404.
                    if (!r.isSuccessful()) {
                        fail(info, listener, r.code(), r.message());
                        return;
                    }
                    // Only 206 means the server honoured Range. Any other success starts from
                    // zero, and the temp file is opened without append, which truncates it.
                    boolean resume = r.code() == 206;
                    long soFar = resume ? offset : 0;
                    // For a 206, contentLength is the remaining size; for example, offset 4096
                    // plus 6000 remaining gives a total of 10096.
                    long total = soFar + r.body().contentLength();
                    tmp.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp, resume)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            // getProgress is sampled before the update, so the listener is called
                            // only when it changes, not on every 8192-byte read.
                            int progress = info.getProgress();
                            soFar += n;
                            info.update(BaseDownloadInfo.STATE_DOWNLOADING, soFar, total);
                            if (info.getProgress() != progress) {
                                report(info, listener, BaseDownloadInfo.STATE_DOWNLOADING, soFar, total);
                            }
                        }
                    }
                    // Throwing here routes the task through fail, which reports PAUSE and keeps
                    // the temp file for the next start without restart.
                    if (PAUSED.contains(info.getId())) {
                        throw new IOException("paused"); // 已读完缓冲的内容时 cancel 不会打断读取
                    }
                    File file = new File(filePath);
                    file.delete();
                    // A failed rename is handled like any other download error.
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed: " + filePath);
                    }
                    if (after != null) {
                        after.run();
                    }
                    // Bookkeeping is cleared here only after the after-step succeeds; if the
                    // after-step throws, fail clears it instead.
                    CALLS.remove(info.getId());
                    // The two-argument remove drops the entry only if this task owns it, so a task
                    // using a per-id temp file leaves the owner's claim in place.
                    WRITERS.remove(filePath, info.getId());
                    // COMPLETED reports a total equal to the bytes written.
                    report(info, listener, BaseDownloadInfo.STATE_COMPLETED, soFar, soFar);
                } catch (IOException e) {
                    fail(info, listener, -1, String.valueOf(e));
                }
            }
        });
        // Returned at once while the download continues asynchronously.
        return info.getId();
    }

    /** 暂停任务（之后不重新开始地再次下载即接着下载） */
    public static void pauseDownload(String id) {
        Call call = CALLS.get(id);
        // Finished or unknown ids are ignored, since only live calls are kept in CALLS.
        if (call != null) {
            // Marked before cancel, so the failure that the cancellation triggers is reported as
            // PAUSE.
            PAUSED.add(id);
            call.cancel();
        }
    }

    public static void pauseByUrl(String url) {
        // By path this pauses the newest task for that path; by URL it pauses whichever stored
        // info the scan meets first.
        pause(getDownloadInfoByUrl(url));
    }

    public static void pauseByFilePath(String filePath) {
        pause(getDownloadInfoByFilePath(filePath));
    }

    private static void pause(BaseDownloadInfo info) {
        if (info != null) {
            pauseDownload(info.getId());
        }
    }

    public static void cancelByUrl(String url, boolean deleteFile) {
        BaseDownloadInfo info = getDownloadInfoByUrl(url);
        if (info != null) {
            cancelByFilePath(info.getFilePath(), deleteFile);
        }
    }

    /** 取消：停下任务、删去已下载的部分（deleteFile 时连下完的文件），之后不再有它的下载信息 */
    public static void cancelByFilePath(String filePath, boolean deleteFile) {
        // The info is removed first, so later lookups by URL or path find nothing. The cancelled
        // task's listener then hears onPause, not a failure.
        pause(INFOS.remove(filePath));
        new File(filePath + ".tmp").delete();
        if (deleteFile) {
            new File(filePath).delete();
        }
    }

    /** 保存路径最近一次下载的信息，没有时为 null */
    public static BaseDownloadInfo getDownloadInfoByFilePath(String filePath) {
        return INFOS.get(filePath);
    }

    public static BaseDownloadInfo getDownloadInfoByUrl(String url) {
        // Linear scan over INFOS. When several paths share a URL, which info is returned depends
        // on map iteration order.
        for (BaseDownloadInfo info : INFOS.values()) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    private static void report(BaseDownloadInfo info, DownloadListener listener, int state, long soFar, long total) {
        // info is updated before posting, and the listener receives that same object, so it sees
        // whatever state the info holds when the posted task runs.
        info.update(state, soFar, total);
        if (listener != null) {
            UIUtil.postTaskSafely(() -> {
                if (state == BaseDownloadInfo.STATE_START) {
                    listener.onStart(info);
                } else if (state == BaseDownloadInfo.STATE_DOWNLOADING) {
                    listener.onDownloading(info);
                } else if (state == BaseDownloadInfo.STATE_PAUSE) {
                    listener.onPause(info);
                } else {
                    // Every other state passed here goes to onCompleted; in this class that state
                    // is only COMPLETED.
                    listener.onCompleted(info);
                }
            });
        }
    }

    private static void fail(BaseDownloadInfo info, DownloadListener listener, int errorCode, String message) {
        // Clears the live call and, if this task owns it, the .tmp claim, so a later start can
        // reuse the plain temp file.
        CALLS.remove(info.getId());
        WRITERS.remove(info.getFilePath(), info.getId());
        // remove both tests and clears the pause mark, so one pause yields one PAUSE report and
        // the temp file is kept for resuming.
        if (PAUSED.remove(info.getId())) {
            report(info, listener, BaseDownloadInfo.STATE_PAUSE, info.getSoFarBytes(), info.getTotalBytes());
            return;
        }
        LogUtil.e("download", info.getUrl() + " failed: " + errorCode + " " + message);
        info.setError(errorCode, message);
        // The stored state becomes FAILED with the last known byte counts, for example 4096 of
        // 10096.
        info.update(BaseDownloadInfo.STATE_FAILED, info.getSoFarBytes(), info.getTotalBytes());
        if (listener != null) {
            // onFailed gets the same code and message, with -1 for exceptions.
            UIUtil.postTaskSafely(() -> listener.onFailed(info, errorCode, message));
        }
    }
}
