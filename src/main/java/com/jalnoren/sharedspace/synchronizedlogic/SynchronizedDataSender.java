/*
 * Pushes a versioned block of shared content to other apps through their content providers.
 * syncToApp inserts it straight into one target's "synchronized" URI. syncToAllApps instead issues
 * an update on a relay app's "synchronizedall" URI, with the target packages as selection
 * arguments, the shape SynchronizedDataReceiver.dispatchSync reads. Before calling, each method
 * starts a no-display activity for any app that does not answer a ping, and every payload carries
 * an MD5 check value salted with this app's package, the version and the content.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ProcessHelper;
import com.jalnoren.sharedspace.util.SharedSpaceUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;

import java.util.List;

public class SynchronizedDataSender
{
    public static void syncToAllApps(String srcPackageName, int version, String content, List<String> packageNames)
    {
        if (!ValidateUtil.isAllNonEmpty(content, srcPackageName))
        {
            return;
        }
        if (version <= 0)
        {
            return;
        }
        if (packageNames == null)
        {
            return;
        }
        if (packageNames.size() <= 0)
        {
            return;
        }
        // The relay must be some other app, so naming this app as the source ends the call without
        // sending.
        if (SharedSpaceConfig.context.getPackageName().equals(srcPackageName))
        {
            return;
        }
        String authority = ProcessHelper.getProviderUri(srcPackageName);
        if (TextUtils.isEmpty(authority))
        {
            return;
        }
        // The relay and every target are woken before the update, so the relay's later inserts to
        // each target can reach them.
        if (!SharedSpaceUtil.ping(srcPackageName))
        {
            SharedSpaceUtil.startNoDisplayActivity(srcPackageName);
        }
        for (String packageName : packageNames)
        {
            if (!SharedSpaceUtil.ping(packageName))
            {
                SharedSpaceUtil.startNoDisplayActivity(packageName);
            }
        }
        // The path is appended directly to the string from getProviderUri.
        Uri synchronizedAll = Uri.parse(authority + "synchronizedall");
        ContentValues contentValues = new ContentValues();
        // The source recorded is this app, not srcPackageName, which only chooses the provider to
        // call.
        contentValues.put("srcPacakgeName", SharedSpaceConfig.packageName);
        contentValues.put("sharedSpaceVersion", Integer.valueOf(version));
        contentValues.put("sharedSpaceContent", content);
        contentValues.put("verifyValue", CryptoUtil.md5WithSalt(SharedSpaceConfig.packageName, version, content));
        // Targets are copied in list order into a String array because update takes its selection
        // arguments as one.
        String[] selectionArgs = new String[packageNames.size()];
        if (selectionArgs == null)
        {
            return;
        }
        for (int i = 0; i < selectionArgs.length; i++)
        {
            selectionArgs[i] = packageNames.get(i);
        }
        ContentResolver contentResolver = SharedSpaceConfig.context.getContentResolver();
        try
        {
            // Provider failures are caught and logged, with no retry and nothing returned to the
            // caller.
            contentResolver.update(synchronizedAll, contentValues, null, selectionArgs);
            LogUtil.log("====SynchronizedDataHelper===", "触发所有应用同步，共" + packageNames.size() + "个应用");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.log("====SynchronizedDataHelper===", "触发所有应用同步异常，共" + packageNames.size() + "个应用");
        }
    }

    public static void syncToApp(String srcPackageName, String targetPackage, int version, String content)
    {
        if (!ValidateUtil.isAllNonEmpty(srcPackageName, targetPackage, content))
        {
            return;
        }
        if (version <= 0)
        {
            return;
        }
        String authority = ProcessHelper.getProviderUri(targetPackage);
        if (TextUtils.isEmpty(authority))
        {
            return;
        }
        Uri synchronizedUri = Uri.parse(authority + "synchronized");
        if (!SharedSpaceUtil.ping(targetPackage))
        {
            SharedSpaceUtil.startNoDisplayActivity(targetPackage);
        }
        ContentValues contentValues = new ContentValues();
        // The receiver recomputes the hash from this field, but the payload is signed with
        // SharedSpaceConfig.packageName, so it verifies only when the two are equal, as with both
        // shown callers.
        contentValues.put("srcPacakgeName", srcPackageName);
        contentValues.put("sharedSpaceVersion", Integer.valueOf(version));
        contentValues.put("sharedSpaceContent", content);
        contentValues.put("verifyValue", CryptoUtil.md5WithSalt(SharedSpaceConfig.packageName, version, content));
        ContentResolver contentResolver = SharedSpaceConfig.context.getContentResolver();
        try
        {
            contentResolver.insert(synchronizedUri, contentValues);
            LogUtil.log("====SynchronizedDataHelper===", "已将数据同步给" + targetPackage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.log("====SynchronizedDataHelper===", "数据同步给" + targetPackage + "出现异常，同步失败");
        }
    }
}
