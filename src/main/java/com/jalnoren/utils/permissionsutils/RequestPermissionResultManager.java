/*
 * Refreshes permission state once a permission request returns: a single lazily created instance
 * receives the result and re-runs PermissionsServiceManager's init.
 */
package com.jalnoren.utils.permissionsutils;

import com.jalnoren.managers.PermissionsServiceManager;

/**
 * 权限请求结果：结果到达后刷新权限状态
 */
public class RequestPermissionResultManager {

    private static RequestPermissionResultManager instance;

    /**
     * synchronized, so two threads calling get at the same moment cannot each create an instance.
     */
    public static synchronized RequestPermissionResultManager get() {
        if (instance == null) {
            instance = new RequestPermissionResultManager();
        }
        return instance;
    }

    public void onRequestPermissionsResult(String[] permissions) {
        // A null or empty array triggers no refresh.
        if (permissions != null && permissions.length > 0) {
            PermissionsServiceManager.get().init();
        }
    }
}
