/*
 * Picks out, from InstallUtil's snapshot of installed package names, those beginning with
 * com.ralbetec.jalnoren, keeping InstallUtil's order.
 */
package com.jalnoren.utils;

import com.jalnoren.utils.downloadutils.InstallUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装的应用
 */
public class ExtendApkUtil {

    /** 已安装的本系列应用（包名以 com.ralbetec.jalnoren 开头） */
    public static List<String> getInstalledAppListWithJalnoren() {
        List<String> apps = new ArrayList<>();
        for (String packageName : InstallUtil.get().getInstalledApps()) {
            // Plain case-sensitive prefix match on the raw package name.
            if (packageName.startsWith("com.ralbetec.jalnoren")) {
                apps.add(packageName);
            }
        }
        return apps;
    }
}
