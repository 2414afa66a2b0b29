/*
 * Answers a provider query from another sharing app with this app's shared version and content.
 * The caller puts its package name and a salted hash of that name in the projection. If the hash
 * matches, a one-row cursor is returned holding this app's package name, a hash over package name,
 * version and content, the version, and the stored content. Any malformed or unverified request
 * gets null.
 */
package com.jalnoren.sharedspace.votel;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.leader.CacheManager;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;
import com.jalnoren.sharedspace.version.LocalVersionManager;

/**
 * Describe: 为ContentProvider的查询提供共享数据
 */
public class SharedContentProvider {

    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Exactly two entries are needed, the caller's package name and then its code, which is
        // the order SyncDataHelper.fetchSyncInfo sends them in. A null projection returns null.
        if (projection != null) {
            if (projection.length != 2) {
                return null;
            } else {
                String callPackageName = projection[0];
                String verifyValue = projection[1];
                if (ValidateUtil.isAllNonEmpty(callPackageName, verifyValue) == false) {
                    return null;
                } else {
                    //==校验一下
                    if (verifyValue.equals(CryptoUtil.md5WithSalt(callPackageName, 0, "")) == false) {
                        return null;
                    } else {

                        int version = 0;
                        // A failure while reading the version leaves it at 0 instead of failing
                        // the whole query.
                        try {
                            version = LocalVersionManager.getInstance().getLocalVersion();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String content = CacheManager.getInstance().loadFileContent(SharedSpaceConfig.context);
                        LogUtil.log("=====VotelContentProviderPresenter======", "查询到的结果，包名：" + SharedSpaceConfig.packageName + " 共享版本：" + version + " 共享内容：" + CryptoUtil.decryptWithDefaultKey(content));
                        // SyncDataHelper.readCursor recomputes this hash from the first column,
                        // the version and the content. It keeps the row only when the two hashes
                        // match.
                        String recheckCode = CryptoUtil.md5WithSalt(SharedSpaceConfig.packageName, version, content);
                        //==数组中的第0个必须是回传的包名
                        //==第1个是校验码，第2个是版本号
                        //第3个为内容
                        String[] datas = {SharedSpaceConfig.context.getPackageName(), recheckCode, version + "", content};
                        //得到Cursor表示对应包名的信息
                        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"replyPackageName", "verifyValue", "version", "content"});
                        matrixCursor.addRow(datas);
                        return matrixCursor;

                    }

                }
            }
        }
        return null;
    }
}
