/*
 * Answers questions about the current process and installed packages. isMainProcess and
 * isSharedSpaceProcess both find the current pid in ActivityManager's running-process list and
 * compare that process's name, the first against SharedSpaceConfig.packageName and the second
 * against the context's package name with ":sharedspace" appended. getProviderUri builds the
 * content URI base that callers append paths to. isPackageInstalled treats the configured package
 * as installed and asks PackageManager about any other. Each method except init first lets
 * PatchProxy.proxy supply the result.
 */
package com.jalnoren.sharedspace.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ProcessHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    //初始化
    public static void init() {
    }



    /**
     * 判断是否是主进程.
     */
    public static boolean isMainProcess(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "a(Context)", new Class[]{Context.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (context == null)
            return false;

        // The current pid, matched against each running-process entry below.
        int pid = android.os.Process.myPid();
        String process = "";

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;

        // The loop has no break, so the last matching entry wins; with no match the name stays ""
        // and the comparison below fails.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo != null && processInfo.pid == pid) {
                process = processInfo.processName;
            }
        }

        // The main process is the one whose name equals the configured package name exactly, so a
        // "package:suffix" process gives false; a null configured name also gives false.
        if (SharedSpaceConfig.packageName == null)
            return false;
        else if (SharedSpaceConfig.packageName.equals(process))
            return true;
        else
            return false;
    }

    public static String getProviderUri(String packName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{packName}, null, changeQuickRedirect, true, "a(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        if (ValidateUtil.isAllNonEmpty(packName)) {
            return "content://" + packName + ".base.maincontentprovider/";
        }

        // A null or empty package name gives "", which callers treat as having no provider.
        return "";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, packageName}, null, changeQuickRedirect, true, "a(Context,String)", new Class[]{Context.class, String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (context != null) {
            if (!ValidateUtil.isAllNonEmpty(packageName))
                return false;

            // A null configured package name returns false before PackageManager is asked, even
            // when the package is installed.
            if (SharedSpaceConfig.packageName == null)
                return false;

            else if (SharedSpaceConfig.packageName.equals(packageName))
                return true;

            // Any other package counts as installed when getPackageInfo returns; for an unknown
            // package it throws NameNotFoundException, which is caught and gives false.
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // A null context gives false.
        return false;
    }

    public static boolean isSharedSpaceProcess(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "b(Context)", new Class[]{Context.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }

        if (context == null)
            return false;

        int pid = android.os.Process.myPid();
        String process = "";

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo != null && processInfo.pid == pid) {
                process = processInfo.processName;
            }
        }


        // For package "com.a", only a process named "com.a:sharedspace" matches.
        if ((context.getPackageName() + ":sharedspace").equals(process))
            return true;
        else
            return false;
    }
}
