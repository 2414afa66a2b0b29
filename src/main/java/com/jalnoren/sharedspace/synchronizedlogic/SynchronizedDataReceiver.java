/*
 * Accepts shared content pushed in by another app as ContentValues holding a source package,
 * version, content and check value, and drops anything that fails verifySync. receiveSync stores
 * content only when its version is strictly newer than this app's local version, writing it to the
 * cache file named by the version number. dispatchSync relays verified content to every package in
 * selectionArgs and calls ProcessHelper.init after the whole loop.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.ContentValues;
import android.net.Uri;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.leader.CacheManager;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ProcessHelper;
import com.jalnoren.sharedspace.util.TaskExecutor;
import com.jalnoren.sharedspace.util.ValidateUtil;

public class SynchronizedDataReceiver
{
    public static void receiveSync(Uri uri, ContentValues values)
    {
        if (uri == null)
        {
            return;
        }
        if (values == null)
        {
            return;
        }
        // Keys must match the ones SynchronizedDataSender puts, spelling included.
        String packageName = values.getAsString("srcPacakgeName");
        int version = values.getAsInteger("sharedSpaceVersion");
        String content = values.getAsString("sharedSpaceContent");
        String verifyValue = values.getAsString("verifyValue");
        if (!verifySync(packageName, version, content, verifyValue))
        {
            return;
        }
        SynchronizedData localData = SynchronizedManager.getInstance().getLocalData();
        // Equal or older versions are dropped: with local 4, incoming 4 writes nothing, while
        // incoming 5 writes file "5".
        if (version > localData.version)
        {
            //同步数据
            CacheManager.getInstance().writeFile(version + "", content);
            LogUtil.log("====SynchronizedContentProviderPresenter===", localData.packageName + "确认接收同步数据，版本号：" + version);
        }
    }

    public static void dispatchSync(Uri uri, ContentValues values, final String selection, final String[] selectionArgs)
    {
        if (uri == null)
        {
            return;
        }
        if (values == null)
        {
            return;
        }
        if (selectionArgs == null)
        {
            return;
        }
        if (selectionArgs.length <= 0)
        {
            return;
        }
        String packageName = values.getAsString("srcPacakgeName");
        final int version = values.getAsInteger("sharedSpaceVersion");
        final String content = values.getAsString("sharedSpaceContent");
        String verifyValue = values.getAsString("verifyValue");
        if (!verifySync(packageName, version, content, verifyValue))
        {
            return;
        }
        // version and content are final so the anonymous Runnable can read them, and the relay
        // loop is handed to TaskExecutor.
        TaskExecutor.executeOnFirst(new Runnable()
        {
            @Override
            public void run()
            {
                for (String packageName : selectionArgs)
                {
                    // Each target gets this app's own package as source, so syncToApp signs the
                    // payload again under it instead of forwarding the incoming check value.
                    SynchronizedDataSender.syncToApp(SharedSpaceConfig.packageName, packageName, version, content);
                }
                ProcessHelper.init();
            }
        });
    }

    private static boolean verifySync(String packageName, int version, String content, String verifyValue)
    {
        if (!ValidateUtil.isAllNonEmpty(packageName, verifyValue, content))
        {
            return false;
        }
        if (version == 0)
        {
            return false;
        }
        // The check value is recomputed from the received package name, so it matches only when
        // the sender salted with that same name.
        String md5 = CryptoUtil.md5WithSalt(packageName, version, content);
        if (!verifyValue.equals(md5))
        {
            return false;
        }
        return true;
    }
}
