/*
 * Routes download requests to DownloadManagerPao. handle dispatches on the request's method name
 * to one action method. Each action reads its parameters by key through the inherited getString
 * and getBoolean helpers and makes one DownloadManagerPao call. Start, pause and cancel actions
 * then report success, while the two query actions turn the returned BaseDownloadInfo into a JSON
 * string with toJsonString. Every method except the constructor first offers itself to the Robust
 * patch hook and returns at once if a patch handles it.
 */
package com.jalnoren.bbmodule.system.route.action;

import android.text.TextUtils;

import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResult;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :  下载插件路由
 */
public class DownloadRouteHandler extends RouteHandler {
    /**
     * Robust hot-patch redirect shared by all instances of this class. When it is null, or the
     * installed patch does not cover a method, PatchProxy.proxy reports unsupported and the normal
     * body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public DownloadRouteHandler(String module) {
        super(module);
    }

    @Override
    public void handle(RouteRequest request) {
        // If an installed patch supports this method, the patch has already done the work, so the
        // original body is skipped.
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "do(c)", new Class[]{RouteRequest.class}, Void.TYPE).isSupported) {
            return;
        }
        // The base handler gets the request before dispatch. The switch runs at most one action,
        // and a method name it does not know falls to default, which sets no result in this class.
        super.handle(request);
        switch (request.method) {
            case "startDownload":
                startDownload();
                break;
            case "startSimpleDownload":
                startSimpleDownload();
                break;
            case "startApkDownload":
                startApkDownload();
                break;
            case "startZipDownload":
                startZipDownload();
                break;
            case "pauseByUrl":
                pauseByUrl();
                break;
            case "pauseByFilePath":
                pauseByFilePath();
                break;
            case "cancelByUrl":
                cancelByUrl();
                break;
            case "cancelByFilePath":
                cancelByFilePath();
                break;
            case "getDownloadInfoByUrl":
                getDownloadInfoByUrl();
                break;
            case "getDownloadInfoByFilePath":
                getDownloadInfoByFilePath();
                break;
            default:
                break;
        }
    }

    /**
     * 开始普通下载任务
     */
    public void startDownload() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "for()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String title = getString("title");
        String filePath = getString("filePath");
        String iconUrl = getString("iconUrl");
        boolean restart = getBoolean("restart");

        // The trailing false and null are fixed here, so route callers control only url, title,
        // filePath, iconUrl and restart.
        DownloadManagerPao.startDownload(url, title, filePath, iconUrl, false, restart, null);

        // Success is set unconditionally after the call, without checking any outcome from
        // DownloadManagerPao.
        setResult(RouteResult.success());
    }

    /**
     * 开始简单下载
     */
    public void startSimpleDownload() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String filePath = getString("filePath");
        boolean restart = getBoolean("restart");
        DownloadManagerPao.startSimpleDownload(url, filePath, restart, null);
        setResult(RouteResult.success());
    }

    /**
     * 开始apk下载
     */
    public void startApkDownload() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String title = getString("title");
        String filePath = getString("filePath");
        String iconUrl = getString("iconUrl");
        String packageName = getString("packageName");
        boolean install = getBoolean("install");
        boolean restart = getBoolean("restart");
        String appId;

        // appId is chosen from the request channel: "1", "2" and "3" map to "10001", "10002" and
        // "10003", and null or any other value, such as "4" or "", falls back to "10000". For
        // example, channel "2" gives appId "10002".
        String channel = request.channel;
        if (channel != null) {
            if (channel.equals("1")) {
                appId = "10001";
            } else if (channel.equals("2")) {
                appId = "10002";
            } else if (channel.equals("3")) {
                appId = "10003";
            } else {
                appId = "10000";
            }
        } else {
            appId = "10000";
        }

        // install and restart come from the request, while the remaining false and the trailing
        // null are fixed.
        DownloadManagerPao.startDownloadApk(url, title, filePath, iconUrl, packageName, install, false, restart, appId, null);

        setResult(RouteResult.success());
    }

    /**
     * 下载ZIP
     */
    public void startZipDownload() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String title = getString("title");
        String zipFilePath = getString("filePath");
        String iconUrl = getString("iconUrl");
        // The unzip destination is read from the "upZipPath" key, while the zip file itself comes
        // from "filePath", so callers must send both values under exactly these keys.
        String unZipPath = getString("upZipPath");
        boolean restart = getBoolean("restart");
        DownloadManagerPao.startDownloadZip(url, title, zipFilePath, iconUrl, unZipPath, true, restart, null);
        setResult(RouteResult.success());
    }

    /**
     * 根据url暂停下载
     */
    public void pauseByUrl() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Pause and cancel actions report success without checking what the DownloadManagerPao
        // call did.
        DownloadManagerPao.pauseByUrl(getString("url"));
        setResult(RouteResult.success());
    }

    /**
     * 根据文件路径暂停下载
     */
    public void pauseByFilePath() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "case()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        DownloadManagerPao.pauseByFilePath(getString("filePath"));
        setResult(RouteResult.success());
    }

    /**
     * 根据url取消下载
     */
    public void cancelByUrl() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "char()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // deleteFile is forwarded as read, so the caller decides whether the partly downloaded
        // file is removed along with the task.
        DownloadManagerPao.cancelByUrl(getString("url"), getBoolean("deleteFile"));
        setResult(RouteResult.success());
    }

    /**
     * 根据文件路径取消下载
     */
    public void cancelByFilePath() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "else()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        DownloadManagerPao.cancelByFilePath(getString("filePath"), getBoolean("deleteFile"));
        setResult(RouteResult.success());
    }

    /**
     * 根据url获取下载信息
     */
    public void getDownloadInfoByUrl() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "goto()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // No RouteResult.success is set here. The JSON string is the whole result, and a lookup
        // that returns null yields "{}".
        setStringResult(toJsonString(DownloadManagerPao.getDownloadInfoByUrl(getString("url"))));
    }

    /**
     * 根据文件路径获取下载信息
     */
    public void getDownloadInfoByFilePath() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "long()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setStringResult(toJsonString(DownloadManagerPao.getDownloadInfoByFilePath(getString("filePath"))));
    }

    /**
     * Serialises a download record into a JSON object string, and null input gives "{}". id,
     * filePath, url and errorMessage are written only when non-empty, while soFarBytes,
     * totalBytes, progress, downloadState and errorCode are always written. For example, a record
     * with id "a", an empty url and 0 of 100 bytes gives id "a", soFarBytes 0, totalBytes 100, and
     * the progress, state and error code fields.
     */
    public String toJsonString(BaseDownloadInfo downloadInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{downloadInfo}, this, changeQuickRedirect, false, "do(BaseDownloadInfo)", new Class[]{BaseDownloadInfo.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        JSONObject jsonObject = new JSONObject();
        if (downloadInfo == null) {
            return jsonObject.toString();
        }
        try {
            if (!TextUtils.isEmpty(downloadInfo.getId())) {
                jsonObject.put("id", downloadInfo.getId());
            }
            if (!TextUtils.isEmpty(downloadInfo.getFilePath())) {
                jsonObject.put("filePath", downloadInfo.getFilePath());
            }
            if (!TextUtils.isEmpty(downloadInfo.getUrl())) {
                jsonObject.put("url", downloadInfo.getUrl());
            }
            jsonObject.put("soFarBytes", downloadInfo.getSoFarBytes());
            jsonObject.put("totalBytes", downloadInfo.getTotalBytes());
            jsonObject.put("progress", downloadInfo.getProgress());
            jsonObject.put("downloadState", downloadInfo.getDownloadState());
            jsonObject.put("errorCode", downloadInfo.getErrorCode());
            if (!TextUtils.isEmpty(downloadInfo.getErrorMessage())) {
                jsonObject.put("errorMessage", downloadInfo.getErrorMessage());
            }
        } catch (JSONException e) {
            // A JSONException stops filling the object, but the keys added before it are still
            // returned in the string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
