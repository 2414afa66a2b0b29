/*
 * Stores the shared data as a single encrypted file in the SharedSpaceConfig.spacePath directory,
 * named after its version number. Each write deletes the whole directory and creates one new file,
 * so only one version is kept, and a read accepts the directory only when it holds exactly one
 * entry. saveData encrypts with the default key, raises the version of SynchronizedManager's local
 * data and writes; readData reads the file and decrypts it.
 */
package com.jalnoren.sharedspace.leader;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedData;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.FileUtil;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;

/**
 * 文件存储的具体逻辑
 */
public class DataFileCache {
    public static ChangeQuickRedirect changeQuickRedirect;

    public String readData(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "a(Context)", new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (context == null) {
            return "";
        }
        String fileData = readFile(context);
        // An empty or missing file returns early without calling decrypt.
        if (TextUtils.isEmpty(fileData)) {
            return "";
        }
        //这里需要对文件数据进行解密操作
        return CryptoUtil.decryptWithDefaultKey(fileData);
    }

    public void saveData(String data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "a(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(data)) {
            return;
        }
        SynchronizedData localData = SynchronizedManager.getInstance().getLocalData();
        //准备对数据进行加密操作
        String content = CryptoUtil.encryptWithDefaultKey(data);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        //所有储存数据都认为、应该是版本的迭代，加密成功后才升版本
        localData.version++;
        // Example: a local version of 4 becomes 5, and the content is written to spacePath/5.
        String version = localData.version + "";
        localData.content = content;
        //这个地方将对文件内容进行存储
        writeFile(version, content);
    }

    public void writeFile(String version, String content) {
        if (PatchProxy.proxy(new Object[]{version, content}, this, changeQuickRedirect, false, "a(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(version, content)) {
            return;
        }
        //准备删除掉当前缓存文件夹
        FileUtil.deleteDirectory(SharedSpaceConfig.spacePath);
        //重新制定新的文件，作为这次存储
        File root = new File(SharedSpaceConfig.spacePath);
        // The directory was just removed, so in practice it is always created again here.
        if (!root.exists()) {
            root.mkdirs();
        }
        //以版本号作为文件名
        File cacheFile = new File(root.getPath() + "/" + version);
        //保存文件内容
        FileUtil.writeFile(cacheFile, content);
        LogUtil.log("====DataFileCache====", "保存共享空间数据成功，版本号为：" + version);
    }

    public String readFile(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "b(Context)", new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (context == null) {
            return "";
        }
        //扫描缓存文件中是否具有有用的文件
        File root = new File(SharedSpaceConfig.spacePath);
        if (!root.exists()) {
            //直接返回，等待覆盖即可
            return "";
        }
        File[] files = root.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return "";
        }
        // Example: a directory holding files 4 and 5, or an empty one, is deleted and "" is
        // returned, so the next write starts clean.
        if (files.length != 1) {//如果个数不匹配，直接删除掉此文件
            FileUtil.deleteDirectory(SharedSpaceConfig.spacePath);
            return "";
        }
        //读取缓存文件文件中的内容
        return FileUtil.readFile(files[0]);
    }

}
