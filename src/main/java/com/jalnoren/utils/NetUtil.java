/*
 * Answers network questions from ConnectivityManager's active NetworkInfo, fetched afresh through
 * the app context on each call. A missing manager, no active network, or a network that is not
 * connected all count as offline. In that case getNetString gives "NONE", getNetworkType gives -1,
 * and every boolean check gives false. Otherwise getNetString returns the type name, such as
 * "WIFI" or "MOBILE", and getNetworkType returns the matching ConnectivityManager TYPE constant.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.app.App;

/**
 * 网络状态
 */
public class NetUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 当前网络的描述：WIFI、MOBILE 等，无网络时为 NONE */
    public static String getNetString() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /** 当前网络是 WiFi */
    public static boolean isWiFiActive() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetActive() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** 当前网络是移动数据 */
    public static boolean isUseTraffic() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 当前网络的类型（ConnectivityManager.TYPE_WIFI、TYPE_MOBILE 等），无网络时为 -1 */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
