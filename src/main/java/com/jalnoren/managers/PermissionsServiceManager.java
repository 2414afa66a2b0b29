/*
 * Singleton that refreshes the App.writeSDCard flag from the current storage write permission.
 */
package com.jalnoren.managers;

import android.Manifest;
import android.content.pm.PackageManager;

import com.jalnoren.app.App;

/**
 * 权限状态：按已授予的权限更新应用的能力标记
 */
public class PermissionsServiceManager {

    private static PermissionsServiceManager instance;

    public static synchronized PermissionsServiceManager get() {
        if (instance == null) {
            instance = new PermissionsServiceManager();
        }
        return instance;
    }

    public void init() {
        // Reads the grant at call time, so init must run again after a permission result to update
        // the flag.
        App.writeSDCard = App.get().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
