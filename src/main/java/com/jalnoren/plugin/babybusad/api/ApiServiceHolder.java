/*
 * Lazily creates a single AdApiService from ApiManager and returns that same instance to every
 * caller.
 */
package com.jalnoren.plugin.babybusad.api;

import com.jalnoren.utils.downloadutils.ApiManager;

public class ApiServiceHolder {

    private static volatile AdApiService apiService;

    /**
     * 获取API服务实例
     */
    public static AdApiService getApiService() {
        // This is double-checked locking. The volatile field lets the unsynchronized first read
        // see a fully built instance, and the second check stops two threads from both calling
        // create.
        if (apiService == null) {
            synchronized (ApiServiceHolder.class) {
                if (apiService == null) {
                    apiService = ApiManager.get().create(AdApiService.class);
                }
            }
        }
        return apiService;
    }

}
