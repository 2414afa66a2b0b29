/*
 * Runtime-permission helpers. One reads the permissions the app's manifest requests, another keeps
 * the permissions from a given list that are not yet granted, and a third tells whether the OS is
 * Marshmallow (API 23) or later. Passing the manifest list into getFailPermissions gives the
 * permissions still to ask for.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限
 */
public class ExtendPermissonUtil {

    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** manifest 中声明的权限 */
    public static List<String> getManifestPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none. That case and a
            // missing package both end in an empty list.
            if (info.requestedPermissions != null) {
                return new ArrayList<>(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /** 还未授予的权限 */
    public static List<String> getFailPermissions(Activity activity, List<String> permissions) {
        List<String> fail = new ArrayList<>();
        for (String permission : permissions) {
            // Activity.checkSelfPermission exists only from API 23, so it needs
            // isOverMarshmallow() to be true first.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                fail.add(permission);
            }
        }
        return fail;
    }
}
