/*
 * Queries another sharing app's provider for its shared version and content and returns them as
 * SynchronizedData. fetchSyncInfo starts the target's activity when a ping fails, then sends this
 * app's package name with a salted hash. readCursor then takes the first row whose hash checks
 * out. A non-null result always carries the package name, but it is marked verified only when such
 * a row is found.
 */
package com.jalnoren.sharedspace.votel;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedData;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ProcessHelper;
import com.jalnoren.sharedspace.util.SharedSpaceUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;

/**
 * Describe:同步数据帮助类
 */
public class SyncDataHelper {


    /**
     * ====获取指定包名的共享状态
     */
    public static SynchronizedData fetchSyncInfo(String packageName) {
        // Null is returned only for an empty or uninstalled package, and every later path returns
        // an object that may be unverified.
        if (TextUtils.isEmpty(packageName) || ProcessHelper.isPackageInstalled(SharedSpaceConfig.context, packageName) == false) {
            return null;
        }
        //==联系不上时先启动对方的noDisplayActivity
        if (SharedSpaceUtil.ping(packageName) == false) {
            // If the started app still cannot answer, the query below throws or returns null, and
            // the data stays unverified.
            SharedSpaceUtil.startNoDisplayActivity(packageName);
        }

        SynchronizedData data = new SynchronizedData();
        data.packageName = packageName;
        ContentResolver contentResolver = SharedSpaceConfig.context.getContentResolver();
        String uriHead = ProcessHelper.getProviderUri(packageName);
        // With no provider URI, an object holding only the package name is returned, unverified.
        if (TextUtils.isEmpty(uriHead)) {
            return data;
        }
        Uri uri = Uri.parse(uriHead + "votel");

        // Version 0 and empty content match the check that SharedContentProvider.query recomputes.
        String verifyCode = CryptoUtil.md5WithSalt(SharedSpaceConfig.packageName, 0, "");
        //projection 中传入自己的包名和校验码
        String[] projection = {SharedSpaceConfig.packageName, verifyCode};
        try {
            //==在这里正式联系
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            LogUtil.log("====VotelDataHelper===", "获取同步信息的Cursor：" + cursor + "==uri为：" + uri.toString());
            if (cursor != null) {
                readCursor(data, cursor);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("====VotelDataHelper===", "出现异常，获取" + packageName + "中的共享数据失败");
        }

        return data;
    }


    /**
     * 读取Cursor
     */
    private static void readCursor(SynchronizedData synchronizedData, Cursor cursor) {

        if (synchronizedData == null || cursor == null) {
            return;
        }

        // Rows with any empty field are skipped, and the loop stops at the first verified row, so
        // later rows are ignored.
        while (cursor.moveToNext()) {
            //==解析数据
            String replyPackageName = cursor.getString(0);
            String verifyCode = cursor.getString(1);
            String version = cursor.getString(2);
            String content = cursor.getString(3);

            if (ValidateUtil.isAllNonEmpty(replyPackageName, verifyCode, version, content) == false) {
                continue;
            }
            LogUtil.log("====VotelDataHelper====", replyPackageName + "获取到回传的版本：" + version + "===内容：" + CryptoUtil.decryptWithDefaultKey(content));
            int replyVersion = 0;
            // A version that fails the digit check is treated as 0, so the hash matches only if
            // the sender also hashed 0.
            if (ValidateUtil.isDigitsOnly(version)) {
                replyVersion = Integer.parseInt(version);
            }

            //==校验一下，通过后才采用对方的版本和内容
            if (verifyCode.equals(CryptoUtil.md5WithSalt(replyPackageName, replyVersion, content))) {
                // Fields are written only after the check passes, so a reply that fails leaves the
                // object's earlier values in place.
                synchronizedData.version = replyVersion;
                synchronizedData.content = content;
                synchronizedData.verified = true;
                break;
            }
        }
    }
}
