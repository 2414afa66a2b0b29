/*
 * Hands out one lazily created PayService built by ApiManager, and gives the pay base URL, which
 * switches between beta and production on the app's debug flag.
 */
package com.jalnoren.plugin.timer.pay;

import com.jalnoren.app.App;
import com.jalnoren.utils.downloadutils.ApiManager;

public class PayApi {
    private static PayService apiInstance;

    public static PayService getApi() {
        // Double-checked locking, so concurrent first calls create only one instance.
        if (apiInstance == null) {
            synchronized (PayService.class) {
                if (apiInstance == null) {
                    apiInstance = ApiManager.get().create(PayService.class);
                }
            }
        }
        return apiInstance;
    }

    public static String getBaseUrl() {
        return App.get().debug
                ? "https://beta.pay.example/V2/"
                : "https://pay.example/V2/";
    }
}
