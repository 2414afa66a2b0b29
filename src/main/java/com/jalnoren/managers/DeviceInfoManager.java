/*
 * Singleton that checks whether other installed apps share this app's package prefix.
 */
package com.jalnoren.managers;

import android.content.pm.PackageInfo;

import com.jalnoren.app.App;

/**
 * 设备信息
 */
public class DeviceInfoManager {

    private static DeviceInfoManager instance;

    public static synchronized DeviceInfoManager get() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    /** 设备上只装了一个本公司应用（包名前缀相同）时为 "1"，否则为 "0" */
    public String isOnlyOneJalnorenAppStr() {
        String packName = App.get().packName;
        // The prefix keeps everything up to and including the last dot, so a.b.c gives a.b. With
        // no dot the prefix is empty and matches every package.
        String prefix = packName.substring(0, packName.lastIndexOf('.') + 1);
        int count = 0;
        for (PackageInfo info : App.get().getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(prefix)) {
                count++;
            }
        }
        // The count includes this app, so a count of 1 means no sibling app is installed.
        return count <= 1 ? "1" : "0";
    }
}
