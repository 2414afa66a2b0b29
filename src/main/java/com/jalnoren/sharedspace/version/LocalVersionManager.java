/*
 * Creates the shared directory under the app's private files directory and reads the local shared
 * version from it. The version is the name of that directory's single child, parsed as an integer,
 * and 0 means there is no usable version.
 */
package com.jalnoren.sharedspace.version;

import android.app.Application;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;

import java.io.File;

public class LocalVersionManager {
    private static LocalVersionManager instance = new LocalVersionManager();

    private LocalVersionManager() {

    }

    public static LocalVersionManager getInstance() {
        return instance;
    }


    public void init(Application context) {
        // getLocalVersion reads spacePath, so init must run before it.
        SharedSpaceConfig.spacePath = context.getFilesDir().getPath() + "/sharespace/";
        File file = new File(SharedSpaceConfig.spacePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 获取本地版本，也就是当前sharespace目录下唯一的文件夹名称可以表示本地版本
     */
    public int getLocalVersion() {
        File file = new File(SharedSpaceConfig.spacePath);
        if (file.exists() == false) {
            //==如果不存在这个目录，本地版本为0
            return 0;
        } else {
            File[] children = file.listFiles();
            if (children == null) {
                return 0;
            }
            // No children, or several side by side such as folders 3 and 4, yield 0 rather than
            // picking one of them.
            if (children.length != 1) {
                //如果子文件不唯一，也不行
                return 0;
            } else {
                String version = children[0].getName();
                // A child named 12 that passes the digit check is parsed to version 12, and any
                // other name yields 0.
                if (ValidateUtil.isDigitsOnly(version)) {
                    LogUtil.log("=====VersionManager===", SharedSpaceConfig.packageName + "获取到本地版本号：" + version);
                    return Integer.parseInt(version);
                } else {
                    //如果文件名字不是数字形式，也不行
                    return 0;
                }
            }

        }
    }
}
