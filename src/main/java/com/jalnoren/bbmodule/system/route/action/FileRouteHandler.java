/*
 * Maps file-related route requests to PlatformSystem calls for unzipping, copying and checking
 * assets, removing files and directories, and several download flows. handle dispatches on
 * request.method, and some route names differ from the method they reach, such as
 * "assetsPathFiles", "removeFileForThread" and "cancel". Each action reads its parameters by key.
 * It reports RouteResult.failure when any required string is null or empty, and otherwise calls
 * PlatformSystem exactly once. Query actions return PlatformSystem's boolean, string or array as
 * the result, while the rest report success without inspecting any outcome.
 */
package com.jalnoren.bbmodule.system.route.action;

import android.text.TextUtils;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 文件模块路由
 */
public class FileRouteHandler extends RouteHandler {
    /**
     * Robust patch redirect for this class, separate from the download handler's, because each
     * class declares its own static field. When it is null, the normal method bodies run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public FileRouteHandler(String module) {
        super(module);
    }

    @Override
    public void handle(RouteRequest request) {
        // A patch that supports handle replaces the whole dispatch, including the base handling
        // below.
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "do(c)", new Class[]{RouteRequest.class}, Void.TYPE).isSupported) {
            return;
        }
        // Base handling comes first. The switch then runs at most one action, and a method name it
        // does not know matches default and sets no result here.
        super.handle(request);
        switch (request.method) {
            case "unZip":
                unzip();
                break;
            case "copyAssets":
                copyAssetsFile();
                break;
            case "isExistInSDCard":
                isExistInSdCard();
                break;
            case "checkFileInFilesDir":
                checkFileInFilesDir();
                break;
            case "existsAssets":
                existsAssets();
                break;
            case "assetsPathFiles":
                listAssetsPaths();
                break;
            case "removeDirectory":
                removeDirectory();
                break;
            case "removeFile":
                removeFile();
                break;
            case "deleteDir4SDCard":
                deleteDir4SDCard();
                break;
            case "removeFileForThread":
                removeDirectoryThread();
                break;
            case "download":
                download();
                break;
            case "removeApkFile":
                removeApkFile();
                break;
            case "getApkDlProgress":
                getApkDlProgress();
                break;
            case "cancel":
                cancelFile();
                break;
            case "dlApk":
                dlApk();
                break;
            case "downloadFile":
                downloadFile();
                break;
            case "getDownloadProcess":
                getDownloadProcess();
                break;
            case "pauseDownloadFile":
                pauseDownloadFile();
                break;
            case "cancelDownloadFile":
                cancelDownloadFile();
                break;
            default:
                break;
        }
    }

    /**
     * 解压文件
     */
    private void unzip() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "for()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        String desPath = getString("desPath");
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both end
        // in failure before PlatformSystem is called.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(desPath)) {
            setResult(RouteResult.failure());
            return;
        }
        // The result carries PlatformSystem.unzip's boolean. This is a different shape from the
        // failure result used when parameters are missing.
        setBooleanResult(PlatformSystem.unzip(filePath, desPath));
    }

    /**
     * 拷贝assets文件
     */
    private void copyAssetsFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        String dir = getString("dir");
        String fileName = getString("fileName");
        // All three of filePath, dir and fileName are required. Any one empty gives failure.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            setResult(RouteResult.failure());
            return;
        }
        // copyAssets returns nothing used here, so success follows the call whatever it did.
        PlatformSystem.copyAssets(filePath, dir, fileName);
        setResult(RouteResult.success());
    }

    /**
     * 判断文件是否存在于SD卡
     */
    private void isExistInSdCard() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        // A true or false from PlatformSystem is passed through as a boolean result. Only an empty
        // path gives failure.
        setBooleanResult(PlatformSystem.isExistInSDCard(filePath));
    }

    /**
     * 判断文件是否存在于FileDir下
     */
    private void checkFileInFilesDir() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        setBooleanResult(PlatformSystem.checkFileInFilesDir(filePath));
    }

    /**
     * 判断文件是否存在于assets
     */
    private void existsAssets() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        // Same pattern as the other existence checks: failure for an empty path, otherwise
        // PlatformSystem's boolean.
        setBooleanResult(PlatformSystem.existsAssets(filePath));
    }

    /**
     * 获取目录下的文件列表
     */
    private void listAssetsPaths() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "case()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String dirPath = getString("dirPath");
        if (TextUtils.isEmpty(dirPath)) {
            setResult(RouteResult.failure());
            return;
        }
        // setArrayResult carries the list that PlatformSystem.filepathes returns for dirPath. This
        // route is reached by the name "assetsPathFiles".
        setArrayResult(PlatformSystem.filepathes(dirPath));
    }

    /**
     * 删除目录
     */
    private void removeDirectory() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "char()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String dirPath = getString("dirPath");
        if (TextUtils.isEmpty(dirPath)) {
            setResult(RouteResult.failure());
            return;
        }
        // removeDirectory, deleteDir4SDCard and removeDirectoryThread all take dirPath and report
        // success after their call. removeFile instead returns PlatformSystem's boolean.
        PlatformSystem.removeDirectory(dirPath);
        setResult(RouteResult.success());
    }

    /**
     * 删除文件
     */
    private void removeFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "else()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        // The boolean from PlatformSystem.removeFile becomes the result, so a caller can tell a
        // false return apart from a missing filePath.
        setBooleanResult(PlatformSystem.removeFile(filePath));
    }

    /**
     * 删除目录
     */
    private void deleteDir4SDCard() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "goto()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String dirPath = getString("dirPath");
        if (TextUtils.isEmpty(dirPath)) {
            setResult(RouteResult.failure());
            return;
        }
        PlatformSystem.deleteDir4SDCard(dirPath);
        setResult(RouteResult.success());
    }

    /**
     * 在线程中删除目录
     */
    private void removeDirectoryThread() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "long()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String dirPath = getString("dirPath");
        if (TextUtils.isEmpty(dirPath)) {
            setResult(RouteResult.failure());
            return;
        }
        // Success is set right after removeDirectoryThread is invoked, with no completion check.
        // The route name for this action is "removeFileForThread".
        PlatformSystem.removeDirectoryThread(dirPath);
        setResult(RouteResult.success());
    }

    /**
     * 下载
     */
    private void download() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "this()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String savePath = getString("savePath");
        String suffixName = getString("suffixName");
        // url, savePath and suffixName must all be non-empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(suffixName)) {
            setResult(RouteResult.failure());
            return;
        }
        PlatformSystem.download(url, savePath, suffixName);
        setResult(RouteResult.success());
    }

    /**
     * 删除APK文件
     */
    private void removeApkFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "void()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        // Calls the same PlatformSystem.removeFile as removeFile but drops its boolean, so this
        // route reports success even when that call returns false.
        PlatformSystem.removeFile(filePath);
        setResult(RouteResult.success());
    }

    /**
     * 获取APK下载进度
     */
    private void getApkDlProgress() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "break()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String appKey = getString("appKey");
        String filePath = getString("filePath");
        // url and appKey are required, while filePath is optional.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)) {
            setResult(RouteResult.failure());
            return;
        }
        // When filePath is empty, the two-argument getApkDlProgress overload is used, and
        // otherwise the three-argument one. For example, url "u", appKey "k" and no filePath call
        // getApkDlProgress("u", "k").
        if (TextUtils.isEmpty(filePath)) {
            setStringResult(PlatformSystem.getApkDlProgress(url, appKey));
        } else {
            setStringResult(PlatformSystem.getApkDlProgress(url, appKey, filePath));
        }
    }

    /**
     * 取消下载文件任务
     */
    private void cancelFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "catch()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        // Reached by the route name "cancel". Only filePath is required, unlike
        // cancelDownloadFile, which also needs spKey.
        PlatformSystem.cancel(filePath);
        setResult(RouteResult.success());
    }

    /**
     * 下载apk文件
     */
    private void dlApk() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "class()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String appKey = getString("appKey");
        String adType = getString("adType");
        boolean rightNow = getBoolean("rightNow");
        // rightNow is a boolean and is not validated. Only url, appKey and adType are required.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(adType)) {
            setResult(RouteResult.failure());
            return;
        }
        PlatformSystem.dlApk(url, appKey, adType, rightNow);
        setResult(RouteResult.success());
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "const()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String url = getString("url");
        String filePath = getString("filePath");
        String spKey = getString("spKey");
        String appKey = getString("appKey");
        boolean isInstallation = getBoolean("isInstallation");
        // appKey is read but not required, so a null or empty appKey still reaches
        // PlatformSystem.downloadFile. isInstallation is passed as read.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(spKey)) {
            setResult(RouteResult.failure());
            return;
        }
        PlatformSystem.downloadFile(url, filePath, spKey, appKey, isInstallation);
        setResult(RouteResult.success());
    }

    /**
     * 获取下载进度
     */
    private void getDownloadProcess() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "final()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String spKey = getString("spKey");
        if (TextUtils.isEmpty(spKey)) {
            setResult(RouteResult.failure());
            return;
        }
        // Progress is looked up by spKey, the same key given to downloadFile. Callers must reuse
        // that key here and in cancelDownloadFile.
        setStringResult(PlatformSystem.getDownloadProcess(spKey));
    }

    /**
     * 暂停下载
     */
    private void pauseDownloadFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "float()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.failure());
            return;
        }
        // Pausing needs only filePath, and success is set without checking the call.
        PlatformSystem.pauseDownloadFile(filePath);
        setResult(RouteResult.success());
    }

    /**
     * 取消下载
     */
    private void cancelDownloadFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "short()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String filePath = getString("filePath");
        String spKey = getString("spKey");
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(spKey)) {
            setResult(RouteResult.failure());
            return;
        }
        // Both filePath and spKey go to PlatformSystem. Success is reported without any value from
        // the call.
        PlatformSystem.cancelDownloadFile(filePath, spKey);
        setResult(RouteResult.success());
    }

}
