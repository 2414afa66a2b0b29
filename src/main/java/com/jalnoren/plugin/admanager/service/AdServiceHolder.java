/*
 * Holds two lazily created OpenTypeApi services, one from ApiManager.get() and one from
 * ApiManager.getStringInstance(). Both getters lock on the same class object.
 */
package com.jalnoren.plugin.admanager.service;

import com.jalnoren.utils.downloadutils.ApiManager;

public class AdServiceHolder {
    private static volatile OpenTypeApi apiService;
    private static volatile OpenTypeApi stringApiService;

    /**
     * Lazily creates the service using double-checked locking on volatile fields.
     */
    public static OpenTypeApi getApiService() {
        if (apiService == null) {
            synchronized (AdServiceHolder.class) {
                if (apiService == null) {
                    apiService = ApiManager.get().create(OpenTypeApi.class);
                }
            }
        }
        return apiService;
    }

    public static OpenTypeApi getStringApiService() {
        if (stringApiService == null) {
            synchronized (AdServiceHolder.class) {
                if (stringApiService == null) {
                    // This service comes from ApiManager's string instance rather than
                    // ApiManager.get(), so it is a separate object from apiService.
                    stringApiService = ApiManager.getStringInstance().create(OpenTypeApi.class);
                }
            }
        }
        return stringApiService;
    }
}
