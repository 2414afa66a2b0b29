/*
 * Gives the game engine static entry points for platform features. Each one passes its arguments
 * to an app plugin's Pao class or a utility and turns the answer into a plain value. Download
 * progress goes back as the strings "0" to "100" or "-1", and file checks return booleans that
 * fall back to false on IOException. Several calls that show UI are handed to
 * UIUtil.postTaskSafely. Downloads report through DownloadManagerPao and, in downloadFile, through
 * SpUtil keys that the game polls with getDownloadProcess.
 */
package com.jalnoren.bbmodule.system.jni;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.jalnoren.aiolos.system.SystemInfoUtil;
import com.jalnoren.app.App;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.managers.DownloadAndInstallApkManager;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.account.activity.HtmlActivity;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.AlbumPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.BoxPao;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.plugins.pao.PraisePao;
import com.jalnoren.plugins.pao.QQGroupPao;
import com.jalnoren.plugins.pao.RestPao;
import com.jalnoren.plugins.pao.SharePao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.AssetsUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UserUtil;
import com.jalnoren.utils.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * 游戏（引擎）要的平台功能：广告与盒子、界面、文件与 assets、下载、设备与应用信息、钥匙串、提示、浏览器、退出。
 * 各功能交给应用中的插件（经其 Pao）与工具类；界面上的事在主线程做
 */
public class PlatformSystem {

    // ---------- 广告、盒子与界面

    /** 本地盒子插件在，且有要显示的应用（不是空列表） */
    public static boolean isOpenLocalBox() {
        // Data of two characters or fewer, such as "[]", counts as empty, so the box is reported
        // open only when the plugin exists and has entries.
        return PluginUtil.INSTANCE.getPlugin("Box") != null && BBAdSystemPao.getLocalBoxData().length() > 2;
    }

    public static void openLocalBox() {
        UIUtil.postTaskSafely(BoxPao::openLocalBox);
    }

    /** 在应用的网页界面打开 url */
    public static void openWebNavigator(String url, int type) {
        UIUtil.startActivityForResult(new Intent(App.get(), HtmlActivity.class).putExtra("url", url).putExtra("title", ""));
    }

    public static void showRest() {
        RestPao.showRest();
    }

    /** 家长验证，界面随当前屏幕方向；游戏的验证没有等待结果的插件（请求码 0） */
    public static void showVerify(int kind, String place) {
        UIUtil.postTaskSafely(() -> VerifyPao.showVerify(kind, 0, place, 0));
    }

    /** 家长中心：要先登录（未登录时拉起登录），其页面不在应用内 */
    public static void showParentCenter() {
        UIUtil.postTaskSafely(() -> ParentCenterPao.requireLogin(-1));
    }

    public static String getAge4Umeng() {
        return UserUtil.getAge4SelfAd();
    }

    /** 应用的年龄段（meta-data APP_AGE） */
    public static String getAppAge() {
        // getInt returns 0 when APP_AGE is missing, which gives "0".
        return "" + App.get().METADATA.getInt("APP_AGE");
    }

    /** 语言组：1 中文，2 英文，3 其他 */
    public static String getLangGroup() {
        return "" + UIUtil.getLanguageInt();
    }

    public static void requestAdList(String type) {
        AdManagerPao.requestAdList(type);
    }

    public static String getADData(String kind) {
        return BBAdSystemPao.getADData(kind);
    }

    public static void handleLocalData(String type) {
        BBAdSystemPao.handleLocalData(type);
    }

    public static String getDefaultData(String kind) {
        return AdManagerPao.getDefaultSelfAdData(kind);
    }

    // ---------- 文件与 assets

    public static boolean unzip(String filePath, String desPath) {
        try {
            // Returns true only when ZipUtil finishes without an IOException; otherwise it returns
            // false and logs the error.
            ZipUtil.unzip(filePath, desPath);
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /** 把 assets 中的 filePath 复制为 dir/fileName */
    public static void copyAssets(String filePath, String dir, String fileName) {
        // The target directory is created first so that FileOutputStream can open the file.
        // try-with-resources closes both streams, and a failure is logged while the method returns
        // normally.
        new File(dir).mkdirs();
        try (InputStream in = App.get().getAssets().open(filePath); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            in.transferTo(out);
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /** 外部存储根目录下的路径（以 "/" 开头）是否存在 */
    public static boolean isExistInSDCard(String filePath) {
        try {
            // An IOException from the lookup is treated as the file not being there.
            return BBFileUtil.checkFileInSdcardDir(filePath);
        } catch (IOException e) {
            return false;
        }
    }

    /** 应用文件目录下的路径（以 "/" 开头）是否存在 */
    public static boolean checkFileInFilesDir(String filePath) {
        try {
            return BBFileUtil.checkFileInFilesDir(filePath);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean existsAssets(String filePath) {
        return AssetsUtil.checkFileExist(App.get(), filePath);
    }

    /** assets 目录中的文件名 */
    public static String[] filepathes(String dirPath) {
        try {
            // list returns bare names, not full paths, and an unreadable directory gives an empty
            // array instead of an exception.
            return App.get().getAssets().list(dirPath);
        } catch (IOException e) {
            return new String[0];
        }
    }

    public static void removeDirectory(String dirPath) {
        BBFileUtil.removeDirectory(dirPath);
    }

    public static boolean removeFile(String filePath) {
        return BBFileUtil.deleteFile(filePath);
    }

    public static void deleteDir4SDCard(String dirPath) {
        SDCardUtil.deleteDir4SDCard(dirPath);
    }

    public static void removeDirectoryThread(String dirPath) {
        // The deletion runs on ThreadManager, so this returns before the directory is gone.
        ThreadManager.getInstance().run(() -> BBFileUtil.removeDirectory(dirPath));
    }

    // ---------- 下载

    /** 下载到 savePath 目录，文件名取自地址，扩展名为 suffixName */
    public static void download(String url, String savePath, String suffixName) {
        // No listener is given, so progress has to be read afterwards from the download manager.
        DownloadManagerPao.startSimpleDownload(url, DownloadManagerPao.getFilePath(url, suffixName, null, savePath), false, null);
    }

    /** 应用安装包（PathUtil.getApkPath）的下载进度："0"-"100"，失败为 "-1" */
    public static String getApkDlProgress(String url, String appKey) {
        // Looks the download up by url, but checks the file at the app's apk path when there is no
        // record.
        return progress(DownloadManagerPao.getDownloadInfoByUrl(url), PathUtil.getApkPath(appKey));
    }

    public static String getApkDlProgress(String url, String appKey, String filePath) {
        return progress(DownloadManagerPao.getDownloadInfoByFilePath(filePath), filePath);
    }

    /** 没有下载信息时：文件已在为 "100"，否则 "0" */
    private static String progress(BaseDownloadInfo info, String filePath) {
        if (info == null) {
            // Example: with no record, a finished apk on disk gives "100" and a missing file gives
            // "0".
            return new File(filePath).isFile() ? "100" : "0";
        }
        // A failed record gives "-1"; any other state gives its progress, such as "42".
        return info.getDownloadState() == BaseDownloadInfo.STATE_FAILED ? "-1" : "" + info.getProgress();
    }

    public static void cancel(String filePath) {
        DownloadManagerPao.cancelByFilePath(filePath, false);
    }

    /** 下载应用安装包到 PathUtil.getApkPath(appKey)；rightNow 时下完后安装 */
    public static void dlApk(String url, String appKey, String adType, boolean rightNow) {
        OpenAppBean bean = new OpenAppBean(url, appKey, "");
        bean.adType = adType;
        // With rightNow set, the adType-tagged bean goes to DownloadAndInstallApkManager;
        // otherwise a plain download goes to the same apk path with no install.
        if (rightNow) {
            DownloadAndInstallApkManager.get().downloadApk(bean);
        } else {
            DownloadManagerPao.startSimpleDownload(url, PathUtil.getApkPath(appKey), false, null);
        }
    }

    /** 卸载应用，结果以 UNINSTALL_CALLBACK 回调游戏 */
    public static void uninstallApk(String packageName) {
        ApkUtil.uninstallApk(packageName);
    }

    /** 下载到 filePath，进度记在 SpUtil 的 spKey 下（"0"-"100"，失败为 "-1"）；isInstallation 时下完后安装 */
    public static void downloadFile(String url, String filePath, String spKey, String appKey, boolean isInstallation) {
        // Reset to "0" before starting so getDownloadProcess can't return a value left from an
        // earlier run under the same key.
        SpUtil.putString(spKey, "0");
        DownloadManagerPao.startSimpleDownload(url, filePath, false, new DownloadListener() {
            @Override
            public void onStart(BaseDownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloading(BaseDownloadInfo downloadInfo) {
                // Each progress callback overwrites the key, so the game sees the latest
                // percentage when it polls.
                SpUtil.putString(spKey, "" + downloadInfo.getProgress());
            }

            @Override
            public void onPause(BaseDownloadInfo downloadInfo) {
            }

            @Override
            public void onCompleted(BaseDownloadInfo downloadInfo) {
                SpUtil.putString(spKey, "100");
                if (isInstallation) {
                    // Installs from the same filePath the download was saved to.
                    ApkUtil.installApk(new File(filePath));
                }
            }

            @Override
            public void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String message) {
                SpUtil.putString(spKey, "-1");
            }
        });
    }

    public static String getDownloadProcess(String spKey) {
        // Gives "0" when the key was never set or was removed by cancelDownloadFile.
        return SpUtil.getString(spKey, "0");
    }

    public static void pauseDownloadFile(String filePath) {
        DownloadManagerPao.pauseByFilePath(filePath);
    }

    public static void cancelDownloadFile(String filePath, String spKey) {
        DownloadManagerPao.cancelByFilePath(filePath, false);
        // Removing the key makes later polls read "0" again.
        SpUtil.remove(spKey);
    }

    // ---------- 游戏中的功能

    public static void joinQQGroup() {
        QQGroupPao.joinQQGroup();
    }

    /** PNG 完整：以 PNG 签名开头、以 IEND 块结尾 */
    public static boolean isCompletePng(String filePath) {
        // Reads only the first 8 and the last 12 bytes. In a PNG the last 12 bytes are the IEND
        // chunk: 4 length bytes, 4 type bytes and 4 CRC bytes.
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            byte[] head = new byte[8];
            byte[] tail = new byte[12];
            file.readFully(head);
            // A file under 8 bytes fails readFully, and one under 12 bytes makes the seek
            // negative. Both raise IOException, so both return false.
            file.seek(file.length() - tail.length);
            file.readFully(tail);
            // Bytes 1 to 3 of the signature spell PNG, and bytes 4 to 7 of the tail hold the chunk
            // type.
            return new String(head, 1, 3, StandardCharsets.US_ASCII).equals("PNG")
                    && new String(tail, 4, 4, StandardCharsets.US_ASCII).equals("IEND");
        } catch (IOException e) {
            return false;
        }
    }

    public static void saveImageToAlbum(String filePath) {
        AlbumPao.saveImageToAlbum(filePath);
    }

    public static void openAlbum() {
        AlbumPao.openAlbum();
    }

    public static boolean isCurrentHaveSDCardPermission() {
        // Checks WRITE_EXTERNAL_STORAGE against the app context at call time; nothing is requested
        // here.
        return App.get().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void addGameLog(String msg, String tag, int type) {
        LogPao.addGameLog(msg, tag, type);
    }

    public static void giveMePraise(String appKey) {
        PraisePao.giveMePraise(appKey);
    }

    public static void shareOne(int platform, String title, String text, String imagePath, String url, int extra1, int extra2) {
        SharePao.shareOne(platform, title, text, imagePath, url, extra1, extra2);
    }

    /** 用系统的播放器播放影片文件 */
    public static void playBoxMovie(String filePath) {
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in its configured paths, or getUriForFile throws.
        view(FileProvider.getUriForFile(App.get(), App.get().packName + ".fileprovider", new File(filePath)), "video/*");
    }

    public static void showToast(String msg) {
        UIUtil.postTaskSafely(() -> ToastUtil.showToastShort(msg));
    }

    public static void showToastLong(String msg) {
        UIUtil.postTaskSafely(() -> ToastUtil.showToastLong(msg));
    }

    public static void openBrowser(String url) {
        view(Uri.parse(url), null);
    }

    private static void view(Uri uri, String type) {
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity; the read grant lets the receiving app open a content uri.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            App.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    // ---------- 设备、应用与钥匙串

    public static long getSDTotalSize() {
        return SDCardUtil.getSDTotalSize();
    }

    public static long getSDAvailableSize() {
        return SDCardUtil.getSDAvailableSize();
    }

    public static String getSDCardPath() {
        return SDCardUtil.getSDPATH();
    }

    public static void setKeyChain(String key, String value) {
        KeyChainUtil.get().setKeyChain(key, value);
    }

    public static String getKeyChain(String key) {
        return KeyChainUtil.get().getKeyChain(key);
    }

    public static void deleteKeyChain(String key) {
        KeyChainUtil.get().removeKeyChain(key);
    }

    /** 设备上各应用共用的 GUID：第一次取时生成，存在钥匙串中 */
    public static synchronized String getGUID() {
        // The id is generated once and then read back on later calls. synchronized keeps two
        // threads in this process from creating two different ids on the first call.
        String guid = getKeyChain("GUID");
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            setKeyChain("GUID", guid);
        }
        return guid;
    }

    public static String getDeviceId() {
        return SystemInfoUtil.getDeviceId(App.get());
    }

    public static String getAndroidId() {
        return SystemInfoUtil.getAndroidId(App.get());
    }

    public static String getCarrier() {
        TelephonyManager manager = (TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when the telephony service is unavailable.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isTablet() {
        return UIUtil.isTablet();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocalMacAddress() {
        return SystemInfoUtil.getMacAddress(App.get());
    }

    public static String getPackageName() {
        return App.get().packName;
    }

    public static String getVersionName() {
        try {
            return App.get().getPackageManager().getPackageInfo(App.get().packName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" if the package lookup fails.
            return "";
        }
    }

    /** 设备信息（JSON）：品牌、型号、系统版本、SDK 版本 */
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            // sdk is stored as a number and the other three fields as strings.
            info.put("brand", Build.BRAND).put("model", Build.MODEL).put("os", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return info.toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean getDebug() {
        return App.get().debug;
    }

    public static void exit() {
        // Ends through App.exit, which waits for analytics before finishing the main activity.
        App.get().exit();
    }
}
